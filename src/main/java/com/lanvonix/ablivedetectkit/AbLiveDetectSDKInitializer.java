/*
 * Holds the process-wide SDK state behind one shared instance and wraps the server calls of the
 * liveness flow. initialize must run first: it keeps the application context, app id and user
 * cert, logs in through APIClient and stores the returned access token, which imageVerify later
 * sends as a header. verifyCheck asks the server whether a check may proceed, and imageVerify and
 * imageVerifyLandlord upload captured images as multipart posts and parse the JSON reply with
 * Gson. Outcomes are reported through listener callbacks, and a successful upload also sends a
 * package-scoped broadcast that screens listen for to close themselves.
 */
package com.lanvonix.ablivedetectkit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvonix.ablivedetectkit.bean.AbLiveCheckReq;
import com.lanvonix.ablivedetectkit.bean.AbLiveCheckResp;
import com.lanvonix.ablivedetectkit.bean.DetectionLandlordResponse;
import com.lanvonix.ablivedetectkit.bean.DetectionResponse;
import com.lanvonix.ablivedetectkit.bean.LoginReq;
import com.lanvonix.ablivedetectkit.bean.LoginResp;
import com.lanvonix.ablivedetectkit.callback.AbLiveCheckListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveCheckTokenListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveDetectInitializerListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveDetectListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveResultLandlordListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveResultListener;
import com.lanvonix.ablivedetectkit.net.APIClient;
import com.lanvonix.ablivedetectkit.net.AbHttpCallback;
import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;
import com.lanvonix.ablivedetectkit.net.ResponseBaseBean;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.security.InvalidParameterException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

/**
 * 活体检测入口
 */
public class AbLiveDetectSDKInitializer {
    /**
     * Eager singleton created when the class loads; the private constructor leaves getDefault as
     * the only way in, so every caller shares the token, context and listeners below.
     */
    private static AbLiveDetectSDKInitializer defaultInstance = new AbLiveDetectSDKInitializer();
    /**
     * token
     */
    String accessToken;

    /**
     * Within this class it is written only by checkToken and read only by getLandlordAccessToken;
     * imageVerifyLandlord takes its token as a parameter instead of reading this field.
     */
    String landlordAccessToken;
    /**
     * 活体检测监听.
     */
    AbLiveDetectListener liveDetectListener;
    /**
     * 活体检测结果回调.
     */
    AbLiveResultListener liveResultListener;
    /**
     * 房东活体检测结果回调.
     */
    AbLiveResultLandlordListener liveResultLandlordListener;
    /**
     * context
     */
    private Context mContext;
    /**
     * app id
     */
    private String appId;
    /**
     * user cert（如手机号）
     */
    private String userCert;

    /**
     * initializer listener
     */
    AbLiveDetectInitializerListener initializerListener;

    private AbLiveDetectSDKInitializer() {
    }

    /**
     * static sdk
     */
    public static AbLiveDetectSDKInitializer getDefault() {
        return defaultInstance;
    }

    /**
     * Null until a login inside initialize succeeds, and a later failed initialize leaves the
     * previous token in place.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public AbLiveDetectListener getLiveDetectListener() {
        return liveDetectListener;
    }

    public void setLiveDetectListener(AbLiveDetectListener liveDetectListener) {
        this.liveDetectListener = liveDetectListener;
    }

    public AbLiveResultListener getLiveResultListener() {
        return liveResultListener;
    }

    /**
     * 设置live deteect listener
     *
     * @param liveResultListener
     */
    public void setLiveResultListener(AbLiveResultListener liveResultListener) {
        // DetectionActivity copies this value once in its onCreate, so it must be set before that
        // screen is started.
        this.liveResultListener = liveResultListener;
    }

    public AbLiveResultLandlordListener getLiveResultLandlordListener() {
        return liveResultLandlordListener;
    }

    /**
     * 设置live deteect landlord listener
     *
     * @param liveResultLandlordListener
     */
    public void setLiveResultLandlordListener(AbLiveResultLandlordListener liveResultLandlordListener) {
        // Only stored here; imageVerifyLandlord reports to the listener passed as its own
        // argument, not to this field.
        this.liveResultLandlordListener = liveResultLandlordListener;
    }

    /**
     * 初始化sdk
     *
     * @param context
     * @param appId
     * @param userCert
     */
    public void initialize(Context context, String appId, String userCert, AbLiveDetectInitializerListener sdkInitializerListener) {
        // Checks run in the order context, appId, userCert, and each failure reports to the
        // listener if there is one and returns. Values accepted before the failing check stay
        // stored: an empty appId still leaves mContext replaced.
        if (context == null) {
            if (sdkInitializerListener != null) {
                sdkInitializerListener.onErrorInit(new AbLiveDetectApiException(-1, "context 不能为空"));
            }
            return;
        }
        // Keeping the application context rather than the argument means the long-lived singleton
        // holds no reference to a short-lived Activity; both upload methods post with it and send
        // their broadcasts through it.
        mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(appId)) {
            if (sdkInitializerListener != null) {
                sdkInitializerListener.onErrorInit(new AbLiveDetectApiException(-1, "Appid 不能为空"));
            }
            return;
        }
        this.appId = appId;

        if (TextUtils.isEmpty(userCert)) {
            if (sdkInitializerListener != null) {
                sdkInitializerListener.onErrorInit(new AbLiveDetectApiException(-1, "手机号不能为空"));
            }
            return;
        }
        this.userCert = userCert;
        // A null listener is tolerated for the validation errors above but throws here, once all
        // three inputs have been accepted, because the login result has no other way out.
        if (sdkInitializerListener == null)
            throw new InvalidParameterException("initializerListener can not be null");
        // The login callback reads this field, not the parameter, so if initialize is called twice
        // before the first login answers, both results go to the second listener.
        this.initializerListener = sdkInitializerListener;
        LoginReq loginReq = new LoginReq();
        loginReq.setAppId(appId);
        loginReq.setUserCert(userCert);
        APIClient apiClient = APIClient.getAPIClientInstance();
        // Asynchronous: initialize returns before login completes, so callers should wait for
        // onSuccessInit before any call that depends on accessToken.
        apiClient.login(loginReq, new AbHttpCallback<LoginResp>() {
            @Override
            public void onSuccess(LoginResp response) {
                // 登录成功
                if (response == null || response.getData() == null || TextUtils.isEmpty(response.getData().getAccessToken())) {
                    // A reply with no data or an empty token counts as failure even though the
                    // HTTP call succeeded, and accessToken keeps its old value.
                    initializerListener.onErrorInit(new AbLiveDetectApiException(-1, "服务器异常"));
                    return;
                }
                accessToken = response.getData().getAccessToken();
                initializerListener.onSuccessInit();
            }

            @Override
            public void onError(AbLiveDetectApiException err) {
                // 登录失败
                err.getEmsg();
                // The exception from APIClient is passed on unchanged.
                initializerListener.onErrorInit(err);
            }
        });
    }

    /**
     * 调用接口，获取是否可以做活体检测
     *
     * @param latitude
     * @param longitude
     * @param idNo
     * @param orderNo
     * @param liveCheckListener
     */
    public void verifyCheck(double latitude, double longitude, String idNo, String orderNo, final AbLiveCheckListener liveCheckListener) {
        // No argument is checked here; all four values go into the request object for
        // APIClient.verifyCheck.
        AbLiveCheckReq liveCheckReq = new AbLiveCheckReq();
        liveCheckReq.setLatitude(latitude);
        liveCheckReq.setLongitude(longitude);
        liveCheckReq.setIdNo(idNo);
        liveCheckReq.setOrderNo(orderNo);
        APIClient apiClient = APIClient.getAPIClientInstance();
        apiClient.verifyCheck(liveCheckReq, new AbHttpCallback<AbLiveCheckResp>() {
            @Override
            public void onSuccess(AbLiveCheckResp response) {
                // Every outcome goes to liveCheckListener, so with a null listener both answers
                // and errors are silently dropped.
                if (liveCheckListener != null) {
                    if (response == null || response.getData() == null) {
                        liveCheckListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                        return;
                    }
                    // Hands over the server's permission flag and its content text;
                    // DetectionActivity turns that text into the error message when the flag is
                    // false.
                    liveCheckListener.onSuccess(response.getData().isAllowed(), response.getData().getContent());
                }
            }

            @Override
            public void onError(AbLiveDetectApiException err) {
                if (liveCheckListener != null)
                    liveCheckListener.onError(err);
            }
        });
    }


    /**
     * file upload.
     *
     * @param delta
     * @param imageBest      活体检测最优图片
     * @param imageEnv       活体检测环境图片
     * @param idNo           证件号码
     * @param orderNo        订单号
     * @param liveResultListener 活体检测结果回调
     */
    public void imageVerify(String delta, byte[] imageBest, byte[] imageEnv, String idNo, String orderNo, final AbLiveResultListener liveResultListener) {
        // Multipart form: delta is added only when non-null, while idNo and orderNo are put
        // unconditionally.
        RequestParams params = new RequestParams();
        if (delta != null)
            params.put("delta", delta);
        params.put("idNo", idNo);
        params.put("orderNo", orderNo);
        // imageBest and imageEnv must be non-null, since ByteArrayInputStream throws a
        // NullPointerException on a null array before any request is made.
        params.put("imageBest", new ByteArrayInputStream(imageBest));
        params.put("imageEnv", new ByteArrayInputStream(imageEnv));

        // A fresh client per call; setTimeout takes milliseconds, so 30000*1 gives a 30-second
        // limit.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000*1);

        // APIClient.getHttpAddress turns the relative path into the full request address.
        String url = APIClient.getHttpAddress("/api/sdk/auth/imgVerify.json");
        final Gson gson = new Gson();
        // A hand-built header that carries the login token; getValue reads accessToken when the
        // client asks for the header, not when this array is built.
        Header[] headers = new Header[]{
                new Header() {
                    @Override
                    public String getName() {
                        return "accessToken";
                    }

                    @Override
                    public String getValue() {
                        return accessToken;
                    }

                    @Override
                    public HeaderElement[] getElements() throws ParseException {
                        // An empty array: the header offers only its raw name and value, with no
                        // parsed elements.
                        return new HeaderElement[0];
                    }
                }
        };

        // mContext is whatever initialize stored, or null if it never ran; with a null content
        // type the entity built from params supplies its own multipart type.
        httpClient.post(mContext, url, headers, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { // status code is 2xx
                if (responseBody != null) {
                    // Decoded with the platform default charset.
                    String successStr = new String(responseBody);
                    System.out.println("the success str is " + successStr);
                    // Gson returns null for an empty body string, which the outer else branch
                    // reports as the generic -1 server error.
                    DetectionResponse detectionResponse = gson.fromJson(successStr, DetectionResponse.class);
                    if (detectionResponse != null) {
                        // If ret is true and data.success is true, the listener gets onSuccess and
                        // then a broadcast. If ret is true and data has a message, onError gets
                        // errcode, the message and tips. If ret is true and there is neither, or
                        // the body parses to null, onError gets -1 and a generic message.
                        if (detectionResponse.ret) {
                            if (detectionResponse.data != null && detectionResponse.data.success) {
                                if (liveResultListener != null) {
                                    // onSuccess fires before the broadcast, and the broadcast sits
                                    // inside the listener check, so with no listener nothing is
                                    // sent and DetectionActivity does not close.
                                    liveResultListener.onSuccess();
                                    if (mContext != null) {
                                        Intent intent = new Intent("com.lanvonix.livedetect.success");
                                        // setPackage limits delivery to receivers inside the host
                                        // app's own package.
                                        intent.setPackage(mContext.getPackageName());
                                        mContext.sendBroadcast(intent);
                                    }
                                }
                            } else if (detectionResponse.data != null && !TextUtils.isEmpty(detectionResponse.data.message)) {
                                if (liveResultListener != null) {
                                    AbLiveDetectApiException liveDetectApiException = new AbLiveDetectApiException(detectionResponse.errcode, detectionResponse.data.message);
                                    // The server's tips ride along on the exception so the caller
                                    // can show them.
                                    liveDetectApiException.setTips(detectionResponse.data.tips);
                                    liveResultListener.onError(liveDetectApiException);
                                }
                            } else {
                                if (liveResultListener != null) {
                                    liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                                }
                            }
                        } else {
                            if (liveResultListener != null) {
                                // ret false: the server's own errcode and errmsg are passed
                                // through as they are.
                                liveResultListener.onError(new AbLiveDetectApiException(detectionResponse.errcode, detectionResponse.errmsg));
                            }
                        }
                    } else {
                        if (liveResultListener != null)
                            liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                    }
                } else {
                    if (liveResultListener != null)
                        liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                try {
                    // Reached for non-2xx replies and transport errors; a non-empty body is read
                    // as the common base bean to get errcode and errmsg.
                    if (errorResponse != null && errorResponse.length > 0) {
                        String failureStr = new String(errorResponse);
                        // If the body is not JSON, or Gson returns null and errcode is then read
                        // from it, the exception lands in the catch below and the listener gets
                        // the generic -1 error.
                        ResponseBaseBean detectionResponse = gson.fromJson(failureStr, ResponseBaseBean.class);
                        if (liveResultListener != null) {
                            liveResultListener.onError(new AbLiveDetectApiException(detectionResponse.errcode, detectionResponse.errmsg));
                        }
                    } else {
                        if (liveResultListener != null)
                            liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                    }
                } catch (Exception ex) {
                    if (liveResultListener != null)
                        liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                }
            }
        });
    }

    public String getLandlordAccessToken() {
        return landlordAccessToken;
    }

    /**
     * check token
     *
     * @param token
     * @param liveCheckTokenListener
     */
    public void checkToken(String token, final AbLiveCheckTokenListener liveCheckTokenListener) {
        // Stored before the request goes out, so the token stays set even when the check fails;
        // APIClient.checkToken is given no token argument.
        this.landlordAccessToken = token;
        APIClient apiClient = APIClient.getAPIClientInstance();
        apiClient.checkToken(new AbHttpCallback<ResponseBaseBean>() {
            @Override
            public void onSuccess(ResponseBaseBean response) {
                if (liveCheckTokenListener != null) {
                    // A reply with ret false counts as an invalid token, and onError also replaces
                    // any server error with the same -1 code, so both cases look identical to the
                    // caller.
                    if (response == null || !response.ret) {
                        liveCheckTokenListener.onError(new AbLiveDetectApiException(-1, "token失效"));
                        return;
                    }
                    liveCheckTokenListener.onSuccess();
                }
            }

            @Override
            public void onError(AbLiveDetectApiException err) {
                if (liveCheckTokenListener != null)
                    liveCheckTokenListener.onError(new AbLiveDetectApiException(-1, "token失效"));
            }
        });
    }

    /**
     * 房东图片检测接口
     *
     * @param account
     * @param token
     * @param idNo
     * @param userName
     * @param foreignBizNo
     * @param imageBest    活体检测最优图片
     * @param liveResultListener
     */
    public void imageVerifyLandlord(String account, String token, String idNo, String userName, String foreignBizNo, byte[] imageBest, final AbLiveResultLandlordListener liveResultListener) {
        // Unlike imageVerify there is no delta and no imageEnv, and account and token come from
        // the arguments rather than from initialize; only mContext still depends on initialize.
        RequestParams params = new RequestParams();
        params.put("idNo", idNo);
        params.put("userName", userName);
        params.put("foreignBizNo", foreignBizNo);
        // imageBest must be non-null, for the same reason as in imageVerify.
        params.put("imageBest", new ByteArrayInputStream(imageBest));

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000*1);

        String url = APIClient.getHttpAddress("/api/v1/service/imgVerify.json");
        final Gson gson = new Gson();
        // Two headers, account and accessToken; the anonymous classes capture the parameters
        // account and token, so those must stay effectively final.
        Header[] headers = new Header[]{new Header() {
            @Override
            public String getName() {
                return "account";
            }

            @Override
            public String getValue() {
                return account;
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return new HeaderElement[0];
            }
        },new Header() {
            @Override
            public String getName() {
                return "accessToken";
            }

            @Override
            public String getValue() {
                return token;
            }

            @Override
            public HeaderElement[] getElements() throws ParseException {
                return new HeaderElement[0];
            }
        }};

        httpClient.post(mContext, url, headers, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { // status code is 2xx
                if (responseBody != null) {
                    String successStr = new String(responseBody);
                    System.out.println("the success str is " + successStr);
                    DetectionLandlordResponse detectionResponse = gson.fromJson(successStr, DetectionLandlordResponse.class);
                    if (detectionResponse != null) {
                        // Any non-null data counts as success here; unlike the tenant flow, there
                        // is no per-result success flag or message branch.
                        if (detectionResponse.ret) {
                            if (detectionResponse.data != null) {
                                if (liveResultListener != null) {
                                    // requestBizNo from the reply is handed to the caller as the
                                    // result.
                                    liveResultListener.onSuccess(detectionResponse.data.requestBizNo);
                                    if (mContext != null) {
                                        // This action differs from the tenant flow.
                                        // DetectionActivity registers only
                                        // "com.lanvonix.livedetect.success".
                                        Intent intent = new Intent("com.lanvonix.livedetectlandlord.success");
                                        intent.setPackage(mContext.getPackageName());
                                        mContext.sendBroadcast(intent);
                                    }
                                }
                            } else {
                                if (liveResultListener != null) {
                                    liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                                }
                            }
                        } else {
                            if (liveResultListener != null) {
                                liveResultListener.onError(new AbLiveDetectApiException(detectionResponse.errcode, detectionResponse.errmsg));
                            }
                        }
                    } else {
                        if (liveResultListener != null)
                            liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                    }
                } else {
                    if (liveResultListener != null)
                        liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                try {
                    // Same recovery as imageVerify: parse failures or a null bean fall into the
                    // catch and end as the generic -1 error.
                    if (errorResponse != null && errorResponse.length > 0) {
                        String failureStr = new String(errorResponse);
                        ResponseBaseBean detectionResponse = gson.fromJson(failureStr, ResponseBaseBean.class);
                        if (liveResultListener != null) {
                            liveResultListener.onError(new AbLiveDetectApiException(detectionResponse.errcode, detectionResponse.errmsg));
                        }
                    } else {
                        if (liveResultListener != null)
                            liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                    }
                } catch (Exception ex) {
                    if (liveResultListener != null)
                        liveResultListener.onError(new AbLiveDetectApiException(-1, "服务器异常"));
                }
            }
        });
    }
}
