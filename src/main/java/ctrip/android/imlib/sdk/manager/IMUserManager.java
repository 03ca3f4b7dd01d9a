/*
 * Serves user and contact profiles for the IM SDK, combining local database rows with HTTP
 * lookups. Local reads fall back from the user table to the login info or the conversation row;
 * network results are written back into both the user and conversation tables before callbacks
 * run. Contact info changes are posted as IMContactInfoEvent on the default EventBus, and this
 * manager receives them while registered between doOnStart and reset, then hands them to listeners
 * held in a shared static map keyed by contact ID or by fixed keys.
 */
package ctrip.android.imlib.sdk.manager;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.sdk.config.IMUrlConfig;
import ctrip.android.imlib.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.sdk.db.entity.UserInfo;
import ctrip.android.imlib.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.event.IMContactInfoEvent;
import ctrip.android.imlib.sdk.listener.IMContactInfoListener;
import ctrip.android.imlib.sdk.login.IMLoginInfo;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMUserInfo;
import ctrip.android.imlib.sdk.msg.MessageBuilderException;
import ctrip.android.imlib.sdk.user.IMUserService;
import ctrip.android.imlib.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class IMUserManager extends IMManager implements IMUserService {

    /**
     * Eager singleton; the EventBus registration and the listener map are tied to this one
     * instance.
     */
    private static IMUserManager inst = new IMUserManager();

    private IMLogger logger = IMLogger.getLogger(IMUserManager.class);

    /**
     * Static map from listener key to listener, with at most one listener per key; it is replaced
     * in doOnStart and cleared in reset.
     */
    private static Map<String, IMContactInfoListener> imContactInfoListenerMap;

    public static IMUserManager instance() {
        return inst;
    }


    @Override
    public void doOnStart() {
        // The registration check stops a second doOnStart from registering the same subscriber
        // twice with EventBus.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // A new empty map is created on every start, so listeners added before doOnStart are
        // dropped.
        imContactInfoListenerMap = new HashMap<String, IMContactInfoListener>();
    }

    @Override
    public void reset(){
        // Unregistering stops posted contact events from reaching onEvent until the next
        // doOnStart.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if(imContactInfoListenerMap != null){
            imContactInfoListenerMap.clear();
        }
    }

    @Override
    public IMUserInfo userInfo(String userId) {
        IMUserInfo userInfo = null;
        if (TextUtils.isEmpty(userId) || !IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            return userInfo;
        }
        userInfo = CTChatUserInfoDbStore.instance().userForID(userId);
        // No stored row: a fresh object is filled from the login info for the current user, or
        // from the conversation with the same ID for anyone else; if neither applies, only the ID
        // is set.
        if (userInfo == null) {
            userInfo = new IMUserInfo();
            userInfo.setUserID(userId);
            String currentUid = IMLoginManager.instance().currentAccount();
            IMLoginInfo imLoginInfo = IMLoginManager.instance().currentLoginInfo();
            // The match ignores case because currentAccount returns the account in lower case
            // while the ID passed in may not be.
            if (StringUtil.equalsIgnoreCase(userId, currentUid)) {
                userInfo.setNick(imLoginInfo.getNickName());
                userInfo.setPortraitUrl(imLoginInfo.getAvatar());
            } else {
                IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationForId(userId);
                if (conversationInfo != null) {
                    userInfo.setNick(conversationInfo.getDisplayTitle());
                    userInfo.setPortraitUrl(conversationInfo.getAvatarUrl());
                }
            }
        }
        return userInfo;
    }

    @Override
    public void fetchUserInfos(final String userId, final IMResultCallBack<IMUserInfo> resultCallBack) {
        if (TextUtils.isEmpty(userId)) {
            if(resultCallBack != null){
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
        }else {
            IMUserInfo userInfo = userInfo(userId);
            if(resultCallBack != null){
                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, userInfo, null);
            }
            // "chat" and a non-empty ID always pass requestPartnerInfo's input check, so the
            // second callback depends only on the HTTP request calling back.
            requestPartnerInfo("chat", userId, new IMResultCallBack<Object>() {
                @Override
                public void onResult(IMResultCallBack.ErrorCode errorCode, Object o, Exception e) {
                    // The network result itself is ignored here; whatever the error code, the
                    // profile is reread from the store, so FAILED is reported only when userInfo
                    // returns null.
                    IMUserInfo userInfo = IMUserManager.this.userInfo(userId);
                    if(userInfo != null){
                        if(resultCallBack != null){
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, userInfo, null);
                        }
                    }else{
                        if(resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches a partner's name, avatar and block state from the server and merges them into the
     * stored conversation and user rows; a null type or empty ID returns without calling the
     * callback.
     */
    private static void requestPartnerInfo(String conversationType, final String partnerJid, final IMResultCallBack<Object> callBack) {
            if (conversationType == null || TextUtils.isEmpty(partnerJid)) {
                return;
            }
            String url = IMUrlConfig.getUserInfoUrl();
            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("type", conversationType);
            requestParams.put("partnerJid", partnerJid);
            IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
                @Override
                public void onResult(IMResultCallBack.ErrorCode errorCode, JSONObject jsonObject, Exception e) {
                    if (errorCode == IMResultCallBack.ErrorCode.SUCCESS && jsonObject != null) {
                        String avatar = jsonObject.optString("avatar", "");
                        String nick = jsonObject.optString("name", "");
                        // A missing "isBlock" field counts as blocked. Example: a response holding
                        // only {"name":"Ann"} gives avatar "", nick "Ann" and isBlock true, so the
                        // conversation keeps its avatar, takes the title "Ann" and is marked
                        // blocked.
                        boolean isBlock = jsonObject.optBoolean("isBlock", true);
                        IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerJid);
                        if (conversationInfo != null) {
                            // Empty server values never overwrite stored avatar or title values.
                            if (!TextUtils.isEmpty(avatar)) {
                                conversationInfo.setAvatarUrl(avatar);
                            }
                            if (!TextUtils.isEmpty(nick)) {
                                conversationInfo.setTitle(nick);
                            }
                            conversationInfo.setIsBlock(isBlock);
                            CTChatConversationDbStore.instance().insertConversation(conversationInfo);
                        }

                        // The user row is saved even when no conversation exists, creating it with
                        // the partner ID as given.
                        IMUserInfo dbUserInfo = CTChatUserInfoDbStore.instance().userForID(partnerJid);
                        if (dbUserInfo == null) {
                            dbUserInfo = new IMUserInfo();
                            dbUserInfo.setUserID(partnerJid);
                        }
                        if (!TextUtils.isEmpty(nick)) {
                            dbUserInfo.setNick(nick);
                        }
                        if (!TextUtils.isEmpty(avatar)) {
                            dbUserInfo.setPortraitUrl(avatar);
                        }
                        CTChatUserInfoDbStore.instance().insertUserInfo(dbUserInfo);

                        // SUCCESS is reported only when a conversation row existed; it comes with
                        // an exception object marked as a success, and a saved user row without a
                        // conversation still reports FAILED.
                        if (conversationInfo != null) {
                            if(callBack != null){
                                callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, conversationInfo, new MessageBuilderException("requestPartnerInfo-Success-"));
                            }
                        }else{
                            if(callBack != null){
                                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("requestPartnerInfo-onFailure-"));
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                        }
                    }
                }
            }, 30 * 1000);

    }

    @Override
    public void updateUserInfo(IMUserInfo newUserInfo, boolean sync, IMResultCallBack<IMUserInfo> resultCallBack) {
        // A null profile or one without a user ID gives EXCEPTION and leaves the store unchanged.
        if(newUserInfo == null || TextUtils.isEmpty(newUserInfo.getUserID())){
            if(resultCallBack != null){
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }else{
            boolean success = CTChatUserInfoDbStore.instance().insertUserInfo(newUserInfo);
            if(success){
                if(resultCallBack != null){
                    resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                }
            }else{
                if(resultCallBack != null) {
                    resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                }
            }
        }
    }

    @Override
    public void muteUser(final String userId, final boolean isMute, final IMResultCallBack resultCallBack) {
        if (TextUtils.isEmpty(userId)) {
            if(resultCallBack != null){
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }
        // The server is asked to mute through the conversation manager; local data is changed only
        // when that call reports SUCCESS.
        IMConversationManager.instance().muteConversation(userId, "chat", isMute, new IMResultCallBack() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, Object o, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                    // The block flag in the conversation row is updated before the caller is told,
                    // and the change event fires after the callback.
                    CTChatConversationDbStore.instance().updateBlockForConversationId(userId, isMute);
                    if(resultCallBack != null){
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                    }
                    // The conversation is read back and its block flag set in memory so the change
                    // event carries the new state.
                    IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationInfo(userId, true);
                    conversationInfo.setIsBlock(isMute);
                    ArrayList<IMConversation> conversationInfos = new ArrayList<IMConversation>();
                    conversationInfos.add(conversationInfo);
                    IMConversationManager.instance().triggerConversationChangeEvent(conversationInfos);
                } else {
                    if(resultCallBack != null){
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }
        });
    }

    @Override
    public void fetchContactsInfo(String uid, final IMResultCallBack<UserInfo> callBack) {
        String url = IMUrlConfig.getContactUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", uid);
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, JSONObject jsonObject, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS && jsonObject != null) {
                    JSONObject contact = jsonObject.optJSONObject("contacts");
                    // A successful response without a "contacts" object is reported as FAILED,
                    // with whatever exception the HTTP layer passed.
                    if(contact == null){
                        if (callBack != null) {
                            callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                        }
                        return;
                    }
                    UserInfo userInfo = CTChatUserInfoDbStore.instance().userInfoForID(uid);
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setContactId(contact.optString("uid"));
                    contactInfo.setNickName(contact.optString("nickName"));
                    contactInfo.setAvatar(contact.optString("avatar"));
                    contactInfo.setMemoName(contact.optString("memoName"));
                    contactInfo.setMemoNote(contact.optString("memoNote"));
                    contactInfo.setGender(contact.optString("gender"));
                    contactInfo.setOrig(contact.optString("orig"));

                    JSONObject socialInfo = contact.optJSONObject("socialInfo");
                    if(socialInfo != null){
                        // Location comes from "residenceCity" under "socialInfo", and stays unset
                        // when that object is absent.
                        contactInfo.setLocation(socialInfo.optString("residenceCity", ""));
                    }

                    JSONArray tags = contact.optJSONArray("tags");
                    if(tags != null){
                        // Tags are stored as the raw JSON array text, not as parsed values.
                        contactInfo.setTags(tags.toString());
                    }

                    // A user row that already exists keeps its avatar, ID and nickname; only its
                    // contact info is replaced. A new row takes all three from the card.
                    if(userInfo == null){
                        userInfo = new UserInfo();
                        userInfo.setAvatar(contactInfo.getAvatar());
                        userInfo.setUserID(contactInfo.getContactId());
                        userInfo.setNickName(contactInfo.getNickName());
                    }
                   userInfo.setContactInfo(contactInfo);
                    CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, userInfo, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }
        }, 30 * 1000);
    }

    @Override
    public void updateContactsInfo(final String uid, final String memoName, final String memoNote, final IMResultCallBack<Object> callBack) {
        String url = IMUrlConfig.updateContactUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", uid);
        requestParams.put("memoName", memoName);
        requestParams.put("memoNote", memoNote);
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, JSONObject jsonObject, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS && jsonObject != null) {
                    // 本地缓存个性信息
                    UserInfo userInfo = CTChatUserInfoDbStore.instance().userInfoForID(uid);
                    // With no local user row, the memo values are not stored locally, but the
                    // conversation title is still updated.
                    if(userInfo != null){
                        if(userInfo.getContactInfo() == null){
                            userInfo.setContactInfo(new ContactInfo());
                        }
                        userInfo.getContactInfo().setMemoName(memoName);
                        userInfo.getContactInfo().setMemoNote(memoNote);
                        CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
                    }
                    // 更新会话列表 title
                   IMConversation conversation = CTChatConversationDbStore.instance().conversationForId(uid);
                    if(conversation != null){
                        if(userInfo != null){
                            // The title is the stored nickname, or StringUtil.encryptUID of the
                            // uid when the nickname is empty or there is no user row; the new memo
                            // name is not used for the title.
                            conversation.setTitle(TextUtils.isEmpty(userInfo.getNickName()) ? StringUtil.encryptUID(uid) : userInfo.getNickName());
                        }else{
                            conversation.setTitle(StringUtil.encryptUID(uid));
                        }

                        CTChatConversationDbStore.instance().insertConversation(conversation);
                    }
                    // 触发联系人信息更新事件
                    if (userInfo != null) {
                        // The update event is posted only when a user row exists, since the
                        // contact info comes from that row.
                        IMUserManager.this.triggerContactInfoUpdateEvent(userInfo.getContactInfo());
                    }
                    // 结果回调
                    if (callBack != null) {
                        // SUCCESS passes along whatever exception the HTTP layer handed over,
                        // which may be null.
                        callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, e);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }
        }, 30 * 1000);
    }

    @Override
    public void addContactInfoListener(IMContactInfoListener listener, String listenerKey) {
        if(listener != null) {
            if(TextUtils.isEmpty(listenerKey)){
                listenerKey = "default_key";
            }
            // The map is created here if it does not exist yet, but a later doOnStart replaces it
            // and drops this listener.
            if(imContactInfoListenerMap == null){
                imContactInfoListenerMap = new HashMap<String, IMContactInfoListener>();
            }
            imContactInfoListenerMap.put(listenerKey, listener);
        }
    }

    @Override
    public void removeContactInfoListener(IMContactInfoListener listener, String listenerKey) {
        // Removal works by key only; the listener argument just has to be non-null and is not
        // compared with the stored one.
        if(listener != null){
            if(TextUtils.isEmpty(listenerKey)){
                listenerKey = "default_key";
            }
            if(imContactInfoListenerMap != null && imContactInfoListenerMap.containsKey(listenerKey)) {
                imContactInfoListenerMap.remove(listenerKey);
            }
        }
    }


    @Subscribe
    public void onEvent(IMContactInfoEvent event) {
        List<ContactInfo> contactInfoList =  event.getContactInfoList();
        CopyOnWriteArrayList<ContactInfo> list = null;
        if (contactInfoList != null) {
            list = new CopyOnWriteArrayList<ContactInfo>(contactInfoList);
        }
        String contactId = "";
        // A contact ID is taken only for a list of exactly one entry; for any other size it stays
        // "", and because add maps an empty key to "default_key", no per-contact listener is
        // found.
        if (list.size() == 1) {
            ContactInfo contactInfo = list.get(0);
            contactId = contactInfo.getContactId();
        }
        switch (event.getEvent()) {
            case CONTACT_INFO_UPDATE: {
                // Example: one contact "u1" with listeners under "u1" and "default_key" calls both
                // in that order; a listener registered under "chat_list_key" would be called
                // third.
                if (imContactInfoListenerMap.containsKey(contactId)) {
                    imContactInfoListenerMap.get(contactId).onContactInfoUpdate(list);
                }
                if (imContactInfoListenerMap.containsKey("default_key")) {
                    imContactInfoListenerMap.get("default_key").onContactInfoUpdate(list);
                }
                if (imContactInfoListenerMap.containsKey("chat_list_key")) {
                    logger.d("onReceiveMessage listner CHAT_LIST_LISTENER_KEY");
                    imContactInfoListenerMap.get("chat_list_key").onContactInfoUpdate(list);
                }

            }
            break;
        }
    }

    /**
     * Wraps one contact in a CONTACT_INFO_UPDATE event and posts it on the default EventBus, which
     * sends it to onEvent while this manager is registered; a null contact or empty contact ID
     * posts nothing.
     */
    public void triggerContactInfoUpdateEvent(ContactInfo contactInfo) {
        if(contactInfo != null && !TextUtils.isEmpty(contactInfo.getContactId())) {
            List<ContactInfo> contactInfoList = new ArrayList<>();
            contactInfoList.add(contactInfo);
            IMContactInfoEvent event = new IMContactInfoEvent(IMContactInfoEvent.Event.CONTACT_INFO_UPDATE, contactInfoList);
            EventBus.getDefault().post(event);
            logger.d("post triggerContactInfoUpdateEvent and contactid = " + contactInfo.getContactId() +
                    "， username = " + contactInfo.getNickName() + "， memonme = " + contactInfo.getMemoName());
        }
    }
}
