/*
 * Static helpers for the app's native shell: they resolve server root URLs, find storage paths,
 * report device, display and network facts, show a picker of installed map apps, open the hybrid
 * web screen and compare dotted version strings. getBaseUrl and getAdvertBaseUrl share one static
 * map that caches the configured root and, after an asynchronous POST, a root domain the server
 * may send back; every later call reads that map. The openBoot and openWebView overloads build
 * each page address by prefixing a relative path with getBaseUrl, so every launch can also start
 * that domain lookup. The version helpers read either string resources or the version record kept
 * in DataStore.
 */
package com.nornetec.android.srm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nornetec.android.srm.HyBird;
import com.nornetec.android.srm.R;
import com.nornetec.android.srm.SrmApplication;
import com.nornetec.android.srm.WebActivity;
import com.nornetec.android.srm.adapter.MapAppAdapter;
import com.nornetec.android.srm.update.VersionDataResult;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class QTools {
    /**
     * Shared by getBaseUrl and getAdvertBaseUrl: the "SRM_CONFIG" and "AD_CONFIG" entries hold the
     * last configured URL seen, while "SRM" and "AD" hold the URL actually returned, which a
     * server response can later replace. Created lazily on first use; it is static and not
     * synchronized, and the network callbacks write to it as well.
     */
    private static HashMap<String, String> urlDomainMap;

    /**
     * Takes the stored "serverUrl" preference, else the BASE_URL string resource, and strips one
     * trailing slash. The value returned is whatever "SRM" holds at that moment, so a domain
     * fetched by the POST started here only takes effect on a later call.
     */
    public static String getBaseUrl(Context context) {
        String url = SharepreferenceManager.getString(context, "serverUrl");
        if (url == null || url.equals("")) {
            url = context.getResources().getString(R.string.BASE_URL);
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        if (url == null || url.equals(""))
            url = "http://srm.vendor.example";

        if (urlDomainMap == null)
            urlDomainMap = new HashMap<>();

        // Both entries are reset only when the configured URL changes, so a fetched domain in
        // "SRM" survives repeated calls with the same setting, and a new setting drops it back to
        // the configured value.
        if (!url.equals(urlDomainMap.get("SRM_CONFIG"))) {
            urlDomainMap.put("SRM_CONFIG", url);
            urlDomainMap.put("SRM", url);
        }
        // Only configured URLs containing one of these two markers ask the server for a root
        // domain; any other URL is returned exactly as configured. Appending the endpoint path to
        // url is local and does not touch the cached value.
        if (url.contains("vendor") || url.contains("partner.example")) {
            url += "/v2/m/api/version/getHttpRootDomain";
            Map<String, String> map = new HashMap<>();
            XHelper.getStringByPost(url, new XHelper.XProgressCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // The domain is taken only when the code field equals this literal and
                        // data.domainUrl is non-empty; any other reply leaves "SRM" as it was.
                        if ("0000".equals(jsonObject.optString("code"))) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                            String domainUrl = jsonObject1.optString("domainUrl");
                            if (domainUrl != null && !domainUrl.equals(""))
                                urlDomainMap.put("SRM", domainUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Request failures are ignored, so "SRM" keeps the configured URL.
                @Override
                public void onError(Throwable throwable, boolean b) {

                }
            }, map);
        }

        return urlDomainMap.get("SRM");
    }

    /**
     * No cache and no server lookup: a stored "bossUrl" such as "host/path/" comes back as
     * "host/path", and a null or empty preference gives the fixed fallback.
     */
    public static String getBossBaseUrl(Context context) {
        String url = SharepreferenceManager.getString(context, "bossUrl");
        if (url != null && !url.equals("")) {
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
        } else {
            url = "http://nirvana.boss.corp.partner.example";
        }

        return url;
    }

    /**
     * Follows the same scheme as getBaseUrl with the "AD_CONFIG" and "AD" keys and the ADVERT_URL
     * resource. The domain query goes to the main root from getBaseUrl, which may start its own
     * lookup first, and reads data.pandoraDomainUrl instead of domainUrl.
     */
    public static String getAdvertBaseUrl(Context context) {
        String url = SharepreferenceManager.getString(context, "advertUrl");
        if (url == null || url.equals("")) {
            url = context.getResources().getString(R.string.ADVERT_URL);
        }

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        if (urlDomainMap == null)
            urlDomainMap = new HashMap<>();

        if (!url.equals(urlDomainMap.get("AD_CONFIG"))) {
            urlDomainMap.put("AD_CONFIG", url);
            urlDomainMap.put("AD", url);
        }
        if (url.contains("vendor") || url.contains("partner.example")) {
            String url1 = getBaseUrl(context) + "/v2/m/api/version/getHttpRootDomain";
            Map<String, String> map = new HashMap<>();
            XHelper.getStringByPost(url1, new XHelper.XProgressCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if ("0000".equals(jsonObject.optString("code"))) {
                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                            String pandoraDomainUrl = jsonObject1.optString("pandoraDomainUrl");
                            if (pandoraDomainUrl != null && !pandoraDomainUrl.equals(""))
                                urlDomainMap.put("AD", pandoraDomainUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }
            }, map);
        }

        return urlDomainMap.get("AD");
    }

    /**
     * Prefers the app-specific external files directory and creates it when missing; when the
     * platform returns null for it, usually because external storage is not available, the same
     * path is built by hand under the external storage root. The result always ends with "/".
     */
    public static String getStorePath(Context context) {
        String sPath;
        File sdCardDir = context.getExternalFilesDir(null);
        if (sdCardDir == null) {
            sPath = Environment.getExternalStorageDirectory() + "/Android/data/com.nornetec.android.srm/files/";
        } else {
            if (!sdCardDir.exists())
                sdCardDir.mkdirs();
            sPath = sdCardDir.toString() + "/";
        }
        return sPath;
    }

    /**
     * Returns "" for a null context; otherwise the internal files directory plus "/srm", with no
     * trailing slash and without creating the directory.
     */
    public static String getCachePath(Context context) {
        if (context == null)
            return "";
        return context.getFilesDir().getAbsolutePath() + "/srm";
    }

    /**
     * The cast truncates toward zero: density 1.5 and 15 dip give 22.5, returned as 22.
     */
    public static int dip2px(Context context, int dip) {
        return (int) (context.getResources().getDisplayMetrics().density * dip);
    }

    public static float getTextViewLength(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * True only when an active network exists, is connected and reports the type name "WIFI"
     * exactly.
     */
    public static boolean isWifiState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if ("WIFI".equals(activeNetInfo.getTypeName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the activities that answer a VIEW intent with a bare "geo:" URI, queried through the
     * application context, and drops entries of one package excluded by name. A failing query is
     * caught and yields an empty list.
     */
    public static List<ResolveInfo> getMapApps() {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        List<ResolveInfo> finalApps = new ArrayList<ResolveInfo>();
        try {
            Uri mUri = Uri.parse("geo:");
            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
            intent.addCategory("android.intent.category.DEFAULT");
            mApps = SrmApplication.getContext().getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mApps != null) {
            for (int i = 0; i < mApps.size(); i++) {
                if (!"com.sogou.map.android.maps".equals(mApps.get(i).activityInfo.packageName)) { //!搜狗地图
                    finalApps.add(mApps.get(i));
                }
            }
        }
        return finalApps;
    }

    /**
     * 调起手机内地图应用
     *
     * @param context
     * @param address
     */
    public static void showMapAppsDialog(final Context context, final String address, final String baiduPoint, final String googlePoint, final String sogouPoint) {
        // Each point argument is a comma-separated pair; most launch branches below use element 1
        // as latitude and element 0 as longitude, while one branch keeps the given order.
        final List<ResolveInfo> resolveInfoList = QTools.getMapApps();
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            Toast.makeText(context, "您的手机上没有地图应用，请安装地图应用后重试！",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Stops with a toast only when all three coordinate strings are empty; a single non-empty
        // one is enough to show the dialog.
        if (TextUtils.isEmpty(baiduPoint) && TextUtils.isEmpty(googlePoint) && TextUtils.isEmpty(sogouPoint)) {
            Toast.makeText(context, "地图坐标不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // An app whose own coordinate string is empty is taken off the list, at most one entry per
        // package because of the break. Entries are collected first and removed after both loops,
        // since removing inside a for-each would throw ConcurrentModificationException.
        List<ResolveInfo> delresolveInfoList = new ArrayList<ResolveInfo>();
        if (TextUtils.isEmpty(baiduPoint)) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if ("com.baidu.BaiduMap".equals(resolveInfo.activityInfo.packageName)) {
                    delresolveInfoList.add(resolveInfo);
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(sogouPoint)) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if ("com.sogou.map.android.maps".equals(resolveInfo.activityInfo.packageName)) {
                    delresolveInfoList.add(resolveInfo);
                    break;
                }
            }
        }

        // The adapter and the click listener share this same list, so a clicked position indexes
        // the entry that was shown.
        resolveInfoList.removeAll(delresolveInfoList);
        listView.setAdapter(new MapAppAdapter(context, resolveInfoList));
        builder.setView(listView);
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of the list are ignored and leave the dialog open.
                if (position < resolveInfoList.size()) {
                    ResolveInfo resolveInfo = resolveInfoList.get(position);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    try {
                        if ("com.baidu.BaiduMap".equals(resolveInfo.activityInfo.packageName)) {
                            // A coordinate string with fewer than two comma parts throws
                            // ArrayIndexOutOfBoundsException here, which the catch below swallows
                            // before the dialog is dismissed.
                            String[] points = baiduPoint.split(",");
                            i = Intent
                                    .parseUri(
                                            "intent://map/marker?location="
                                                    + points[1]
                                                    + ","
                                                    + points[0]
                                                    + "&title=门店位置&zoom=20&content="
                                                    + Uri.encode(address)
                                                    + "&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                                            0);
                            i.setClassName(
                                    resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name);
                            context.startActivity(i);
                        } else if ("com.autonavi.minimap".equals(resolveInfo.activityInfo.packageName)) {
                            // This package is fed from googlePoint: element 1 becomes lat and
                            // element 0 becomes lon.
                            String[] points = googlePoint.split(",");
                            Intent gaodeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://viewMap?sourceApplication=示例应用&poiname=" + Uri.encode(address) + "&lat=" + points[1] + "&lon=" + points[0] + "&dev=0"));
                            gaodeIntent.setPackage("com.autonavi.minimap");
                            gaodeIntent.setClassName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name);
                            context.startActivity(gaodeIntent);
                        } else if ("com.sogou.map.android.maps".equals(resolveInfo.activityInfo.packageName)) {
                            // For this package the pair goes into the geo URI in the given order,
                            // without the swap used elsewhere.
                            String[] points = sogouPoint.split(",");
                            Uri uri = Uri
                                    .parse("geo:" + points[0] + "," + points[1] + "?q=" + Uri.encode(address));
                            i.setData(uri);
                            i.setClassName(
                                    resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name);
                            context.startActivity(i);
                        } else if (!TextUtils.isEmpty(googlePoint)) {
                            String[] points = googlePoint.split(",");
                            Uri uri = Uri
                                    .parse("geo:" + points[1] + "," + points[0] + "?q=" + Uri.encode(address));
                            i.setData(uri);
                            i.setClassName(
                                    resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name);
                            context.startActivity(i);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every attempt, including one whose intent failed to build or
                    // start.
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        int code = 0;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getModel() {
        // Brand, manufacturer and model joined with hyphens, for example "brandX-makerY-modelZ".
        return android.os.Build.BRAND + "-" + android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL;
    }

    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Falls back to the literal "unknow" only when the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "unknow";
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Tries the telephony device ID first; a thrown exception (for example a missing permission)
     * or an empty result switches to a time-based value. That value is the current epoch
     * milliseconds in decimal, padded on the right with zeros up to 15 characters, e.g.
     * 1234567890123 becomes "123456789012300", so two calls can return different IDs.
     */
    public static String getDeviceId(Context context) {
        String deviceIdString = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceIdString = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(deviceIdString)) {
            Calendar calendar = Calendar.getInstance();
            deviceIdString = calendar.getTimeInMillis() + "";
            if (deviceIdString.length() > 15) {
                deviceIdString = deviceIdString.substring(0, 14);
            } else if (deviceIdString.length() < 15) {
                int num = 15 - deviceIdString.length();
                for (int i = 0; i < num; i++) {
                    deviceIdString += "0";
                }
            }
        }
        return deviceIdString;
    }

    //获取设备dpi
    public static String getDpi(Context context) {
        // Returns "default" when no window service can be obtained, the densityDpi of the
        // display's real metrics as decimal text on success, and "" when the reflective call
        // fails.
        WindowManager wm;
        try {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null)
                return "default";
        } catch (Exception e) {
            return "default";
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        String result = "default";
        try {
            // Display.getRealMetrics is looked up by reflection, so the call fails softly on
            // platform levels where the method does not exist; the exception is caught below.
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            result = dm.densityDpi + "";
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    //获取设备宽高--像素
    public static String getSize(Context context) {
        // The larger dimension is always reported first whatever the orientation: a portrait 1080
        // by 1920 screen gives "1920*1080". Any failure leaves both at 0 and returns "0*0".
        int SCREEN_WIDTH = 0;
        int SCREEN_HEIGHT = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            if (metrics.widthPixels > metrics.heightPixels) {
                SCREEN_WIDTH = metrics.widthPixels;
                SCREEN_HEIGHT = metrics.heightPixels;
            } else {
                SCREEN_WIDTH = metrics.heightPixels;
                SCREEN_HEIGHT = metrics.widthPixels;
            }
        } catch (Exception e) {

        }
        return SCREEN_WIDTH + "*" + SCREEN_HEIGHT;
    }

    //获取屏幕高度
    public static int getScreenHeight(Context context) {
        // Height in pixels for the current orientation as reported by getMetrics; 0 if anything
        // throws.
        int SCREEN_HEIGHT = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            SCREEN_HEIGHT = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SCREEN_HEIGHT;
    }

    //获取屏幕宽度
    public static int getScreenWidth(Context context) {
        // Width in pixels for the current orientation as reported by getMetrics; 0 if anything
        // throws.
        int SCREEN_WIDTH = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            SCREEN_WIDTH = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SCREEN_WIDTH;
    }

    /**
     * 关于网络检查
     */
    public static boolean isNetworkConnected(Context context) {
        // Unlike isWifiState this accepts any network type and uses isAvailable instead of
        // isConnected; a null context or any exception gives false.
        boolean hadNetwork = false;
        try {
            if (context != null) {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    hadNetwork = activeNetworkInfo.isAvailable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hadNetwork;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. Return values of delete are ignored, and a path that is neither a file
     * nor a directory, such as one that does not exist, is left untouched.
     */
    public static void deleteFile(File rootFile) {
        if (rootFile == null) {
            return;
        }

        if (rootFile.isFile()) {
            rootFile.delete();
        } else if (rootFile.isDirectory()) {
            File[] files = rootFile.listFiles();
            // A null listing, as from an I/O error, is handled like an empty directory and only
            // the directory itself is deleted.
            if (files == null || files.length == 0) {
                rootFile.delete();
                return;
            }

            for (File file : files) {
                deleteFile(file);
            }
            rootFile.delete();
        }
    }

    /**
     * Logged-in users go to the page named by the "tab_config" preference, and nothing opens at
     * all when that preference is empty; otherwise the login page opens. The paths are relative
     * and get the getBaseUrl prefix in openWebView.
     */
    public static void openBoot(Activity context) {
        boolean isLogin = SharepreferenceManager.getBoolean(context, "is_logined");
        if (isLogin) {
            String config = SharepreferenceManager.getString(context, "tab_config");
            if (!TextUtils.isEmpty(config))
                openWebView(context, "/srm_hy/html/" + config + ".html");
        } else {
            openWebView(context, "/srm_hy/html/login.html");
        }
    }

    /**
     * Same choice as the overload above, with every params entry forwarded as an intent extra.
     */
    public static void openBoot(Activity context,Map<String,String> params) {
        boolean isLogin = SharepreferenceManager.getBoolean(context, "is_logined");
        if (isLogin) {
            String config = SharepreferenceManager.getString(context, "tab_config");
            if (!TextUtils.isEmpty(config))
                openWebView(context, "/srm_hy/html/" + config + ".html",params);
        } else {
            openWebView(context, "/srm_hy/html/login.html",params);
        }
    }
    /**
     * Works from any Context, using the flag-taking openWebView overloads, which neither suppress
     * the transition animation nor call ActivityManager.cleanOther.
     */
    public static void openBoot(Context context,Map<String,String> params,int intentFlag) {
        boolean isLogin = SharepreferenceManager.getBoolean(context, "is_logined");
        if (isLogin) {
            String config = SharepreferenceManager.getString(context, "tab_config");
            if (!TextUtils.isEmpty(config))
                openWebView(context, "/srm_hy/html/" + config + ".html",params,intentFlag);
        } else {
            openWebView(context, "/srm_hy/html/login.html",params,intentFlag);
        }
    }

    /**
     * Starts WebActivity with the full page URL, turns off the transition animation, then calls
     * ActivityManager.cleanOther with this activity.
     */
    public static void openWebView(Activity context, String url) {
        Intent mainIntent = new Intent(context, WebActivity.class);
        mainIntent.putExtra("url", QTools.getBaseUrl(context) + url);
        context.startActivity(mainIntent);
        context.overridePendingTransition(0, 0);
        ActivityManager.cleanOther(context);
    }

    /**
     * Extras are put after "url", so a params entry keyed "url" replaces the built page address.
     */
    public static void openWebView(Activity context, String url, Map<String, String> param) {
        Intent mainIntent = new Intent(context, WebActivity.class);
        mainIntent.putExtra("url", QTools.getBaseUrl(context) + url);
        if (param != null && param.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = param.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                mainIntent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(mainIntent);
        context.overridePendingTransition(0, 0);
        ActivityManager.cleanOther(context);
    }
    /**
     * A flag of 0 adds nothing; when context is not an Activity, Android requires
     * FLAG_ACTIVITY_NEW_TASK among the flags for startActivity to succeed.
     */
    public static void openWebView(Context context, String url,int intentFlag) {
        Intent mainIntent = new Intent(context, WebActivity.class);
        if (intentFlag!=0)
            mainIntent.addFlags(intentFlag);
        mainIntent.putExtra("url", QTools.getBaseUrl(context) + url);
        context.startActivity(mainIntent);
    }
    /**
     * Combines the flag handling of the overload above with the same params-to-extras copy, in
     * which a "url" key again overrides the page address.
     */
    public static void openWebView(Context context, String url, Map<String, String> param,int intentFlag) {
        Intent mainIntent = new Intent(context, WebActivity.class);
        if (intentFlag!=0)
            mainIntent.addFlags(intentFlag);
        mainIntent.putExtra("url", QTools.getBaseUrl(context) + url);
        if (param != null && param.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = param.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                mainIntent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(mainIntent);
    }

    /**
     * On KitKat and later the script runs through evaluateJavascript with the shared HyBird
     * callback; earlier versions pass it to load as a URL. The return value is whatever that
     * shared callback reports when getResult is called right after starting the script.
     */
    public static String invokeJavaScript(XWalkView webView, String javaScript) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.evaluateJavascript(javaScript, HyBird.mJavascriptCallback);
        else {
            webView.load(javaScript, null);
        }
        return HyBird.mJavascriptCallback.getResult();
    }

    /**
     * True only when sourceVersion is strictly newer: parts are compared as integers left to right
     * and the first difference decides, so "1.2.10" vs "1.2.9" is true. On a tie over the shared
     * length, only an extra non-zero part of the source counts: "1.2.1" vs "1.2" is true, "1.2.0"
     * vs "1.2" and equal versions are false. Null or non-numeric parts end in false.
     */
    public static boolean compareVersion(String sourceVersion, String desVersion) {
        boolean flag = false;
        try {
            String[] sourceVersions = sourceVersion.split("\\.");
            String[] desVersions = desVersion.split("\\.");
            int length = Math.min(sourceVersions.length, desVersions.length);
            for (int i = 0; i < length; i++) {
                if (Integer.parseInt(sourceVersions[i]) < Integer.parseInt(desVersions[i])) {
                    return false;
                }
                if (Integer.parseInt(sourceVersions[i]) > Integer.parseInt(desVersions[i])) {
                    return true;
                }

            }
            for (int i = length; i < sourceVersions.length; i++) {
                if (Integer.parseInt(sourceVersions[i]) > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            return flag;
        }

        return flag;
    }

    //获取本地模块版本
    public static String getLocalModuleVersin(Context context) {
        // Removes every "v" from the moduleVersion resource, so "v2.3.1" becomes "2.3.1"; a lookup
        // failure keeps "1.0.0".
        String moduleVersion = "1.0.0";
        try {
            moduleVersion = context.getResources().getString(R.string.moduleVersion).replace("v", "");
        } catch (Exception e) {

        }
        return moduleVersion;
    }

    //获取模块版本
    public static String getModuleVersion() {
        // Reads moduleVersion from the version record stored under Constant.VERSION_INFO; if the
        // lookup throws or returns null, the resulting exception is caught and "1.0.0" is kept.
        String moduleVersion = "1.0.0";
        try {
            VersionDataResult versionDataResult = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class);
            moduleVersion = versionDataResult.moduleVersion;
        } catch (Exception e) {
        }
        return moduleVersion;
    }

    /**
     * Has no fallback or exception handling, unlike getModuleVersion.
     */
    public static VersionDataResult getVersionDataResult() {
        return (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class);
    }

    /**
     * A release build is one whose environment string resource is exactly "0".
     */
    public static boolean isRelease() {
        return "0".equals(SrmApplication.getContext().getString(R.string.environment));
    }
}
