/*
 * Exposes native actions to JavaScript running in a Crosswalk web view. Each annotated method
 * takes a JSON option string and a callback id, logs the call through DebugUtil, and acts on the
 * activity it was built with. Login state lives in SharedPreferences under "userInfo",
 * "jpush_alias_key" and "is_logined": login sets these keys and logout clears them, keeping
 * JPush's push switch and alias in step. Navigation goes through openWebView and closeWebView,
 * which start WebActivity or document viewers and trim the ActivityManager stack. Most methods
 * catch every exception and only print it, so a malformed option ends the call quietly without
 * reaching the page.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.BuglyHelper;
import com.nornetec.android.srm.utils.DebugUtil;
import com.nornetec.android.srm.utils.JavascriptCallback;
import com.nornetec.android.srm.utils.JpushUtils;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;

import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class HyBird {
    private Activity mActivity;
    /**
     * Static, so every HyBird instance shares one callback; onJsResult feeds results from the page
     * into it.
     */
    public static JavascriptCallback mJavascriptCallback = new JavascriptCallback();

    public HyBird(Activity activity) {
        mActivity = activity;
    }

    /**
     * 登录
     */
    @JavascriptInterface
    public void login(String option, String callbackId) {
        try {
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "login", SrmApplication.DEBUG_INTERACTIVE_DATA);
            // The raw option text is saved before parsing, so it is stored even when later keys
            // are missing and the rest of the method is skipped.
            SharepreferenceManager.setString(mActivity, "userInfo", option);
            JSONObject jsonObject = new JSONObject(option);
            // getString throws when the key is absent, which aborts the method before is_logined
            // is set.
            String jpushKey = jsonObject.getString("jpushKey");

            if (!TextUtils.isEmpty(jpushKey)) {
                // Dashes become underscores before the key is used as the push alias, so
                // "ab-12-cd" is stored and registered as "ab_12_cd".
                jpushKey = jpushKey.replace("-", "_");
                SharepreferenceManager.setString(mActivity, "jpush_alias_key", jpushKey);
                JpushUtils.getInstance(mActivity).setAlias(jpushKey);
            }

            SharepreferenceManager.setBoolean(mActivity, "is_logined", true);

            // All five keys are required here. A missing one throws after is_logined has already
            // been set to true, and only the crash-report user data is skipped.
            BuglyHelper.ReportParams params = new BuglyHelper.ReportParams(jsonObject.getString("userId"),
                    jsonObject.getString("userName"), jsonObject.getString("loginNo"),
                    jsonObject.getString("nickName"), jsonObject.getString("displayName"));
            BuglyHelper.initReportParams(mActivity, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void logout(String option, String callbackId) {
        // Unlike login, this has no try block and never parses option. It turns push off and
        // blanks the three login keys, leaving the stored "open_jpush" value untouched.
        DebugUtil.appendText(mActivity.getString(R.string.js_android) + "login out", SrmApplication.DEBUG_INTERACTIVE_DATA);
        JpushUtils.getInstance(mActivity).setCanPush(false);
        SharepreferenceManager.setString(mActivity, "userInfo", "");
        SharepreferenceManager.setString(mActivity, "jpush_alias_key", "");
        SharepreferenceManager.setBoolean(mActivity, "is_logined", false);
    }

    /**
     * 设置通知
     */
    @JavascriptInterface
    public void setNotificationSetting(String option, String callbackId) {
        try {
            String value = new JSONObject(option).getString("value");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "接收通知 " + value, SrmApplication.DEBUG_INTERACTIVE_DATA);
            //如果为yes推送isCanPush为true，否则为false
            if ("yes".equals(value)) {
                JpushUtils.getInstance(mActivity).setCanPush(true);
            } else {
                JpushUtils.getInstance(mActivity).setCanPush(false);
            }
            // The raw value is saved as given. The match above is exact, so "YES" or an empty
            // string turns push off.
            SharepreferenceManager.setString(mActivity, "open_jpush", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 声音提示
     */
    @JavascriptInterface
    public void beep(String option, String callbackId) {
        try {
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "声音提示", SrmApplication.DEBUG_INTERACTIVE_DATA);
            // "pattern" is read as a repeat count, not a duration: "3" calls play() three times
            // back to back on the same Ringtone. A non-numeric value throws NumberFormatException,
            // which the catch below absorbs.
            String patternStr = new JSONObject(option).getString("pattern");
            if (!TextUtils.isEmpty(patternStr)) {
                long pattern = Long.valueOf(patternStr);
                //调用手机的系统默认通知声音
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(mActivity, uri);
                for (long i = 0; i < pattern; i++) {
                    ringtone.play();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统震动
     */
    @JavascriptInterface
    public void vibrate(String option, String callbackId) {
        try {
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "震动", SrmApplication.DEBUG_INTERACTIVE_DATA);
            String patternStr = new JSONObject(option).getString("pattern");
            if (!TextUtils.isEmpty(patternStr)) {
                // Here "pattern" is a vibration length in milliseconds; "0" is replaced with 500,
                // so the device still vibrates for half a second.
                long pattern = Long.valueOf(patternStr);
                if (pattern == 0) {
                    pattern = 500;
                }
                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到新的WebView
     */
    @JavascriptInterface
    public void openWebView(String option, String callbackId) {
        try {
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "open WebView", SrmApplication.DEBUG_INTERACTIVE_DATA);
            JSONObject jsonObject = new JSONObject(option);
            String url = jsonObject.getString("url");

            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "url " + url, SrmApplication.DEBUG_INTERACTIVE_DATA);
            String statusBarColor = "";
            String showNaviBar = "";
            String naviBarTitle = "";

            // Optional keys are detected by searching the raw option text; each stays an empty
            // string when its name does not appear.
            if (option.contains("statusBarColor")) {
                statusBarColor = jsonObject.getString("statusBarColor");
                DebugUtil.appendText(mActivity.getString(R.string.js_android) + "statusBarColor " + statusBarColor, SrmApplication.DEBUG_INTERACTIVE_DATA);
            }
            if (option.contains("showNaviBar")) {
                showNaviBar = jsonObject.getString("showNaviBar");
                DebugUtil.appendText(mActivity.getString(R.string.js_android) + "showNaviBar " + showNaviBar, SrmApplication.DEBUG_INTERACTIVE_DATA);
            }
            if (option.contains("naviBarTitle")) {
                naviBarTitle = jsonObject.getString("naviBarTitle");
                DebugUtil.appendText(mActivity.getString(R.string.js_android) + "naviBarTitle " + naviBarTitle, SrmApplication.DEBUG_INTERACTIVE_DATA);
            }

            Intent intent;
            if (url.startsWith("other:")) {
                url = url.substring(url.indexOf(":") + 1);
                //打开其他网页
                if (url.toLowerCase().endsWith("xlsx") || url.toLowerCase().endsWith("xls")) {
                    intent = new Intent(mActivity, ReadExcelActivity.class);
                } else if (url.toLowerCase().endsWith("doc") || url.toLowerCase().endsWith("docx")) {
                    intent = new Intent(mActivity, ReadWordActivity.class);
                } else {
                    intent = new Intent(mActivity, WebActivity.class);
                }
                intent.putExtra("url", url);
                intent.putExtra("showNaviBar", showNaviBar);
                intent.putExtra("naviBarTitle", naviBarTitle);
                mActivity.startActivity(intent);
                //取消窗口动画
                mActivity.overridePendingTransition(0, 0);
                return;
            }

            // Paths without the prefix are relative; QTools.getBaseUrl is prepended to them below.
            intent = new Intent(mActivity, WebActivity.class);
            if (url.endsWith("login.html")) {
                // If the newest cached activity is a WebActivity already showing a login.html
                // page, nothing is opened, so repeated calls cannot stack login pages. Otherwise
                // the new page starts with isCanBack set to false.
                if (ActivityManager.getCacheActivity().size() > 0) {
                    Activity activity = ActivityManager.getCacheActivity().get(ActivityManager.getCacheActivity().size() - 1);
                    if (activity != null) {
                        if (activity instanceof WebActivity) {
                            if (((WebActivity) activity).getUrl().endsWith("login.html")) {
                                return;
                            }
                        }
                    }
                }
                intent.putExtra("isCanBack", false);
            }
            intent.putExtra("url", QTools.getBaseUrl(mActivity) + url);
            intent.putExtra("statusBarColor", statusBarColor);
            intent.putExtra("showNaviBar", showNaviBar);
            intent.putExtra("naviBarTitle", naviBarTitle);
            mActivity.startActivity(intent);
            //取消窗口动画
            mActivity.overridePendingTransition(0, 0);

            //关闭其他Activity
            ActivityManager.cleanOther(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭当前WebView
     */
    @JavascriptInterface
    public void closeWebView(String option, String callbackId) {
        try {
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "close WebView", SrmApplication.DEBUG_INTERACTIVE_DATA);
            // backToRoot is required; without it the exception skips the reset, but the finish
            // call after the catch still runs.
            String backToRoot = new JSONObject(option).getString("backToRoot");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "backRoot " + backToRoot, SrmApplication.DEBUG_INTERACTIVE_DATA);
            if ("yes".equals(backToRoot)) {
                ActivityManager.cleanOther(mActivity);
                QTools.openBoot(mActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the current activity closes on every call, including after
        // openBoot when backToRoot is "yes".
        mActivity.finish();
    }

    /**
     * 发送短信
     */
    @JavascriptInterface
    public void sendSNS(String option, String callbackId) {
        try {
            String phoneNumber = new JSONObject(option).getString("phoneNumber");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "发短信 " + phoneNumber, SrmApplication.DEBUG_INTERACTIVE_DATA);
            if (!TextUtils.isEmpty(phoneNumber)) {
                // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to the number;
                // an empty number does nothing.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转地图
     */
    @JavascriptInterface
    public void jumpMapApp(String option, String callbackId) {
        try {
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "跳转地图应用", SrmApplication.DEBUG_INTERACTIVE_DATA);
            JSONObject jsonObject = new JSONObject(option);
            // All four keys must be present, or getString throws and no dialog appears.
            String address = jsonObject.getString("address");
            String baiduPoint = jsonObject.getString("baiduPoint");
            String googlePoint = jsonObject.getString("googlePoint");
            String sogouPoint = jsonObject.getString("sogouPoint");
            QTools.showMapAppsDialog(mActivity, address, baiduPoint, googlePoint, sogouPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前坐标
     */
    @JavascriptInterface
    public String getCurrentPosition(String option, String callbackId) {
        // The only method that returns a value to the page, and it does so synchronously. It has
        // no try block, so a failure in the location helper is not caught here.
        DebugUtil.appendText(mActivity.getString(R.string.js_android) + "获取当前坐标", SrmApplication.DEBUG_INTERACTIVE_DATA);
        return SrmApplication.getmLocationHelper().getCurrentPosition();
    }

    /**
     * JS返回结果时处理
     */
    @JavascriptInterface
    public void onJsResult(String option, String callbackId) {
        try {
            String result = new JSONObject(option).getString("result");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "JS返回 " + result, SrmApplication.DEBUG_INTERACTIVE_DATA);
            // Hands the page's result string to the shared static callback.
            mJavascriptCallback.onReceiveValue(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印Log
     */
    @JavascriptInterface
    public void printLogs(String option, String callbackId) {
        try {
            String logs = new JSONObject(option).getString("logs");
            // Page logs go to the console-log channel without the bridge prefix, apart from the
            // interaction trace the other methods write.
            DebugUtil.appendText(logs, SrmApplication.DEBUG_CONSOLE_LOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打电话
     */
    @JavascriptInterface
    public void makePhoneCall(String option, String callbackId) {
        try {
            String phoneNumber = new JSONObject(option).getString("phoneNumber");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "打电话 " + phoneNumber, SrmApplication.DEBUG_INTERACTIVE_DATA);
            if (!TextUtils.isEmpty(phoneNumber)) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
