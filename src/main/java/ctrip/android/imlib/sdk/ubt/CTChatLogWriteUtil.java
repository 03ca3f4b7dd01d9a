/*
 * Builds the chat SDK's analytics events and sends each through CtripActionLogUtil. Most methods
 * build a JSONObject, nest a fresh device and user snapshot from logUserInfo under "userInfo", add
 * timing fields, and send the object's string form with logTrace. The counter-style events instead
 * pass a flat map to logCode, without the snapshot. Durations are the current wall-clock time
 * minus a start time in epoch milliseconds that the caller supplies. Every method is static and
 * the class keeps no state. Most methods catch and drop their own exceptions, so a logging failure
 * does not reach the caller.
 */
package ctrip.android.imlib.sdk.ubt;

import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.sdk.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CTChatLogWriteUtil {
    public static final int API_TYPE_REMOTE = 1;
    public static final int API_TYPE_NATIVE = 2;

    /**
     * Read at each event, so the uid is that of the account logged in now.
     */
    private static String currentUid() {
        return IMLoginManager.instance().currentAccount();
    }

    /**
     * Rebuilt for every event. A JSONException from any put is caught and dropped, so the caller
     * gets the object filled up to the failing field. The network class is read through
     * NetworkUtil with the application context, and appVersion is the HTTP version from
     * IMSDKConfig.
     */
    public static JSONObject logUserInfo(){
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("uid",currentUid());
            object.put("network", NetworkUtil.getNetworkClassByType(BaseContextUtil.getApplicationContext()));
            object.put("system", "Android");
            object.put("systemVersion", getSDKVersionInt());
            object.put("appVersion", IMSDKConfig.currentHttpVersion());
            object.put("model", getDeviceModel());
        } catch (Exception exception) {
        }
        return object;
    }

    /**
     * Uses the same clock as the durations below, so a value taken here and later passed as a
     * begin time yields elapsed milliseconds.
     */
    public static long getCurTime() {
        return System.currentTimeMillis();
    }

    public static int getSDKVersionInt() {
        int version = android.os.Build.VERSION.SDK_INT;
        return version;
    }

    public static String getDeviceModel(){
        // With the null guard, a missing model is sent as an empty string; org.json's put with a
        // null value would remove the key instead.
        String model = android.os.Build.MODEL != null ? android.os.Build.MODEL : "";
        return model;
    }

    /**
     * totalTime is the time from beginTime to now. For example, a beginTime of 1000 read at 1450
     * gives 450. stype records which sync ran.
     */
    public static void logSynchronizetime(long beginTime, String stype){
        try {
            long endTime = System.currentTimeMillis();
            long totalTime = endTime - beginTime;
            JSONObject object = new JSONObject();
            object.put("userInfo", logUserInfo());
            object.put("syncType", stype);
            object.put("beginTime", beginTime);
            object.put("totalTime", totalTime);
            CtripActionLogUtil.logTrace("im_native_synchronizetime", object.toString());
        }catch (Exception e){
        }
    }

    /**
     * Records only the moment of the disconnect, with no duration; logTcpReconnect measures its
     * own span from its begin argument.
     */
    public static void logTcpDisconnect(){
        try {
            JSONObject object = new JSONObject();
            object.put("userInfo", logUserInfo());
            object.put("disconectTime", System.currentTimeMillis());
            CtripActionLogUtil.logTrace("im_native_disconnect", object.toString());
        }catch (Exception e){
        }
    }

    /**
     * times is sent as retryTime, and totalTime runs from begin to now. The clock is read twice,
     * so reconnectTime and the end of totalTime can differ slightly.
     */
    public static void logTcpReconnect(int times, long begin){
        try {
            JSONObject object = new JSONObject();
            object.put("userInfo", logUserInfo());
            object.put("reconnectTime", System.currentTimeMillis());
            object.put("retryTime", times);
            object.put("totalTime", System.currentTimeMillis() - begin);
            CtripActionLogUtil.logTrace("im_native_reconnect", object.toString());
        }catch (Exception e){
        }
    }

    /**
     * Only exception.getMessage() is sent, not the stack. A null exception throws inside the try,
     * so nothing is logged. A null message makes put drop the errorInfo key.
     */
    public static void logExceptionMessage(Exception exception, String stype){
        try {
            long time = System.currentTimeMillis();
            JSONObject object = new JSONObject();
            object.put("userInfo", logUserInfo());
            object.put("optType", stype);
            object.put("errorInfo", exception.getMessage());
            object.put("happenTime", time);
            CtripActionLogUtil.logTrace("im_native_abnormalinfo", object.toString());
        }catch (Exception e){
        }
    }

    /**
     * No duration is computed here. pageInTime and loadedTime are both absolute milliseconds, so
     * the load time is their difference.
     */
    public static void logPagePerformance(String pageno, long begintime){
        try {
            long currentTime = System.currentTimeMillis();
            JSONObject object = new JSONObject();
            object.put("userInfo", logUserInfo());
            object.put("pageTag", pageno);
            object.put("pageInTime", begintime);
            object.put("loadedTime", currentTime);
            CtripActionLogUtil.logTrace(" im_native_pageperformance", object.toString());
        }catch (Exception e){
        }
    }

    /**
     * state carries the caller's int as given. totalTime is now minus begintime; for example, 2000
     * and 2300 give 300.
     */
    public static void logApiPerformance(String url, long begintime, int type){
        try {
            long currentTime = System.currentTimeMillis();
            JSONObject object = new JSONObject();
            object.put("userInfo", logUserInfo());
            object.put("interfaceName", url);
            object.put("beginTime", begintime);
            object.put("totalTime", currentTime - begintime);
            object.put("state", type);
            CtripActionLogUtil.logTrace("im_native_apiperformance", object.toString());
        }catch (Exception e){
        }
    }

    /**
     * 行为数据上报
     */
    public static void logSDKApiPerformance(String url, long begintime, int type){
        // The payload is built exactly as in logApiPerformance; only the trace key differs.
        try {
            long currentTime = System.currentTimeMillis();
            JSONObject object = new JSONObject();
            object.put("userInfo", logUserInfo());
            object.put("interfaceName", url);
            object.put("beginTime", begintime);
            object.put("totalTime", currentTime - begintime);
            object.put("state", type);
            CtripActionLogUtil.logTrace("100308", object.toString());
        }catch (Exception e){
        }
    }

    /**
     * Sent through logCode as a flat map with no userInfo snapshot. Status holds the start flag
     * unchanged.
     */
    public static void logApiAllUnreadMessageCount(int count, boolean start) {
        try {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("UID", currentUid());
            hm.put("Amount", count);
            hm.put("Status", start);
            CtripActionLogUtil.logCode(" im_api_getunreadamount", hm);
        } catch (Exception e) {
        }
    }

    /**
     * Same fields as logApiAllUnreadMessageCount, under a separate event code for the
     * unblocked-conversation count.
     */
    public static void logApiAllUnreadMessageCountForUnblockConv(int count, boolean start) {
        try {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("UID", currentUid());
            hm.put("Amount", count);
            hm.put("Status", start);
            CtripActionLogUtil.logCode(" im_api_getunreadamountforunblockconv", hm);
        } catch (Exception e) {
        }
    }

    /**
     * There is no try here, because logCode catches its own failures. The cid argument is compared
     * with "groupchat" to choose the event code. Any other value, null included, is logged as a
     * private chat delete.
     */
    public static void logDeleteConversation(String cid, boolean isSuccess) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("uid", currentUid());
        hashMap.put("Status", isSuccess);
        if ("groupchat".equals(cid)) {
            CtripActionLogUtil.logCode("im_api_deletegroupchat", hashMap);
        } else {
            CtripActionLogUtil.logCode("im_api_deleteprivatechat", hashMap);
        }
    }

    /**
     * cid goes into Memo and count into Amount, under one event code whatever the outcome.
     */
    public static void logGetConversation(int count, boolean isSuccess, String cid) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("uid", currentUid());
        hashMap.put("Status", isSuccess);
        hashMap.put("Memo", cid);
        hashMap.put("Amount", count);
        CtripActionLogUtil.logCode("im_api_getconversation", hashMap);
    }

    public static void logGetConversationsBrief(boolean isSuccess, String from) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("uid", currentUid());
        hashMap.put("Status", isSuccess);
        hashMap.put("Memo", from);
        // The outcome selects one of two event codes, and Status repeats it inside the map.
        if(isSuccess){
            CtripActionLogUtil.logCode("o_im_httpservice_GetConversationsBrief_success", hashMap);
        }else{
            CtripActionLogUtil.logCode("o_im_httpservice_GetConversationsBrief_fail", hashMap);
        }
    }

    /**
     * true logs the "mayBeInitConnnect" step and false the "asyncXmppLoginWithUser" step. No
     * userInfo is attached.
     */
    public static void logStreamConnection(boolean start){
        String logText;
        if(start){
            logText = "mayBeInitConnnect";
        }else{
            logText = "asyncXmppLoginWithUser";
        }
        try{
            JSONObject object = new JSONObject();
            object.put("step", logText);
            CtripActionLogUtil.logTrace("o_im_stream_connecting", object.toString());
        }catch (Exception e){
        }
    }

    /**
     * cost is the elapsed milliseconds since begintime; for example, 5000 read at 5800 gives 800.
     * No userInfo is attached.
     */
    public static void logChatAfterLogin(long begintime, boolean issuccess){
        try {
            long currentTime = System.currentTimeMillis();
            long costtime = currentTime - begintime;
            JSONObject object = new JSONObject();
            object.put("cost", costtime);
            object.put("success", issuccess);
            CtripActionLogUtil.logTrace("o_chat_after_login", object.toString());
        }catch (Exception e){
        }
    }

    /**
     * Carries no user or timing data; the trace key alone marks the event.
     */
    public static void logIMAuthSuccess(){
        try{
            JSONObject object = new JSONObject();
            object.put("data","");
            CtripActionLogUtil.logTrace("o_im_auth_success", object.toString());
        }catch (Exception e){
        }
    }

    public static void logIMAuthStatus(int authStatus){
        // Codes 0, 1 and 2 map to connection-state names. Any other value is still logged, with
        // status left at its initial value.
        String status = "";
        if(authStatus==0){
            status = "isConnected";
        }else if(authStatus==1){
            status = "isAuthenticating";
        }else if(authStatus==2){
            status = "isAuthenticated";
        }
        try{
            JSONObject object = new JSONObject();
            object.put("status", status);
            CtripActionLogUtil.logTrace("o_im_auth_status", object.toString());
        }catch (Exception e){
        }
    }

    public static void logNotify(){
        // Passes a Long as the trace value instead of a JSON string. It is the only method here
        // that does so.
        CtripActionLogUtil.logTrace("o_im_notify", System.currentTimeMillis());
    }

    /**
     * gettime is a boxed Long, and org.json drops the receiveTime key when it is null. pushType is
     * fixed at "1" for this path.
     */
    public static void logTCPReceiveMessage(String messageType,String msgid, Long gettime){
        try{
            JSONObject object = new JSONObject();
            object.put("msgType",messageType);
            object.put("msgId",msgid);
            object.put("pushType","1");
            object.put("receiveTime",gettime);
            CtripActionLogUtil.logTrace("im_native_tcpreceivemassege", object.toString());
        }catch (Exception e){
        }
    }
}
