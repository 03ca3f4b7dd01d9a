/*
 * Reads device facts from Android system services, settings and Build fields: a sanitized user
 * agent, the Android ID, the wlan0 MAC, IMEI, IMSI, an emulator verdict and whether the app
 * process is in the foreground. The Android ID, the emulator verdict and the info map are kept in
 * static fields once computed, so later calls return them without querying again. Most methods
 * turn failures into an empty string or a fixed fallback instead of throwing. getEmulatorInfo and
 * isEmulator build on getWifiMAC, getDeviceId and getTelePhoneIMSI.
 */
package ctrip.android.imlib.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.foundation.FoundationContextHolder;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUtil {
    /**
     * Cache for getAndroidID; a null or empty value counts as not cached, so the settings lookup
     * runs again on the next call.
     */
    private static String androidID;

    /**
     * Copies the raw agent with non-printable characters escaped, then appends the app suffix and
     * IMSDKConfig.getChatAppVersion(). Any exception is swallowed and whatever was appended before
     * it is returned, so a missing http.agent property (null raw agent) yields "".
     */
    public static String getUserAgent() {
                        StringBuffer agent = new StringBuffer();
                        try {
                                        String rawUserAgent;
                                        // WebSettings.getDefaultUserAgent exists from API 17;
                                        // older devices, or a failing WebView lookup, fall back to
                                        // the JVM's http.agent system property.
                                        if (Build.VERSION.SDK_INT >= 17) {
                                                        try {
                                                                        rawUserAgent = WebSettings.getDefaultUserAgent(BaseContextUtil.getApplicationContext());
                                                        } catch (Exception ee) {
                                                                        rawUserAgent = System.getProperty("http.agent");
                                                        }
                                        } else {
                                                        rawUserAgent = System.getProperty("http.agent");
                                        }
                                        int n = rawUserAgent.length();
                                        for (int i = 0; i < n; i++) {
                                                        char c = rawUserAgent.charAt(i);
                                                        // non-printable characters are escaped as \\uXXXX
                                                        if (c > 31 && c < 127) {
                                                                        agent.append(c);
                                                        } else {
                                                                        agent.append(String.format("\\u%04x", (int) c));
                                                        }
                                        }
                                        // The suffix is added only when something was copied, so
                                        // an empty raw agent gives "" rather than a bare suffix.
                                        if (agent.length() > 0) {
                                                        agent.append("_CtripAPP_Android_").append(IMSDKConfig.getChatAppVersion());
                                        }
                        } catch (Exception e) {
                        }
                        return agent.toString();
    }

    /**
     * Returns the cached ID when non-empty; otherwise reads Settings.Secure.ANDROID_ID through the
     * application context and caches it. An exception returns "" and leaves the cache untouched.
     */
    public static String getAndroidID() {
                        if (!TextUtils.isEmpty(androidID)) {
                                        return androidID;
                        }
                        try {
                                        androidID = Settings.Secure.getString(BaseContextUtil.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                        return androidID;
                        } catch (Exception e) {
                                        return "";
                        }
    }

    /**
     * Looks only at an interface named wlan0 (any case) and returns on the first match; all other
     * interfaces are skipped.
     */
    public static String getWifiMAC(Context context) {
                        try {
                                        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                                        for (NetworkInterface nif : interfaces) {
                                                        if (!nif.getName().equalsIgnoreCase("wlan0"))
                                                                        continue;

                                                        byte[] macBytes = nif.getHardwareAddress();
                                                        // A wlan0 interface with no readable hardware
                                                        // address gives "" rather than the fallback string.
                                                        if (macBytes == null) {
                                                                        return "";
                                                        }

                                                        StringBuilder res1 = new StringBuilder();
                                                        for (byte b : macBytes) {
                                                                        // Each byte becomes two uppercase hex digits plus a
                                                                        // colon; %X treats a byte as unsigned, so bytes
                                                                        // 0x0A, 0xAB give "0A:AB:", and the trailing colon
                                                                        // is dropped below to give "0A:AB".
                                                                        res1.append(String.format("%02X:", b));
                                                        }

                                                        if (res1.length() > 0) {
                                                                        res1.deleteCharAt(res1.length() - 1);
                                                        }
                                                        return res1.toString();
                                        }
                                        // Reached when no wlan0 interface exists; an exception
                                        // during the lookup ends with this same fixed string.
                                        return "02:00:00:00:00:00";
                        } catch (Exception ex) {
                        }
                        return "02:00:00:00:00:00";
    }

    /**
     * If TELEPHONY_SERVICE is unavailable, tm is null, and the resulting exception is caught
     * inside the try. A SecurityException from a missing phone-state permission is caught the same
     * way, and both give "".
     */
    public static String getDeviceId(Context context) {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        try {
                                        return tm.getDeviceId();
                        } catch (Exception ex) {
                                        ex.printStackTrace();
                                        return "";
                        }
    }

    /**
     * Unlike getDeviceId, only SecurityException is caught here; a null manager returns "" without
     * any call.
     */
    public static String getTelePhoneIMSI() {
                        TelephonyManager tm = (TelephonyManager) BaseContextUtil.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                                        try {
                                                        return tm.getSubscriberId();
                                        } catch (SecurityException e) {
                                                        return "";
                                        }
                        }
                        return "";
    }

    /**
     * Cached verdict; null means not yet computed, and every path below sets it, so later calls
     * return the stored answer.
     */
    private static Boolean isEmulatorDevice;

    public static boolean isEmulator() {
                        if (isEmulatorDevice == null) {
                                        try {
                                                        TelephonyManager telephonyManager = (TelephonyManager) BaseContextUtil.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                                                        String imei = telephonyManager.getDeviceId();
                                                        // A device with an IMEI other than fifteen zeros, or
                                                        // with a non-empty IMSI, is judged by the Build
                                                        // markers below, and any single match yields true.
                                                        // The IMSI is only queried when the IMEI test fails.
                                                        if ((imei != null && !imei.equals("000000000000000")) || !TextUtils.isEmpty(getTelePhoneIMSI())) {
                                                                        isEmulatorDevice = ((Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk")) || (Build.BRAND.equals("generic")) || (Build.MANUFACTURER.contains("Genymotion"))
                                                                                        || (Build.PRODUCT.contains("vbox")));
                                                        } else {
                                                                        // no usable IMEI and no IMSI
                                                                        isEmulatorDevice = true;
                                                        }
                                        } catch (Exception e) {
                                                        // Any exception, such as a SecurityException from
                                                        // getDeviceId, caches false for the rest of the
                                                        // process.
                                                        isEmulatorDevice = false;
                                        }
                        }
                        return isEmulatorDevice;
    }

    /**
     * Built once and then returned as the same mutable map, so its MAC and IMEI entries reflect
     * the first call.
     */
    private static Map<String, String> emulatorInfoMap;

    public static Map<String, String> getEmulatorInfo() {
                        if (emulatorInfoMap == null) {
                                        emulatorInfoMap = new HashMap<>();
                                        emulatorInfoMap.put("Manufacturer", Build.MANUFACTURER);
                                        emulatorInfoMap.put("Brand", Build.BRAND);
                                        emulatorInfoMap.put("Model", Build.MODEL);
                                        emulatorInfoMap.put("Android Version", Build.VERSION.RELEASE);
                                        emulatorInfoMap.put("Product", Build.PRODUCT);
                                        emulatorInfoMap.put("Cpu Type", Build.CPU_ABI);
                                        emulatorInfoMap.put("API Level", String.valueOf(Build.VERSION.SDK_INT));
                                        // Max heap in whole megabytes by integer division, e.g.
                                        // 268435456 / 1024 / 1024 = 256.
                                        emulatorInfoMap.put("Heap Size", String.valueOf(Runtime.getRuntime().maxMemory() / 1024 / 1024));
                                        emulatorInfoMap.put("Mac Address", getWifiMAC(BaseContextUtil.getApplicationContext()));
                                        emulatorInfoMap.put("IMEI", getDeviceId(BaseContextUtil.getApplicationContext()));
                        }
                        return emulatorInfoMap;
    }

    /**
     * True only when a running process whose name equals the package name exactly has
     * IMPORTANCE_FOREGROUND; a null process list or no match gives false. The ActivityManager
     * comes from FoundationContextHolder's context and the package name from BaseContextUtil, and
     * nothing here catches a failure of either.
     */
    public static boolean isAppOnForeground() {
                        ActivityManager activityManager = (ActivityManager) FoundationContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                        if (appProcesses != null) {
                                        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                                                        if (appProcess.processName.equals(BaseContextUtil.getApplicationContext().getPackageName())) {
                                                                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                                                                        return true;
                                                                        }
                                                        }
                                        }
                        }
                        return false;
    }
}
