/*
 * Wraps UBTMobileAgent for the chat SDK: page views, click-style events, metrics, monitors and
 * traces each map to one agent call. logCode, logMetrics, logMonitor and logTrace swallow the
 * agent's exceptions. initAppEnvironment is the setup path: it initialises the agent for the DEV
 * or PRD environment, sets global device and user fields from getAppStatusInfo, and records
 * baseline received and sent byte counts. Later page views send those byte counters again and add
 * locale, Android ID, package and a formatted view time to the caller's parameters. All members
 * are static, and the singleton instance has no fields.
 */
package ctrip.android.imlib.sdk.ubt;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.sdk.utils.ChatDateUtil;
import ctrip.android.imlib.sdk.utils.DeviceUtil;
import ctrip.android.imlib.sdk.utils.LogUtils;
import ctrip.android.imlib.sdk.utils.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CtripActionLogUtil {

    private final static String AppID = "481001";

    private static CtripActionLogUtil actionLogUtil = null;

    /**
     * Created lazily under the class lock. Every other member is static, so the instance carries
     * no state.
     */
    public static synchronized CtripActionLogUtil getInstance() {
        if (null == actionLogUtil) {
            actionLogUtil = new CtripActionLogUtil();
        }
        return actionLogUtil;
    }

    private CtripActionLogUtil() {
    }

    /**
     * Reads TrafficStats' received-byte count for this app's uid. UNSUPPORTED becomes 0, so a
     * device without the counters reports zero. The counter is read twice, once for the check and
     * once for the result.
     */
    private static long getReceivedBytes() {
        int currentPID = android.os.Process.myUid();
        return android.net.TrafficStats.getUidRxBytes(currentPID) == android.net.TrafficStats.UNSUPPORTED ? 0 : android.net.TrafficStats.getUidRxBytes(currentPID);
    }

    private static long getSentBytes() {
        int currentPID = android.os.Process.myUid();
        return android.net.TrafficStats.getUidTxBytes(currentPID) == android.net.TrafficStats.UNSUPPORTED ? 0 : android.net.TrafficStats.getUidTxBytes(currentPID);
    }


    /**
     * Registers the current counts under the two metric keys that logNativeDataFlow and
     * logHybridDataFlowWithTags send later. initAppEnvironment calls this just before its first
     * send.
     */
    private static void initNativeDataFlow() {
        UBTMobileAgent.getInstance().initDeltaMetric("fx.ubt.mobile.pv.receivedBytes", getReceivedBytes());
        UBTMobileAgent.getInstance().initDeltaMetric("fx.ubt.mobile.pv.sentBytes", getSentBytes());
    }

    public static void logNativeDataFlow() {
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes", getReceivedBytes(), null);
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes", getSentBytes(), null);
    }

    /**
     * Sends the same two counters as logNativeDataFlow, with the caller's tags attached.
     */
    public static void logHybridDataFlowWithTags(HashMap<String, String> tags) {
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes", getReceivedBytes(), tags);
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes", getSentBytes(), tags);
    }

    public static void freeUBTEnv() {
        UBTMobileAgent.getInstance().appTerminated();
    }

    public static void setEnvironmentWithParams(Map<String, Object> params) {

        UBTMobileAgent.getInstance().setGlobalVars(params);
    }

    public static void logPage(String pageNo) {
        logPage(pageNo, null);
    }

    /**
     * A null or empty pageNo returns before anything is sent, including the traffic counters. A
     * caller's map, if given, is filled in place with the remarketing fields and handed to
     * startPageView.
     */
    public static void logPage(String pageNo, Map<String, Object> params) {
        if (pageNo == null || pageNo.length() == 0) return;

        logNativeDataFlow();

        Map<String, Object> newParams = appendRemarketingParams(params);
        UBTMobileAgent.getInstance().startPageView(pageNo, newParams);
    }

    public static void logCode(String eventCode) {
        logCode(eventCode, null);
    }

    public static void logCode(String eventCode, Map<String, Object> params) {
        try {
            // Every event carries the fixed strings "control" and "click". Any exception from the
            // agent is dropped.
            UBTMobileAgent.getInstance().sendEvent(eventCode, "control", "click", params);
        } catch (Exception exception) {

        }
    }

    public static void logMetrics(String key, Double value, Map<String, String> tags) {
        try {
            UBTMobileAgent.getInstance().sendMetric(key, value, tags);
        } catch (Exception exception) {
        }
    }

    public static void logMonitor(String key, Number value, Map<String, String> tags) {
        try {
            UBTMobileAgent.getInstance().trackMonitor(key, value, tags);
        } catch (Exception exception) {
        }
    }

    public static void logTrace(String traceKey, Object traceValue) {
        try {
            UBTMobileAgent.getInstance().trace(traceKey, traceValue);
        } catch (Exception exception) {
        }
    }

    /**
     * orderID is added to the caller's map in place, or to a new map when params is null, before
     * logPage runs. A null or empty pageNo still changes the map but sends nothing.
     */
    public static void logOrder(String orderID, String pageNo, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("orderID", orderID);

        logPage(pageNo, params);
    }

    /**
     * Writes into the given map rather than a copy, and overwrites any keys with the same names.
     * country_no and country_language are display names in the default locale, not codes.
     */
    private static Map<String, Object> appendRemarketingParams(Map<String, Object> param) {
        if (param == null)
            param = new HashMap<>();

        Context ctx = BaseContextUtil.getApplicationContext();

        param.put("app_version", IMSDKConfig.currentHttpVersion());
        param.put("country_no", Locale.getDefault().getDisplayCountry());
        param.put("country_language", Locale.getDefault().getDisplayLanguage());
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        param.put("androidid", androidId);
        String viewTime = getCalendarStrBySimpleDateFormat();
        param.put("view_time", viewTime);
        param.put("package", ctx.getPackageName());

        return param;
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss" in the Asia/Shanghai zone, whatever zone
     * the device uses. For example, a device clock at 00:30 UTC gives 08:30:00.
     */
    public static String getCalendarStrBySimpleDateFormat() {
        String result = null;
        Calendar currentCalendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        if (currentCalendar != null) {
            java.text.SimpleDateFormat simpleDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDate.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
            result = simpleDate.format(currentCalendar.getTime());
        }

        return result;
    }

    /**
     * 初始化UBT，进程名为 包名:business 时按主进程初始化
     */
    public static void initAppEnvironment(Context context, String ClientID, String UserID, boolean isDebug) {
        // The process list is searched for this pid to find its name. A match is compared with the
        // package name plus ":business"; for example, package com.example.app matches only
        // com.example.app:business.
        LogUtils.d("initAppEnvironment", "clientID = " + ClientID + ", uid = " + UserID);
        boolean isMainProcess = false;
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> aps = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null. The name then stays empty and the process is
        // treated as not main.
        if (aps != null) {
            for (ActivityManager.RunningAppProcessInfo ap : aps) {
                if (ap.pid == pid) {
                    processName = ap.processName;
                }
            }
        }

        if (processName.equals(context.getPackageName() + ":business")) isMainProcess = true;
        // isDebug selects the DEV or PRD environment and also sets the agent's debug logging.
        if (isDebug) {
            UBTMobileAgent.getInstance().init(context, IMSDKConfig.getChatAppID(), ClientID, isMainProcess, Environment.DEV);
        } else {
            UBTMobileAgent.getInstance().init(context, IMSDKConfig.getChatAppID(), ClientID, isMainProcess, Environment.PRD);
        }
        UBTInitiator.getInstance().setNeedDebugLog(isDebug);
        // Global vars are set only after init. The byte baselines are recorded before the first
        // send of the same counters.
        setUBTInitEnv(context, UserID);
        initNativeDataFlow();
        logNativeDataFlow();
    }

    public static void setUBTInitEnv(Context context, String UBTUID) {
        if (context != null) {
            HashMap<String, Object> map = getAppStatusInfo(context, UBTUID);
            UBTMobileAgent.getInstance().setGlobalVars(map);
        }
    }

    /**
     * Builds the global fields set on the agent. logtime is formatted in the device's default zone
     * and locale, unlike getCalendarStrBySimpleDateFormat, which uses a fixed zone. UBTUID is
     * stored as UID unchanged.
     */
    public static HashMap<String, Object> getAppStatusInfo(Context context, String UBTUID) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        //logtime
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date(ChatDateUtil.getCurrentCalendar().getTimeInMillis());
        String logTime = f.format(now);
        params.put("logtime", logTime);
        //systemCode
        params.put("systemCode", IMSDKConfig.currentSystemCode());
        //uid
        params.put("UID", UBTUID);
        //appVersion
        params.put("appVersion", IMSDKConfig.getChatAppVersion());
        //os
        params.put("os", "Android");
        //osVersion
        params.put("osVersion", Build.VERSION.RELEASE);
        //deviceType
        params.put("deviceType", Build.MODEL);
        //deviceName
        params.put("deviceName", Build.USER);
        // imsi
        params.put("imsi", DeviceUtil.getTelePhoneIMSI());
        // android id
        params.put("androidID", DeviceUtil.getAndroidID());
        //isEmulator
        boolean bIsEmulator = DeviceUtil.isEmulator();
        // isEmulator and emulatorInfo are added only on an emulator. On a real device both keys
        // are absent, not false.
        if (bIsEmulator) {
            //isEmulator
            params.put("isEmulator", bIsEmulator);

            //emulatorInfo
            Map<String, String> emulatorInfo = DeviceUtil.getEmulatorInfo();
            params.put("emulatorInfo", emulatorInfo);
        }

        //networkType
        String networkType = String.valueOf(NetworkUtil.getNetworkClassByType(context));
        // The network class is stored in its String.valueOf form.
        params.put("networkType", networkType);

        return params;
    }
}
