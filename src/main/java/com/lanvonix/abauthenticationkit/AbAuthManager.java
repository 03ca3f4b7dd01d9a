/*
 * Static entry points for a guest-side and a landlord-side real-name identity check, each either
 * opening a built-in page or submitting ID data directly. Every method delegates to the single
 * AbAuthSDKInitializer instance, which holds the login token, the landlord credentials and the
 * listener that an opened page can reach. The page-opening methods check their arguments first and
 * report the first missing value through the listener's onError, with code -1 and empty ID fields.
 * Only if all checks pass do they store the listener on the shared instance and start the
 * activity, and the landlord page opens only after the server accepts the given token.
 */
package com.lanvonix.abauthenticationkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvonix.abauthenticationkit.callback.AbAuthListener;
import com.lanvonix.abauthenticationkit.callback.AbAuthSDKInitializerListener;
import com.lanvonix.abauthenticationkit.callback.AbLandlordAuthListener;
import com.lanvonix.abauthenticationkit.net.APIClient;
import com.lanvonix.abauthenticationkit.net.AbAuthApiException;
import com.lanvonix.abauthenticationkit.net.AbHttpCallback;
import com.lanvonix.abauthenticationkit.net.ResponseBaseBean;
import com.lanvonix.abauthenticationkit.utils.ABLog;

/**
 * @description 入口文件
 */

public class AbAuthManager {
    /**
     * Login runs asynchronously, and the outcome arrives through sdkInitializerListener, so
     * getAccessToken has no value until onSuccessInit has fired.
     */
    public static void init(Context context, String appId, String userCert,
                            AbAuthSDKInitializerListener sdkInitializerListener) {
        AbAuthSDKInitializer.getDefault().initialize(context, appId, userCert, sdkInitializerListener);
    }

    /**
     * @param orderNo    订单编号
     * @param guestPhone 入住人手机号
     */
    public static void openAuthPage(Context context,
                                    String activityTitle,
                                    String realNameHint,
                                    String idCardHint,
                                    String orderNo,
                                    String guestPhone,
                                    AbAuthListener abAuthListener) {
        // Each guard reports a -1 error with empty idNo and idName strings and then returns, so no
        // page opens; with a null listener the failure goes unreported.
        if (context == null) {
            if (abAuthListener != null) {
                abAuthListener.onError(new AbAuthApiException(-1, "context不能为空"), "", "");
            }
            return;
        }
        if (TextUtils.isEmpty(orderNo)) {
            ABLog.i("authentication", "orderNo is empty");
            if (abAuthListener != null) {
                abAuthListener.onError(new AbAuthApiException(-1, "订单编号不能为空"), "", "");
            }
            return;
        }
        if (TextUtils.isEmpty(guestPhone)) {
            ABLog.i("authentication", "guestPhone is empty");
            if (abAuthListener != null) {
                abAuthListener.onError(new AbAuthApiException(-1, "手机号不能为空"), "", "");
            }

            return;
        }
        // The opened activity can only find these values under exactly these extra keys; null
        // titles or hints are passed through as null extras.
        Intent intent = new Intent(context, AbAuthenticationActivity.class);
        intent.putExtra("activity_title", activityTitle);
        intent.putExtra("real_name_hint", realNameHint);
        intent.putExtra("id_card_hint", idCardHint);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("guest_phone", guestPhone);
        // The listener is kept on the shared singleton so the opened page can reach it, and each
        // call replaces the one stored before.
        AbAuthSDKInitializer.getDefault().setAuthListener(abAuthListener);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Returns null until a login started by init has succeeded.
     */
    public static String getAccessToken() {
        return AbAuthSDKInitializer.getDefault().getAccessToken();
    }

    /**
     * @param orderNo    订单编号
     * @param guestPhone 入住人手机号
     * @param idNo       身份证号
     * @param idName     真实姓名
     */
    public static void auth(String orderNo,
                            String guestPhone,
                            String idNo,
                            String idName,

                            AbAuthListener abAuthListener) {
        // Submits the check without a page and without validating arguments; the result goes to
        // abAuthListener directly, not to the stored listener.
        AbAuthSDKInitializer.getDefault().auth(orderNo, guestPhone, idNo, idName, abAuthListener);
    }

    /**
     * 房东对接认证相关接口
     */
    public static void openAuthPageForLandlord(Context context,
                                               String activityTitle,
                                               String realNameHint,
                                               String idCardHint,
                                               String appId, //房东账号，org_code
                                               String accessToken, //房东token
                                               String foreignBizNo, //房东的业务单号(房东的订单号)
                                               AbLandlordAuthListener landlordAuthListener
    ) {
        // Checks run in the order context, appId, accessToken, foreignBizNo, and only the first
        // missing value is reported.
        if (context == null) {
            if (landlordAuthListener != null) {
                landlordAuthListener.onError(new AbAuthApiException(-1, "context不能为空"), "", "");
            }
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            if (landlordAuthListener != null) {
                landlordAuthListener.onError(new AbAuthApiException(-1, "appId不能为空"), "", "");
            }
            return;
        }
        if (TextUtils.isEmpty(accessToken)) {
            if (landlordAuthListener != null) {
                landlordAuthListener.onError(new AbAuthApiException(-1, "accessToken不能为空"), "", "");
            }
            return;
        }
        if (TextUtils.isEmpty(foreignBizNo)) {
            ABLog.i("authentication", "foreignBizNo is empty");
            if (landlordAuthListener != null) {
                landlordAuthListener.onError(new AbAuthApiException(-1, "foreignBizNo不能为空"), "", "");
            }
            return;
        }

        //校验token是否有效
        APIClient.getAPIClientInstance().checkToken(accessToken, new AbHttpCallback<ResponseBaseBean>() {
            @Override
            public void onSuccess(ResponseBaseBean responseBaseBean) {
                // The page opens only for a non-null response with ret true; a response with ret
                // false produces neither a page nor a listener call.
                if (responseBaseBean != null && responseBaseBean.ret) {
                    Intent intent = new Intent(context, AbAuthenticationActivityForLandlord.class);
                    intent.putExtra("activity_title", activityTitle);
                    intent.putExtra("real_name_hint", realNameHint);
                    intent.putExtra("id_card_hint", idCardHint);
                    // appId is passed under the key landlordAccount, and the token under
                    // landlordAccessToken.
                    intent.putExtra("landlordAccount", appId);
                    intent.putExtra("landlordAccessToken", accessToken);
                    intent.putExtra("foreignBizNo", foreignBizNo);
                    // The listener is stored only after the token check passes, so a failed check
                    // leaves the previously stored landlord listener in place.
                    AbAuthSDKInitializer.getDefault().setLandlordAuthListener(landlordAuthListener);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(AbAuthApiException e) {
                // Every error from the token check is replaced with a fixed -1 token-invalid
                // error, and the original exception is not passed on.
                if (landlordAuthListener != null) {
                    landlordAuthListener.onError(new AbAuthApiException(-1, "token失效"), "", "");
                }
            }
        });


    }

    /**
     * Returns the account saved by the most recent authForLandlord call, or null if there has been
     * none.
     */
    public static String getLandlordAccount() {
        return AbAuthSDKInitializer.getDefault().getLandlordAccount();
    }

    public static String getLandlordAccessToken() {

        return AbAuthSDKInitializer.getDefault().getLandlordAccessToken();
    }

    /**
     * @param appId          房东账号
     * @param accessToken    房东token
     * @param foreignBizNo   房东的业务单号(房东的订单号)
     * @param landlordAuthListener 回调
     */
    public static void authForLandlord(String appId,
                                       String accessToken,
                                       String idNo,
                                       String idName,
                                       String foreignBizNo,
                                       AbLandlordAuthListener landlordAuthListener) {
        // Delegates without first checking the arguments or the token, unlike
        // openAuthPageForLandlord; appId is saved as the landlord account.
        AbAuthSDKInitializer.getDefault().authRealNameForLandlord(appId, accessToken, idNo, idName, foreignBizNo, landlordAuthListener);
    }

}
