package ctrip.android.imlib.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.constant.GenderType;
import ctrip.android.imlib.sdk.db.dao.UserInfoDao;
import ctrip.android.imlib.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.sdk.db.entity.UserInfo;
import ctrip.android.imlib.sdk.model.IMUserInfo;
import ctrip.android.imlib.sdk.utils.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class CTChatUserInfoDbStore extends CTChatDbStoreTool {
    private static CTChatUserInfoDbStore userInfoDbStore = null;

    public static CTChatUserInfoDbStore instance() {
        if (userInfoDbStore == null) {
            synchronized (CTChatUserInfoDbStore.class) {
                if (userInfoDbStore == null) {
                    userInfoDbStore = new CTChatUserInfoDbStore();
                }
            }
        }
        return userInfoDbStore;
    }

    /**
     * Returns null for an empty user id. The id is lowercased, so "AbC" and "abc" map to the same
     * row, and BizID is always 0. For extend {"type":2,"home":"x"} the entity gets userType 2 and
     * home "x", and its extend stays unset. Invalid JSON is caught, and the other fields are still
     * kept.
     */
    private UserInfo insertionRecordForUserInfo(IMUserInfo info) {
        UserInfo userEntity = null;
        if (!TextUtils.isEmpty(info.getUserID())) {
            String userId = StringUtil.toLowerCase(info.getUserID());
            // A null gender is stored as 0, which userInfoWithEntity reads back as MALE.
            int gender = Integer.valueOf(info.getGender() == null ? 0 : info.getGender().getValue());

            userEntity = new UserInfo();
            userEntity.setUserID(userId);
            userEntity.setAge(info.getAge());
            userEntity.setAvatar(info.getPortraitUrl());
            userEntity.setBizID(0);
            userEntity.setBizType(info.getBizType());
            userEntity.setGender(gender);
            userEntity.setLcoation(info.getLocation());
            userEntity.setNickName(info.getNick());
            if (!TextUtils.isEmpty(info.getExtend())) {
                try {
                    JSONObject jsonObject = new JSONObject(info.getExtend());
                    if (jsonObject.has("type")) {
                        userEntity.setUserType(jsonObject.optInt("type", 0));
                    }
                    // Keys that are present but hold an empty string are not written, so home and
                    // extend keep their default values.
                    if (jsonObject.has("home") && !TextUtils.isEmpty(jsonObject.optString("home", ""))) {
                        userEntity.setHome(jsonObject.optString("home", ""));
                    }
                    if (jsonObject.has("extend") && !TextUtils.isEmpty(jsonObject.optString("extend", ""))) {
                        userEntity.setExtend(jsonObject.optString("extend", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return userEntity;
    }

    private void insertUserInfoWithEntity(UserInfo userInfo) {
        if (null != userInfo) {
            try {
                // The lookup key and the entity's own user id are both lowercased here, which
                // matters for entities passed in through insertUserInfo(UserInfo).
                String userId = StringUtil.toLowerCase(userInfo.getUserID());
                userInfo.setUserID(userId);
                // This is the same upsert as for threads. Reusing the found row's id makes update
                // replace that row instead of inserting a second row for the same user.
                UserInfo userEntity = getOpenReadableDb().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.UserID.eq(userId)).unique();
                UserInfoDao userInfoDao = getOpenWritableDb().getUserInfoDao();
                if (null != userEntity) {
                    userInfo.setId(userEntity.getId());
                    userInfoDao.update(userInfo);
                } else {
                    userInfoDao.insert(userInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each user is converted and written separately, so users with empty ids are skipped and one
     * failure does not stop the rest; contact info attached to these users is not saved here.
     */
    public void insertUserInfos(List<IMUserInfo> userInfos) {
        if (userInfos == null || userInfos.size() == 0) return;
        int len = userInfos.size();
        for (int i = 0; i < len; i++) {
            IMUserInfo userInfo = userInfos.get(i);
            UserInfo userEntity = insertionRecordForUserInfo(userInfo);
            insertUserInfoWithEntity(userEntity);
        }
    }

    /**
     * Returns false only for an empty user id; true does not prove the write worked, because
     * database errors are swallowed further down. The contact record is saved after the user row.
     */
    public boolean insertUserInfo(IMUserInfo userInfo) {
        boolean success = true;
        if (TextUtils.isEmpty(userInfo.getUserID())) {
            success = false;
        } else {
            UserInfo userInfo1 = insertionRecordForUserInfo(userInfo);
            insertUserInfoWithEntity(userInfo1);
            if (userInfo.getContactInfo() != null) {
                IMContactInfoDbStore.instance().insertContactInfo(userInfo.getContactInfo());
            }
        }
        return success;
    }


    /**
     * The entity is written as given, and insertUserInfoWithEntity lowercases its user id in
     * place, so the caller's object is changed.
     */
    public boolean insertUserInfo(UserInfo userInfo) {
        boolean success = true;
        if (TextUtils.isEmpty(userInfo.getUserID())) {
            success = false;
        } else {
            insertUserInfoWithEntity(userInfo);
            if (userInfo.getContactInfo() != null) {
                IMContactInfoDbStore.instance().insertContactInfo(userInfo.getContactInfo());
            }
        }
        return success;
    }


    public boolean containUser(String userId) {
        IMUserInfo userInfo = userForID(userId);
        return userInfo != null;
    }

    /**
     * Does the same lowercased lookup as userForID, but takes an IMUserInfo; a null user or an
     * empty id gives null.
     */
    public IMUserInfo recordForUser(IMUserInfo user) {
        IMUserInfo userInfo = null;
        if (user != null && !TextUtils.isEmpty(user.getUserID())) {
            try {
                String userId = StringUtil.toLowerCase(user.getUserID());
                UserInfo userInfoEntity = getOpenReadableDb().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.UserID.eq(userId)).unique();
                if (userInfoEntity != null) {
                    userInfo = userInfoWithEntity(userInfoEntity);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return userInfo;
    }


    public IMUserInfo userForID(String userId) {
        IMUserInfo userInfo = null;
        if (!TextUtils.isEmpty(userId)) {
            try {
                userId = StringUtil.toLowerCase(userId);

                UserInfo userEntity = getOpenReadableDb().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.UserID.eq(userId)).unique();
                if (userEntity != null) {
                    userInfo = userInfoWithEntity(userEntity);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return userInfo;
    }

    public UserInfo userInfoForID(String userId) {
        UserInfo userInfo = null;
        if (!TextUtils.isEmpty(userId)) {
            try {
                String lowerUserId = StringUtil.toLowerCase(userId);

                userInfo = getOpenReadableDb().getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.UserID.eq(lowerUserId)).unique();
                if (userInfo != null) {
                    ContactInfo contactInfo = IMContactInfoDbStore.instance().contactInfoForId(userId);
                    if (contactInfo == null) {
                        contactInfo = new ContactInfo();
                        contactInfo.setContactId(userInfo.getUserID());
                        contactInfo.setNickName(userInfo.getNickName());
                        contactInfo.setAvatar(userInfo.getAvatar());
                    }
                    userInfo.setContactInfo(contactInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any error gives null, even when the user row was already found.
                userInfo = null;
            }
        }

        return userInfo;
    }

    /**
     * Gender 0 becomes MALE and any other value becomes FEMALE. Extend is rebuilt as JSON. With
     * org.json, a null home or extend drops its key, so userType 1, home "h" and a null extend
     * give {"type":1,"home":"h"}.
     */
    private IMUserInfo userInfoWithEntity(UserInfo userEntity) {
        if (userEntity == null) return null;

        IMUserInfo userInfo = new IMUserInfo();
        userInfo.setUserID(userEntity.getUserID());
        userInfo.setAge(userEntity.getAge());
        userInfo.setPortraitUrl(userEntity.getAvatar());
        userInfo.setBizType(userEntity.getBizType());
        userInfo.setGender(userEntity.getGender() == 0 ? GenderType.MALE : GenderType.FEMALE);
        userInfo.setLocation(userEntity.getLcoation());
        userInfo.setNick(userEntity.getNickName());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", userEntity.getUserType());
            jsonObject.put("home", userEntity.getHome());
            jsonObject.put("extend", userEntity.getExtend());
            userInfo.setExtend(jsonObject.toString());
        } catch (Exception e) {
        }

        ContactInfo contactInfo = IMContactInfoDbStore.instance().contactInfoForId(userEntity.getUserID());
        if (contactInfo == null) {
            contactInfo = new ContactInfo();
            contactInfo.setContactId(userEntity.getUserID());
            contactInfo.setNickName(userEntity.getNickName());
            contactInfo.setAvatar(userEntity.getAvatar());
        }
        userInfo.setContactInfo(contactInfo);
        return userInfo;
    }
}
