/*
 * Singleton that logs the app in to obtain an access token and runs the guest and landlord
 * identity checks through APIClient. It keeps state across calls: the app id and user cert from
 * initialize, the token from a successful login, the landlord account and token from the last
 * landlord check, and the listeners that AbAuthManager stores for the pages it opens. Each network
 * result comes back through an AbHttpCallback and is passed to the matching listener, together
 * with the ID number and name that were sent.
 */
package com.lanvonix.abauthenticationkit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvonix.abauthenticationkit.bean.AbAuthReq;
import com.lanvonix.abauthenticationkit.bean.AbLandlordAuthReq;
import com.lanvonix.abauthenticationkit.bean.AbLandlordAuthResp;
import com.lanvonix.abauthenticationkit.bean.LoginReq;
import com.lanvonix.abauthenticationkit.bean.LoginResp;
import com.lanvonix.abauthenticationkit.callback.AbAuthListener;
import com.lanvonix.abauthenticationkit.callback.AbAuthSDKInitializerListener;
import com.lanvonix.abauthenticationkit.callback.AbLandlordAuthListener;
import com.lanvonix.abauthenticationkit.net.APIClient;
import com.lanvonix.abauthenticationkit.net.AbAuthApiException;
import com.lanvonix.abauthenticationkit.net.AbHttpCallback;
import com.lanvonix.abauthenticationkit.net.ResponseBaseBean;

import java.security.InvalidParameterException;

/**
 * @description 登录
 */

class AbAuthSDKInitializer {

    /**
     * This field is assigned only after initialize passes validation, and the login callbacks read
     * it rather than the method parameter.
     */
    AbAuthSDKInitializerListener initializerListener;
    AbAuthListener authListener;
    AbLandlordAuthListener landlordAuthListener;

    private String appId;
    private String userCert;
    /**
     * Set only from a login response that carries a non-empty token, so a failed later login keeps
     * any earlier value.
     */
    private String accessToken;

    /**
     * The landlord values are written only by authRealNameForLandlord, not by the page-opening
     * path.
     */
    private String account;
    private String landlordAccessToken;

    public AbAuthListener getAuthListener() {
        return authListener;
    }

    public void setAuthListener(AbAuthListener abAuthListener) {
        this.authListener = abAuthListener;
    }

    public String getAccessToken() {
        return accessToken;
    }

    private Context mContext;

    /**
     * The instance is created eagerly when the class loads, so getDefault never returns null and
     * every caller shares the same state.
     */
    private static AbAuthSDKInitializer defaultInstance = new AbAuthSDKInitializer();

    private AbAuthSDKInitializer() {

    }

    public static AbAuthSDKInitializer getDefault() {
        return defaultInstance;
    }

    /**
     * Validation failures are reported to the listener stored by an earlier call, not to
     * sdkInitializerListener, so bad input on a first call is reported to nobody. The context and
     * appId are kept even when a later check fails.
     */
    public void initialize(Context context, String appId, String userCert, AbAuthSDKInitializerListener sdkInitializerListener) {
        if (context == null) {
            if (initializerListener != null) {
                initializerListener.onErrorInit(new AbAuthApiException(-1, "context can not be null"));
            }
            return;
        }
        // The application context is kept instead of the passed context, so a passed Activity is
        // not held after it ends.
        mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(appId)) {
            if (initializerListener != null) {
                initializerListener.onErrorInit(new AbAuthApiException(-1, "Appid 不能为空"));
            }
            return;
        }
        this.appId = appId;
        if (TextUtils.isEmpty(userCert)) {
            if (initializerListener != null) {
                initializerListener.onErrorInit(new AbAuthApiException(-1, "手机号不能为空"));
            }
            return;
        }
        this.userCert = userCert;

        // Unlike the checks above, a null listener throws InvalidParameterException instead of
        // returning.
        if (sdkInitializerListener == null) {
            throw new InvalidParameterException("initializerListener can not be null");
        }
        initializerListener = sdkInitializerListener;
        LoginReq loginReq = new LoginReq();
        loginReq.setAppId(appId);
        loginReq.setUserCert(userCert);
        APIClient.getAPIClientInstance().login(loginReq, new AbHttpCallback<LoginResp>() {
            @Override
            public void onSuccess(LoginResp response) {

                Log.i("abauth", "login response received");
                // Success requires a response, its data and a non-empty token; if any of these is
                // missing, the result is reported as a -1 server error.
                if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getAccessToken())) {
                    accessToken = response.getData().getAccessToken();
                    initializerListener.onSuccessInit();
                } else {
                    initializerListener.onErrorInit(new AbAuthApiException(-1, "服务器异常"));
                }
            }

            @Override
            public void onError(AbAuthApiException error) {
                error.getEmsg();
                // The API error is passed to the listener unchanged.
                initializerListener.onErrorInit(error);
            }
        });
    }

    public void setLandlordAuthListener(AbLandlordAuthListener landlordAuthListener) {
        this.landlordAuthListener = landlordAuthListener;
    }


    public AbLandlordAuthListener getLandlordAuthListener() {
        return landlordAuthListener;
    }

    /**
     * Builds the request from the four values without checking them. The authListener parameter
     * shadows the stored field and receives the result, and idNo and idName are echoed back in
     * both callbacks so the caller can match the result to its input.
     */
    public void auth(String orderNo, String guestPhone, final String idNo, final String idName, final AbAuthListener authListener) {
        AbAuthReq abAuthReq = new AbAuthReq();
        abAuthReq.setOrderNo(orderNo);
        abAuthReq.setGuestPhone(guestPhone);
        abAuthReq.setIdNo(idNo);
        abAuthReq.setIdName(idName);
        APIClient.getAPIClientInstance().auth(abAuthReq, new AbHttpCallback<ResponseBaseBean>() {
            @Override
            public void onSuccess(ResponseBaseBean response) {
                if (authListener != null) {
                    authListener.onSuccess(idNo, idName);
                }
            }

            @Override
            public void onError(AbAuthApiException error) {
                if (authListener != null) {
                    authListener.onError(error, idNo, idName);
                }
            }
        });
    }

    public String getLandlordAccount() {
        return account;
    }

    public String getLandlordAccessToken() {
        return landlordAccessToken;
    }

    //房东对接
    public void authRealNameForLandlord(String account,
                                        String accessToken,
                                        final String idNo,
                                        final String idName,
                                        String foreignBizNo,
                                        final AbLandlordAuthListener landlordAuthListener) {
        // Account and token are saved before the request is sent, so the getters return them even
        // if the check then fails.
        this.account = account;
        this.landlordAccessToken = accessToken;
        // Only the ID number, name and business number are set on this request; the account and
        // token are not added to it here.
        AbLandlordAuthReq abLandlordAuthReq = new AbLandlordAuthReq();
        abLandlordAuthReq.setIdNo(idNo);
        abLandlordAuthReq.setUserName(idName);
        abLandlordAuthReq.setForeignBizNo(foreignBizNo);
        APIClient.getAPIClientInstance().landlordRealNameAuth(abLandlordAuthReq, new AbHttpCallback<AbLandlordAuthResp>() {
            @Override
            public void onSuccess(AbLandlordAuthResp response) {
                if (landlordAuthListener != null) {
                    // requestBizNo stays an empty string when the response or its data is null.
                    String requestBizNo = "";
                    if (response != null && response.getData() != null) {
                        requestBizNo = response.getData().getRequestBizNo();
                    }
                    landlordAuthListener.onSuccess(idNo, idName, requestBizNo);
                }
            }

            @Override
            public void onError(AbAuthApiException error) {
                if (landlordAuthListener != null) {
                    landlordAuthListener.onError(error, idNo, idName);
                }
            }
        });
    }

}
