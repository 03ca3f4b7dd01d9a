/*
 * Declares user and contact operations: lookup, fetch and update of user info, muting, contact
 * memo fetch and update, and contact-info listeners that are registered and removed together with
 * a key.
 */
package ctrip.android.imlib.sdk.user;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.db.entity.UserInfo;
import ctrip.android.imlib.sdk.listener.IMContactInfoListener;
import ctrip.android.imlib.sdk.model.IMUserInfo;

public interface IMUserService {

    /**
     * Returns its result directly, whereas the other lookups report through a callback.
     */
    IMUserInfo userInfo(String userId);

    void fetchUserInfos(String userId, IMResultCallBack<IMUserInfo> resultCallBack);

    void updateUserInfo(IMUserInfo newUserInfo, boolean sync, IMResultCallBack<IMUserInfo> resultCallBack);

    void muteUser(String userId, boolean isMute, IMResultCallBack resultCallBack);

    void fetchContactsInfo(String uid, IMResultCallBack<UserInfo> callBack);

    void updateContactsInfo(String uid, String memoName, String memoNote, IMResultCallBack<Object> callBack);

    void addContactInfoListener(IMContactInfoListener listener, String listenerKey);

    void removeContactInfoListener(IMContactInfoListener listener, String listenerKey);
}
