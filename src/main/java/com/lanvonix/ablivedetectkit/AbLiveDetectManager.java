/*
 * Static entry points that check caller input, store result listeners on the shared
 * AbLiveDetectSDKInitializer singleton, and then either launch a detection activity or pass
 * captured images on for verification. Each open method checks its arguments in a fixed order,
 * reports the first failure to the listener as an AbLiveDetectApiException, and returns without
 * starting anything. A launch happens only when the target activity is not already in the
 * foreground, and the listener is stored on the singleton just before the start. openLivenessPage
 * adds two asynchronous steps: a token check, then license retrieval on a worker thread before
 * LivenessActivityForLandlord is started.
 */
package com.lanvonix.ablivedetectkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvonix.ablivedetectkit.callback.AbLiveCheckTokenListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveDetectInitializerListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveResultLandlordListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveResultListener;
import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;
import com.lanvonix.ablivedetectkit.util.ABLog;
import com.lanvonix.ablivedetectkit.util.ConUtil;
import com.lanvonix.ablivedetectkit.util.Utils;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;

import java.io.Serializable;
import java.util.Map;

public class AbLiveDetectManager {


    /**
     * sdk初始化
     */
    public static void init(Context context, String appId, String userCert, AbLiveDetectInitializerListener sdkInitializerListener) {
        // openDetectPage reads the singleton's access token, so it reports an error until the
        // singleton holds a non-empty token.
        AbLiveDetectSDKInitializer.getDefault().initialize(context, appId, userCert, sdkInitializerListener);
    }

    /**
     * 打开活体检测页面
     */
    public static void openDetectPage(Context context, String title, double latitude, double longitude, String idNo, String orderNo, AbLiveResultListener liveResultListener) {

        // The token is checked before any argument, so an SDK without a token is reported even
        // when context or idNo is also missing. When the listener is null, this failure and every
        // later one simply return with no report.
        if (TextUtils.isEmpty(AbLiveDetectSDKInitializer.getDefault().getAccessToken())) {
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "没有获取授权，或者授权失败"));
            }
            return;
        }

        if (context == null) {
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "context 不能为空"));
            }
            return;
        }
        if (TextUtils.isEmpty(idNo)) {
            ABLog.i("ablive", "idNo is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "证件号码不能为空"));
            }
            return;
        }

        if (TextUtils.isEmpty(orderNo)) {
            ABLog.i("ablive", "orderNo is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "订单编号不能为空"));
            }
            return;
        }

        // When Utils.isForeground reports DetectionActivity by its simple name, the call does
        // nothing: no activity starts, no callback fires and the stored listener is kept.
        if (!Utils.isForeground(context, DetectionActivity.class.getSimpleName())) {
            Intent intent = new Intent(context, DetectionActivity.class);
            // title may be null or empty, because only idNo and orderNo were required to be
            // non-empty above.
            intent.putExtra("activity_title", title);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            intent.putExtra("idNo", idNo);
            intent.putExtra("orderNo", orderNo);
            // The listener is set on the shared singleton instead of being put in the Intent, and
            // each launch replaces the listener stored by the previous one.
            AbLiveDetectSDKInitializer.getDefault().setLiveResultListener(liveResultListener);
            // Starting an activity from a context that is not an Activity, such as the
            // Application, needs FLAG_ACTIVITY_NEW_TASK. An Activity context starts the activity
            // in its own task without it.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 得出活体检测结果
     * delta - 获得的注册Token
     * images - 照片
     */
    public static void verifyCheck(String delta, Serializable images, String idNo, String orderNo, AbLiveResultListener liveResultListener) {
        // images must be a Map of String to byte arrays with the keys image_best and image_env.
        // Any other type throws ClassCastException at this cast, a null images throws
        // NullPointerException at get, and an absent key passes a null array on.
        Map<String, byte[]> mapImages = (Map<String, byte[]>) images;
        byte[] image_best = mapImages.get("image_best");
        byte[] image_env = mapImages.get("image_env");
        // Unlike the open methods, no arguments are checked before this call is handed to the
        // singleton.
        AbLiveDetectSDKInitializer.getDefault().imageVerify(delta, image_best, image_env, idNo, orderNo, liveResultListener);
    }


    public static void openLandlordDetectPage(Context context,
                                              String title,
                                              String appId,
                                              String accessToken,
                                              String idNo,
                                              String userName,
                                              String foreignBizNo,
                                              AbLiveResultLandlordListener liveResultListener) {
        // Passes null detection types, so the launched activity receives a null detection_types
        // extra.
        openLandlordDetectPage(context, title, appId, accessToken, idNo, userName, foreignBizNo, null, liveResultListener);
    }

    /**
     * 打开人脸识别页面
     *
     * @param context            上下文
     * @param title              页面标题
     * @param appId              授权id
     * @param accessToken        授权token
     * @param idNo               身份证件号
     * @param userName           姓名
     * @param foreignBizNo       业务id号
     * @param detectionTypes     活体检测动作
     * @param liveResultListener 调用结果回调
     */
    public static void openLandlordDetectPage(Context context,
                                              String title,
                                              String appId,
                                              String accessToken,
                                              String idNo,
                                              String userName,
                                              String foreignBizNo,
                                              ABDetectionType[] detectionTypes,
                                              AbLiveResultLandlordListener liveResultListener) {
        // The checks run in this order: context, appId, accessToken, idNo, userName, foreignBizNo.
        // Only the first failure is reported; for example, an empty appId together with an empty
        // idNo yields only the appId message.
        if (context == null) {
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "context 不能为空"));
            }
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            ABLog.i("ablive", "appId is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "appId不能为空"));
            }
            return;
        }


        if (TextUtils.isEmpty(accessToken)) {
            ABLog.i("ablive", "accessToken is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "accessToken不能为空"));
            }
            return;
        }


        if (TextUtils.isEmpty(idNo)) {
            ABLog.i("ablive", "idNo is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "证件号码不能为空"));
            }
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ABLog.i("ablive", "userName is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "姓名不能为空"));
            }
            return;
        }
        if (TextUtils.isEmpty(foreignBizNo)) {
            ABLog.i("ablive", "foreignBizNo is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "foreignBizNo不能为空"));
            }
            return;
        }

        // Same foreground guard as openDetectPage, keyed on the simple name of
        // DetectionActivityForLandlord.
        if (!Utils.isForeground(context, DetectionActivityForLandlord.class.getSimpleName())) {
            Intent intent = new Intent(context, DetectionActivityForLandlord.class);
            intent.putExtra("activity_title", title);
            // appId and accessToken are sent under the keys landlordAccount and
            // landlordAccessToken.
            intent.putExtra("landlordAccount", appId);
            intent.putExtra("landlordAccessToken", accessToken);
            intent.putExtra("idNo", idNo);
            intent.putExtra("userName", userName);
            intent.putExtra("foreignBizNo", foreignBizNo);
            // An array of enum values is Serializable, so this uses the Serializable putExtra
            // overload. The value may be null when called through the shorter overload.
            intent.putExtra("detection_types", detectionTypes);
            // The landlord listener has its own slot on the singleton, separate from the one
            // openDetectPage sets, and each launch replaces it.
            AbLiveDetectSDKInitializer.getDefault().setLiveResultLandlordListener(liveResultListener);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 房东人脸比对
     * imageBest - 活体检测得到的最佳照片
     */
    public static void imageVerifyLandlord(String account, String accessToken, String idNo, String userName, String foreignBizNo, byte[] imageBest, AbLiveResultLandlordListener liveResultListener) {
        // Hands everything to the singleton directly, without the argument checks the open methods
        // perform.
        AbLiveDetectSDKInitializer.getDefault().imageVerifyLandlord(account, accessToken, idNo, userName, foreignBizNo, imageBest, liveResultListener);
    }

    /***
     * 房东 进行人脸识别
     * @param context   上下文
     * @param appId     授权id
     * @param accessToken 授权token
     * @param idNo      身份证件号
     * @param userName  姓名
     * @param foreignBizNo 业务id号
     * @param detectionTypes 活体检测动作
     * @param liveResultListener 调用结果回调
     */
    public static void openLivenessPage(final Context context, final String appId, final String accessToken,
                                        final String idNo, final String userName, final String foreignBizNo,
                                        final ABDetectionType[] detectionTypes, final AbLiveResultLandlordListener liveResultListener) {
        // Unlike openLandlordDetectPage, idNo and userName are not required here; they are only
        // forwarded to the activity.
        if (context == null) {
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "context 不能为空"));
            }
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            ABLog.i("ablive", "appId is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "appId不能为空"));
            }
            return;
        }


        if (TextUtils.isEmpty(accessToken)) {
            ABLog.i("ablive", "accessToken is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "accessToken不能为空"));
            }
            return;
        }

        if (TextUtils.isEmpty(foreignBizNo)) {
            ABLog.i("ablive", "foreignBizNo is empty");
            if (liveResultListener != null) {
                liveResultListener.onError(new AbLiveDetectApiException(-1, "foreignBizNo不能为空"));
            }
            return;
        }

        // The token is verified before any license work. On failure, the exception from the check
        // is dropped and the listener gets a fixed code -1 message instead.
        AbLiveDetectSDKInitializer.getDefault().checkToken(accessToken,new AbLiveCheckTokenListener(){
            @Override
            public void onSuccess() {
                // Only a successful token check continues. The final parameters captured by this
                // callback carry every argument into netWorkWarranty.
                netWorkWarranty(context,appId,accessToken,idNo,userName,foreignBizNo,detectionTypes,liveResultListener);
            }

            @Override
            public void onError(AbLiveDetectApiException e) {
                if (liveResultListener != null) {
                    liveResultListener.onError(new AbLiveDetectApiException(-1, "token失效"));
                }
            }
        });


    }

    /**
     * Gets the liveness license on a new worker thread, then starts LivenessActivityForLandlord
     * from that thread, or posts a failure to the main thread when no cached license exists after
     * the attempt.
     */
    private static void netWorkWarranty(final Context context,final String appId, final String accessToken, final String idNo,
                                        final String userName, final String foreignBizNo, final ABDetectionType[] detectionTypes,
                                        final AbLiveResultLandlordListener liveResultListener){
        // Android does not allow network calls on the main thread, so each call starts a fresh
        // thread for license retrieval.
        new Thread(new Runnable() {//子线程进行网络授权
            @Override
            public void run() {
                //联网授权
                Manager manager = new Manager(context);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(context);
                manager.registerLicenseManager(licenseManager);
                //没有缓存的授权时，用uuid联网获取
                if (licenseManager.checkCachedLicense() <= 0) {
                    // The network request is made only when no cached license is present, so a
                    // call with a valid cache skips the network entirely.
                    String uuid = ConUtil.getUUIDString(context);
                    manager.takeLicenseFromNetwork(uuid);
                }
                // The cache is checked again after the fetch, so success is judged by whether a
                // cached license now exists, not by any return value. A count above zero leads to
                // the launch; zero or below leads to the failure branch.
                if (licenseManager.checkCachedLicense() > 0) {
                    Intent intent = null;
                    // If this activity is already in the foreground, nothing happens: no callback
                    // fires and the stored listener stays unchanged.
                    if (!Utils.isForeground(context, LivenessActivityForLandlord.class.getSimpleName())) {
                        intent = new Intent(context, LivenessActivityForLandlord.class);
                        intent.putExtra("idNo", idNo); //身份证
                        intent.putExtra("landlordAccount", appId); //授权id
                        intent.putExtra("landlordAccessToken", accessToken); //授权token
                        intent.putExtra("userName", userName); //姓名
                        intent.putExtra("foreignBizNo", foreignBizNo); //业务id号
                        intent.putExtra("detection_types", detectionTypes);
                        // flag_custom is set to true only on this path; openLandlordDetectPage
                        // never sets it.
                        intent.putExtra("flag_custom", true);
                        AbLiveDetectSDKInitializer.getDefault().setLiveResultLandlordListener(liveResultListener);
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                } else {
                    // The failure is posted to the main looper, so the listener runs on the UI
                    // thread after a 200 ms delay. Code -1000 sets a license failure apart from
                    // the -1 used for argument and token errors.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (liveResultListener != null) {
                                liveResultListener.onError(new AbLiveDetectApiException(-1000, context.getString(R.string.auth_failure_title_landlord)));
                            }
                        }
                    }, 200);
                }
            }
        }).start();
    }

}
