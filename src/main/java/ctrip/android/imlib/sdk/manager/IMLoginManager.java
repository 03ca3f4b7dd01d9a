/*
 * Keeps the single login state of the IM SDK and drives the start-up and shutdown of the other
 * managers around it. login checks the supplied info, stores it, and then on a
 * ThreadUtil.loginWork task starts each manager, opens the database store for the account, saves
 * the user's profile, records whether the user has conversations, marks start-up as complete and
 * starts a full sync. logout reverses this: it sends a logout request, resets each manager, clears
 * the stored info, closes the database and clears the completion flag. The stored login info and
 * the static isCompletedInited flag are shared by all callers through the singleton.
 */
package ctrip.android.imlib.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.sdk.config.IMUrlConfig;
import ctrip.android.imlib.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.login.IMLoginInfo;
import ctrip.android.imlib.sdk.login.IMLoginService;
import ctrip.android.imlib.sdk.model.IMUserInfo;
import ctrip.android.imlib.sdk.msg.IMSendMessageManager;
import ctrip.android.imlib.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.sdk.utils.StringUtil;
import ctrip.android.imlib.sdk.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IMLoginManager extends IMManager implements IMLoginService {

    /**
     * Eager singleton; the static helpers and the login worker all reach the stored login info
     * through this instance.
     */
    private static IMLoginManager inst = new IMLoginManager();

    private IMLoginInfo loginInfo;

    /**
     * Static flag that is set to true only at the end of the login worker and back to false in
     * logout; login uses it together with isLogined to decide whether start-up can be skipped.
     */
    private static boolean isCompletedInited;

    private IMLogger logger = IMLogger.getLogger (IMLoginManager.class);

    public static IMLoginManager instance() {
        return inst;
    }


    @Override
    public void doOnStart() {

    }


    @Override
    public void reset(){
        this.loginInfo = null;
    }

    @Override
    public void login(IMLoginInfo loginInfo, final IMResultCallBack resultCallBack) {
        // A null or invalid login info is rejected at once with FAILED, and nothing is stored.
        if (loginInfo == null || !loginInfo.valid()) {
            if(resultCallBack != null){
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new Exception ("loginInfo or param cannot be null"));
            }
        } else {
            // Already logged in with start-up finished: success is reported right away and the new
            // login info is not stored, so it is ignored.
            if(IMLoginManager.instance().isLogined() && isCompletedInited){
                logger.d("im had been login ");
                if(resultCallBack != null){
                    resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                }
                CTChatLogWriteUtil.logIMAuthSuccess();
            }else{
                // The info is stored before the worker is queued, so isLogined and the worker's
                // reads of loginInfo see it.
                inst.loginInfo = loginInfo;
                if (IMLoginManager.instance().isLogined()) {
                    // The manager start calls, database setup, profile save and sync all run in
                    // this order on the login worker, and the caller's callback fires only after
                    // all of them.
                    ThreadUtil.loginWork(new Runnable() {
                        @Override
                        public void run() {
                            long beginTime = System.currentTimeMillis();
                            logger.d("do onstart manager in ...");
                            IMConversationManager.instance().doOnStart();
                            IMChatManager.instance().doOnStart();
                            IMConversationSyncManager.instance().doOnStart();
                            IMGroupManager.instance().doOnStart();
                            IMUserManager.instance().doOnStart();
                            IMSendMessageManager.instance().doOnStart();
                            IMConnectManager.instance().doOnStart();
                            logger.d("do onstart manager out...");

                            // The chat database is opened for the logged-in account first, because
                            // the profile save and the conversation check that follow read from
                            // and write to the stores.
                            CTChatDbStore.instance().initDbStore(IMSDK.getContext(), IMLoginManager.instance().loginInfo.getAccount());
                            IMLoginManager.saveUserInfo(IMLoginManager.inst.loginInfo);
                            IMLoginManager.judgeAndCacheIMUser();
                            // The flag is set only after storage and profile setup, so a later
                            // login call skips this work only once it has really run.
                            IMLoginManager.isCompletedInited = true;
                            IMSDK.notifyInitStatusListener();
                            CTChatLogWriteUtil.logIMAuthSuccess();
                            CTChatLogWriteUtil.logChatAfterLogin(beginTime, true);

                            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(1, null);

                            if(resultCallBack != null){
                                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Writes the logged-in user's avatar into the user table, creating a row if none exists; a
     * null info or an empty account writes nothing.
     */
    private static void saveUserInfo(IMLoginInfo loginInfo) {
        if (loginInfo == null) {
            return;
        }
        long beginTime = System.currentTimeMillis();
        String uid = loginInfo.getAccount();

        if (!TextUtils.isEmpty(uid)) {
            IMUserInfo dbUserInfo = CTChatUserInfoDbStore.instance().userForID(uid);
            if (dbUserInfo == null) {
                // A new row gets the account in lower case, for example "AbC" becomes "abc"; a row
                // that is found is updated under the ID it already has.
                String userID = StringUtil.toLowerCase(uid);
                dbUserInfo = new IMUserInfo();
                dbUserInfo.setUserID(userID);
            }
            dbUserInfo.setPortraitUrl(loginInfo.getAvatar());
            String nick = loginInfo.getNickName();
            // The nick is written only when the login nick is empty, using StringUtil.encryptUID
            // of the account; a non-empty login nick is not copied here.
            if (TextUtils.isEmpty(nick)) {
                dbUserInfo.setNick(StringUtil.encryptUID(uid));
            }
            CTChatUserInfoDbStore.instance().insertUserInfo(dbUserInfo);
            CTChatLogWriteUtil.logSDKApiPerformance("saveUserInfo", beginTime, 1);
        }
    }

    /**
     * Stores whether the user counts as an IM user, based on whether any conversation exists in
     * the local store, and starts the connection only in that case.
     */
    public static void judgeAndCacheIMUser(){
        boolean hasConversation = CTChatConversationDbStore.instance().hasConversation();
        if(hasConversation){
            setIsIMUser(true);
            IMConnectManager.instance().mayBeInitConnnect(null);
        } else {
            setIsIMUser(false);
        }
    }

    /**
     * 表明用户是不是 im 用户
     */
    private static void setIsIMUser(boolean isIMUser) {
        // Writes flag "bIMUser" into the private "IMUser" preferences; commit() writes
        // synchronously on the calling thread.
        SharedPreferences imUserSP = inst.ctx.getSharedPreferences("IMUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor groupInfoEditor = imUserSP.edit();
        groupInfoEditor.putBoolean("bIMUser", isIMUser);
        groupInfoEditor.commit();
    }

    public boolean isCompletedInited() {
        return isCompletedInited;
    }

    @Override
    public void logout(final IMResultCallBack resultCallBack) {
        // The logout request goes first because it reads the ticket from loginInfo, which is
        // cleared further down.
        logOutIMClient();
        IMConnectManager.instance().disconnect();
        IMConversationManager.instance().reset();
        IMChatManager.instance().reset();
        IMConversationSyncManager.instance().reset();
        IMGroupManager.instance().reset();
        IMUserManager.instance().reset();
        IMSendMessageManager.instance().reset();
        IMConnectManager.instance().reset();
        IMLoginManager.setIsIMUser(false);
        inst.loginInfo = null;
        // The database is closed only after every manager has been reset, and the completion flag
        // is cleared last, so the next login runs the full start-up again.
        CTChatDbStore.instance().close();
        IMLoginManager.isCompletedInited = false;
        if(resultCallBack != null){
            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
        }
    }

    @Override
    public IMLoginInfo currentLoginInfo() {
        return (inst != null) ? inst.loginInfo : null;
    }

    @Override
    public String currentAccount() {
        IMLoginInfo loginInfo = currentLoginInfo();
        // Returns the account in lower case, matching the user IDs created in saveUserInfo, or
        // null when no login info is stored.
        return (loginInfo != null) ? StringUtil.toLowerCase(loginInfo.getAccount()) : null;
    }

    @Override
    public boolean isLogined() {
        // True only when login info is stored and its own valid() check passes at the time of the
        // call.
        return inst != null && inst.loginInfo != null ?  inst.loginInfo.valid() : false;
    }


    /**
     * Replaces the stored info without validating it or touching the completion flag; passing null
     * makes isLogined return false.
     */
    public void updateLoginInfo(IMLoginInfo loginInfo){
        logger.d("updateLoginInfo in...");
        if(inst != null){
            inst.loginInfo = loginInfo;
        }
    }

    private void logOutIMClient(){
        // The request is sent only when a ticket is present; its result is only logged, with a
        // 15000 ms timeout, so logout never waits for it.
        if(inst.loginInfo != null && !TextUtils.isEmpty(inst.loginInfo.getTicket())){
            String url = IMUrlConfig.getIMLogOutURL();
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("ticket", inst.loginInfo.getTicket());
            IMHttpClientManager.instance().asyncPostRequest(url, request, new IMResultCallBack<JSONObject>() {
                @Override
                public void onResult(IMResultCallBack.ErrorCode errorCode, JSONObject jsonObject, Exception exception) {
                    logger.d("logOutIM " + errorCode.name());
                }
            }, 15000);
        }else{
            logger.d("logOutIM with null info");
        }
    }

}
