/*
 * Exposes native operations to the page shown in a WebActivity: each method marked
 * @JavascriptInterface takes a JSON string from the page and a callback name, does its work
 * through the held activity or a helper, and when it replies, hands a serialised result to
 * mActivity.invokeJavascript under that callback name. Parse and runtime failures are caught and
 * printed, so a failing call usually sends no reply; pasteboard and getModuleInfo reply even then.
 * Most calls also append a debug line. updateModule copies and unzips a stored H5 package through
 * upDateLocalModule, then relaunches the app's entry activity.
 */
package com.nornetec.android.srm;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lanvonix.ablivedetectkit.AbLiveDetectManager;
import com.lanvonix.ablivedetectkit.callback.AbLiveResultLandlordListener;
import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;
import com.google.gson.Gson;
import com.nornetec.android.srm.model.DeviceInfo;
import com.nornetec.android.srm.model.DeviceInfoResponse;
import com.nornetec.android.srm.model.EncryptInfo;
import com.nornetec.android.srm.model.ModuleInfoResult;
import com.nornetec.android.srm.model.NetworkInfoResult;
import com.nornetec.android.srm.model.NotificationSettingResult;
import com.nornetec.android.srm.model.PasteboardResult;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.AESEncryptUtil;
import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.CompressFile;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.DebugUtil;
import com.nornetec.android.srm.utils.JavascriptCallback;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.nornetec.android.srm.utils.VerifyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class HyBirdForActivity extends HyBird{

    /**
     * Same object given to the superclass, kept here as a WebActivity so its own methods (reload,
     * startCamera, invokeJavascript and so on) can be called.
     */
    private WebActivity mActivity;

    /**
     * Static, so one callback holder is shared by every bridge instance and every activity.
     */
    public static JavascriptCallback mJavascriptCallback  = new JavascriptCallback();
    /**
     * Class-wide stack of web activities; the reference is fixed by final, but its contents can
     * change.
     */
    public  final static Stack<WebActivity> mActivityStack = new Stack();

    public HyBirdForActivity(WebActivity context) {
        super(context);
        this.mActivity = context;
    }

    /**
     * Ignores both arguments and sends no reply; refresh below does exactly the same.
     */
    @JavascriptInterface
    public void reload(String data, String callback) {
        DebugUtil.appendText(mActivity.getString(R.string.js_android) + "reload", SrmApplication.DEBUG_INTERACTIVE_DATA);
        mActivity.reload();
    }

    /**
     * Expects data like {"url":"page.html"}; a missing "url" key makes getString throw, the
     * exception is caught and nothing is loaded.
     */
    @JavascriptInterface
    public void loadUrl(String data, String callback) {
        try {
            JSONObject object = new JSONObject(data);
            String url = object.getString("url");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "loadUrl " + url, SrmApplication.DEBUG_INTERACTIVE_DATA);
            mActivity.loadUrl(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data argument is ignored; only the callback name is handed on, so any reply comes later
     * from the activity, not from this method.
     */
    @JavascriptInterface
    public void openCamera(String data, String callback) {
        DebugUtil.appendText(mActivity.getString(R.string.js_android) + "启动相机", SrmApplication.DEBUG_INTERACTIVE_DATA);
        mActivity.startCamera(callback);
    }

    @JavascriptInterface
    public void chooseImage(String data, String callback) {
        DebugUtil.appendText(mActivity.getString(R.string.js_android) + "选择图片", SrmApplication.DEBUG_INTERACTIVE_DATA);
        mActivity.choosePicture(callback);
    }

    /**
     * Requires a "pageType" string in data; if it is absent nothing is started.
     */
    @JavascriptInterface
    public void scanIDCard(String data, String callback) {
        try {
            JSONObject object = new JSONObject(data);
            String type = object.getString("pageType");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "打开身份证扫描接口 " + type, SrmApplication.DEBUG_INTERACTIVE_DATA);
            mActivity.scanIDCard(type,callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the device description field by field from QTools, serialises it with Gson and sends
     * it back in one reply.
     */
    @JavascriptInterface
    public void getDeviceInfo(String data, String callback) {
        try {
            DeviceInfoResponse info = new DeviceInfoResponse();
            info.responseData = new DeviceInfo();
            info.responseData.deviceId = QTools.getDeviceId(mActivity);
            info.responseData.appVersion = QTools.getAppVersion(mActivity);
            info.responseData.moduleVersion = QTools.getModuleVersion();
            info.responseData.osVersion = QTools.getOSVersion();
            info.responseData.model = QTools.getModel();
            info.responseData.size = QTools.getSize(mActivity);
            info.responseData.dpi = QTools.getDpi(mActivity);

            String str = new Gson().toJson(info);
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "获取设备信息 " + str, SrmApplication.DEBUG_INTERACTIVE_DATA);
            mActivity.invokeJavascript(callback, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getUserInfo(String data, String callback) {
        try {
            // The stored text is inserted into the reply unparsed and unescaped, so it must
            // already be valid JSON; a stored {"name":"a"} yields {"responseData":{"name":"a"}}.
            String userinfo = SharepreferenceManager.getString(mActivity, "userInfo");
            String str = "{\"responseData\":" + userinfo + "}";
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "获取用户信息 " + str, SrmApplication.DEBUG_INTERACTIVE_DATA);
            mActivity.invokeJavascript(callback, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getNotificationSetting(String data, String callback) {
        try {
            // Falls back to "yes" when the setting has never been stored, so notifications count
            // as enabled by default.
            String info = SharepreferenceManager.getString(mActivity, "open_jpush", "yes");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "是否接收通知 " + info, SrmApplication.DEBUG_INTERACTIVE_DATA);
            NotificationSettingResult setting = new NotificationSettingResult();
            setting.responseData = new NotificationSettingResult.NotificationSetting();
            setting.responseData.setting = info;
            mActivity.invokeJavascript(callback, new Gson().toJson(setting));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports "notReachable" when there is no active network or it is not connected, and otherwise
     * the platform's type name, such as "WIFI" or "MOBILE".
     */
    @JavascriptInterface
    public void getNetType(String data, String callback) {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            String result = "";
            if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
                result = "notReachable";
            } else {
                result = mNetworkInfo.getTypeName();
            }

            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "获取网络状态 " + result, SrmApplication.DEBUG_INTERACTIVE_DATA);
            NetworkInfoResult info = new NetworkInfoResult();
            info.responseData = new NetworkInfoResult.NetworkInfo();
            info.responseData.networkType = result;
            mActivity.invokeJavascript(callback, new Gson().toJson(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void encrypt(String data, String callback) {
        try {
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "加密", SrmApplication.DEBUG_INTERACTIVE_DATA);
            JSONObject object = new JSONObject(data);
            String content = object.getString("value");
            // An empty value returns early without calling the callback, so the page gets no reply
            // for it.
            if (TextUtils.isEmpty(content)) {
                return;
            }

            EncryptInfo info = new EncryptInfo();
            info.responseData = new EncryptInfo.Encrypt();
            info.responseData.encryptString = AESEncryptUtil.encryptThreeDESECB(mActivity, content);
            mActivity.invokeJavascript(callback, new Gson().toJson(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result object is built before the try so that a reply is always sent, carrying "success"
     * or "fail".
     */
    @JavascriptInterface
    public void pasteboard(String data, String callback) {
        PasteboardResult result = new PasteboardResult();
        result.responseData = new PasteboardResult.PasteboardInfo();
        try {
            JSONObject object = new JSONObject(data);
            String content = object.getString("value");
            ClipboardManager mClipboardManager = (ClipboardManager) mActivity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            mClipboardManager.setText(content);
            result.responseData.result = "success";
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "调用粘贴板 成功", SrmApplication.DEBUG_INTERACTIVE_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            result.responseData.result = "fail";
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "调用粘贴板 失败", SrmApplication.DEBUG_INTERACTIVE_DATA);
        }
        mActivity.invokeJavascript(callback, new Gson().toJson(result));
    }

    /**
     * All eight keys must be present, or getString throws and no update prompt appears.
     */
    @JavascriptInterface
    public void update(String data, String callback) {
        try {
            JSONObject object = new JSONObject(data);
            VersionDataResult dataResult = new VersionDataResult();
            String type = object.getString("updateType");
            // updateType arrives as a string and is parsed, so "2" becomes 2; a non-numeric value
            // throws NumberFormatException, which the catch swallows.
            dataResult.updateType = Integer.parseInt(type);
            String moduleVersion = object.getString("moduleVersion");
            dataResult.moduleVersion = moduleVersion;
            String updateTitle = object.getString("updateTitle");
            dataResult.updateTitle = updateTitle;
            String updateContent = object.getString("updateContent");
            dataResult.updateContent = updateContent;
            String url = object.getString("url");
            dataResult.url = url;
            dataResult.updateSpecialTip = object.getString("updateSpecialTip");
            dataResult.updateSpecialColor = object.getString("updateSpecialColor");

            UpdateHelper.getUpdateMode(dataResult, mActivity, mActivity.listener, true);

            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "升级提示 url " + url, SrmApplication.DEBUG_INTERACTIVE_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void refresh(String data, String callback) {
        DebugUtil.appendText(mActivity.getString(R.string.js_android) + "刷新", SrmApplication.DEBUG_INTERACTIVE_DATA);
        mActivity.reload();
    }


    @JavascriptInterface
    public void goBack(String data, String callback) {
        DebugUtil.appendText(mActivity.getString(R.string.js_android) + "调用JS返回结果", SrmApplication.DEBUG_INTERACTIVE_DATA);
        // Navigation is posted to the UI thread, where view work must run, instead of running on
        // the thread that delivered the bridge call.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mActivity.goBack();
            }
        });
    }

    /**
     * Always replies, since the invoke sits outside the try; on failure the page gets whatever
     * fields were already filled.
     */
    @JavascriptInterface
    public void getModuleInfo(String data, String callback) {
        ModuleInfoResult info = new ModuleInfoResult();
        info.responseData = new ModuleInfoResult.ModuleInfo();

        try {
            String newmoduleFlag = DataStore.getString(Constant.NEW_MODULE_FLAG);
            // Only the exact string "1" counts as a pending package; null, "0" or anything else
            // reports "no".
            if ("1".equals(newmoduleFlag)) {
                info.responseData.hasModule = "yes";
                DebugUtil.appendText(mActivity.getString(R.string.js_android) + "有新的更新包", SrmApplication.DEBUG_INTERACTIVE_DATA);
            } else {
                info.responseData.hasModule = "no";
                DebugUtil.appendText(mActivity.getString(R.string.js_android) + "无新更新包", SrmApplication.DEBUG_INTERACTIVE_DATA);
            }

            VersionDataResult data_ = (VersionDataResult) DataStore.getData(
                    Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class);
            // Version fields are copied only when stored version info exists; otherwise they stay
            // at their defaults in the reply.
            if (data_ != null) {
                info.responseData.moduleVersion = data_.moduleVersion;
                info.responseData.updateContent = data_.updateContent;
                info.responseData.updateTitle = data_.updateTitle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mActivity.invokeJavascript(callback, new Gson().toJson(info));
    }

    @JavascriptInterface
    public void updateModule(String data, String callback) {
        DebugUtil.appendText(mActivity.getString(R.string.js_android) + "更新资源包", SrmApplication.DEBUG_INTERACTIVE_DATA);
        // The whole update runs on the UI thread; if upDateLocalModule fails, it returns and the
        // current screens are left as they are.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!upDateLocalModule()) {
                    return;
                }
                ActivityManager.clean();

                // After ActivityManager.clean, the app's own launch intent with
                // FLAG_ACTIVITY_CLEAR_TOP starts the entry screen again, which picks up the
                // unzipped files.
                Intent intent = mActivity.getApplication().getPackageManager().getLaunchIntentForPackage(mActivity.getApplication().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Copies hy.zip from the store path into the cache path, unzips it there and then records
     * version data; returns true only if every step finishes, and false if any throws, for example
     * FileNotFoundException when no package has been stored.
     */
    public boolean upDateLocalModule() {
        DebugUtil.appendText(mActivity.getString(R.string.js_android) + "升级数据（将H5包解压到指定文件）", SrmApplication.DEBUG_INTERACTIVE_DATA);
        //更新资源包，将h5解压到指定文件，更新版本数据
        String path = QTools.getStorePath(mActivity) + "/hy.zip";
        File resource = new File(path);
        File dir = new File(QTools.getCachePath(mActivity) + "/hy.zip");
        try {
            try (InputStream is = new FileInputStream(resource);
                 OutputStream os = new FileOutputStream(dir)) {
                byte[] buffer = new byte[2048];
                int len = 0;
                // read returns -1 at end of file, ending the loop, and only len bytes are written
                // each time, so a 5000-byte file goes out as 2048, 2048 and 904 bytes.
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.close();
                is.close();
            }
            CompressFile.unzip(dir.getPath(), QTools.getCachePath(mActivity) + "/");

            VersionDataResult data_ = (VersionDataResult) DataStore.getData(
                    Constant.NEW_MODULE_VERSION_INFO, VersionDataResult.class);
            // With pending version info, it is stamped with the installed app's versionName and
            // saved as the current VERSION_INFO; without it, the new-module flag is reset to "0"
            // so getModuleInfo reports "no".
            if (data_ != null) {
                PackageManager manager = mActivity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
                data_.appVersion = "" +info.versionName;
                DataStore.saveData(Constant.VERSION_INFO, data_);
            } else {
                DataStore.saveString(Constant.NEW_MODULE_FLAG, "0");
            }

            return  true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds {"responseData":{"isRelease":true}} (or false) by hand with JSONObject instead of a
     * Gson model.
     */
    @JavascriptInterface
    public void getEnvironment(String data, String callback) {
        try {
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "getEnvironmentIsRelease " + QTools.isRelease(), SrmApplication.DEBUG_INTERACTIVE_DATA);
            JSONObject object = new JSONObject();
            JSONObject object2 = new JSONObject();
            object2.put("isRelease", QTools.isRelease());
            object.put("responseData", object2);
            mActivity.invokeJavascript(callback, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void loadFail(String data, String callback) {
        // isLive is set before startActivity because the new activity's onCreate runs later; a
        // second failure report in that gap is therefore blocked, and only one retry screen opens.
        // No reply is sent.
        if (!LoadingOrRetryActivity.isLive) {
            LoadingOrRetryActivity.isLive = true;
            mActivity.startActivity(new Intent(mActivity, LoadingOrRetryActivity.class));
            mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    @JavascriptInterface
    public void initArouseSessionViewIM(String data, String callback) {
        try {
            JSONObject object = new JSONObject(data);
            String userId = object.getString("userId");
            // The envType value is thrown away, but getString still requires the key, so a request
            // without it throws and IM is not initialised.
            object.getString("envType");
            String vendorRefId = object.getString("vendorRefId");
            String bticket = object.getString("bticket");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "初始化IM+接口 " + userId, SrmApplication.DEBUG_INTERACTIVE_DATA);
            mActivity.initIMPlus(userId, vendorRefId,bticket, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gainUnreadMessageNoIM(String data, String callback) {
        try {
            JSONObject object = new JSONObject(data);
            String userId = object.getString("userId");
            object.getString("envType");
            String bticket = object.getString("bticket");
            DebugUtil.appendText(mActivity.getString(R.string.js_android) + "未读消息数量接口 " + userId, SrmApplication.DEBUG_INTERACTIVE_DATA);
            // The count is fetched synchronously from the activity and returned as
            // {"responseData":{"msgNo":n}}.
            long unReadMsgNum = mActivity.queryUnReadMsgNum(userId, bticket);

            JSONObject object1 = new JSONObject();
            JSONObject object2 = new JSONObject();
            object2.put("msgNo", unReadMsgNum);
            object1.put("responseData", object2);
            mActivity.invokeJavascript(callback, object1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both arguments are ignored and no reply is sent.
     */
    @JavascriptInterface
    public void destoryIMPlus(String data, String callback) {
        mActivity.destoryIMPlus();
    }

    /**
     * Needs token, hotelManagerId, hotelManagerName, foreignBizId and envType in data; the
     * callback argument is never used.
     */
    @JavascriptInterface
    public void beginAutonymLanvonix(String data, String callback) {
        VerifyHelper autonymWebHelper = new VerifyHelper(mActivity);
        try {
            JSONObject object = new JSONObject(data);
            String token = object.getString("token");
            String id = object.getString("hotelManagerId");
            String name = object.getString("hotelManagerName");
            String businessId = object.getString("foreignBizId");
            object.getString("envType");
            // The detection page opens only when VerifyHelper reports the needed permissions;
            // otherwise the call ends quietly with no result.
            if (autonymWebHelper.isGranterPermissionForApp()) {
                // Results go to the activity, not the page: success calls
                // authenticationSuccessLanvonix, an error passes its message to
                // authenticationFailLanvonix, and cancel does nothing.
                AbLiveDetectManager.openLandlordDetectPage(mActivity, "人脸核验", Constant.LANVONIX_APP_ID, token, id, name, businessId, new AbLiveResultLandlordListener() {
                    @Override
                    public void onSuccess(String requestBizNo) {
                        mActivity.authenticationSuccessLanvonix();
                    }

                    @Override
                    public void onError(AbLiveDetectApiException failResult) {
                        mActivity.authenticationFailLanvonix(failResult.getEmsg());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
