/*
 * Base for a JSON POST request: a subclass supplies the method path and may override the service
 * code, the body formatting and the business success handler. makeRequest hands the parameter map
 * to RemoteService on a background thread. The reply comes back through handleErrorResponse or
 * handleSuccessResponse, which checks the ResponseStatus Ack and, for the default service code,
 * bizResponseStatus before calling handleBusinessSuccess or handleBusinessFailed. Failures reach
 * the caller's ResultCallBack as FAILED, while a success result is delivered only by what a
 * subclass does in handleBusinessSuccess.
 */
package com.ctrip.implus.lib.network.core;

import android.common.lib.logcat.L;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequest {

    public static final String ELEMENT_TAG_RESPONSE_STATUS_TYPE = "ResponseStatus";
    public static final String ELEMENT_TAG_BIZ_RESPONSE_STATUS = "bizResponseStatus";
    public static final String ELEMENT_TAG_RESULT = "resultCode";
    public static final String ELEMENT_TAG_ACK = "Ack";
    public static final String ELEMENT_TAG_SUCCESS = "Success";

    //请求参数
    private Map<String, Object> requestParams;
    //返回回调
    private ResultCallBack callBack;
    //请求TAG
    private String tag;

    public HttpRequest(){}

    /**
     * 16037 selects the two-level response check in handleSuccessResponse and
     * handleBusinessFailed; RemoteService.completionUrl also uses this value when it is given 0.
     */
    public int getServiceCode(){
        return 16037;
    }

    /**
     * When true, RemoteService turns the escaped slashes in the JSON body back into plain slashes
     * before sending it.
     */
    public boolean needFormatRequestBody(){
        return true;
    }

    public String getLogTraceKey(){
        return "";
    }



    public void setRequestParams(Map<String, Object> requestParams) {
        this.requestParams = requestParams;
    }

    public abstract String getMethod();

    /**
     * Empty keys are dropped without notice. The map is created on first use, so getRequestParams
     * stays null until a key is added or a map is set.
     */
    public void addRequestParams(String key, Object value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (this.requestParams == null) {
            this.requestParams = new HashMap<>();
        }
        requestParams.put(key, value);
    }

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    public ResultCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(ResultCallBack callBack) {
        this.callBack = callBack;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Without an explicit tag, every request of the same class gets the same tag, its simple class
     * name, and cancelRequest passes that same value to RemoteService.
     */
    public String getTag() {
        if(StringUtils.isEmpty(tag)){
            this.tag= getClass().getSimpleName();
        }
        return tag;
    }

    /**
     * A null exception still reports FAILED, with an empty description in the log and the trace.
     */
    public void handleErrorResponse(Exception e) {

        String description = "";
        if (null != e) {
            description = e.getMessage();
        }
        L.e("make request failed; " + getMethod() + "; " + description);
        L.exception(e);

        logtraceFailed(description);

        responseOnUiThread(ResultCallBack.StatusCode.FAILED, e);
    }

    public void handleSuccessResponse(JSONObject jsonObject) {

        // RemoteService passes null when the body did not parse. Here that reports FAILED on the
        // UI thread.
        if(null == jsonObject){
            responseOnUiThread(ResultCallBack.StatusCode.FAILED, null);
            return;
        }

        try {

            boolean success = false;

            // For the default service code both levels must pass. Example: Ack "Success" with
            // bizResponseStatus resultCode "Fail" ends in handleBusinessFailed, and Ack "Success"
            // with no bizResponseStatus at all ends in handleBusinessSuccess.
            if(getServiceCode() == 16037) {

                String headCode = jsonObject.getJSONObject(ELEMENT_TAG_RESPONSE_STATUS_TYPE)
                        .getString(ELEMENT_TAG_ACK);

                if (StringUtils.isEquals(ELEMENT_TAG_SUCCESS, headCode)) {
                    success = true;
                    //判断bizResponseStatus
                    if (jsonObject.containsKey(ELEMENT_TAG_BIZ_RESPONSE_STATUS)) {
                        String bizHeadCode = jsonObject.getJSONObject(ELEMENT_TAG_BIZ_RESPONSE_STATUS)
                        .getString(ELEMENT_TAG_RESULT);
                        if (!StringUtils.isEqualsIgnoreCase(ELEMENT_TAG_SUCCESS, bizHeadCode)) {
                            success = false;
                        }
                    }

                }
                if (success) {
                    // 请求成功
                    handleBusinessSuccess(jsonObject);
                } else {
                    // 请求失败
                    handleBusinessFailed(jsonObject);
                }
            }

            else{

                //直接检测Ack
                String headCode = jsonObject.getJSONObject(ELEMENT_TAG_RESPONSE_STATUS_TYPE)
                        .getString(ELEMENT_TAG_ACK);

                if(StringUtils.isEqualsIgnoreCase(ELEMENT_TAG_SUCCESS,headCode)){
                    handleBusinessSuccess(jsonObject);
                }

                else{
                    handleBusinessFailed(jsonObject);
                }
            }

        } catch (Exception e) {
            // A missing ResponseStatus object throws here. That failure is delivered on the
            // UI thread, like the other failure paths.
            L.exception(e);
            responseOnUiThread(ResultCallBack.StatusCode.FAILED, null);
        }
    }

    /**
     * Does nothing here, so a successful response produces no callback unless a subclass overrides
     * this and calls one of the respond methods.
     */
    public void handleBusinessSuccess(JSONObject jsonObject) {

    }

    /**
     * With a null body only the trace entry is written and no callback is invoked.
     * handleSuccessResponse never passes null here, because it returns before reaching this call.
     */
    public void handleBusinessFailed(JSONObject jsonObject) {

        L.e("http request "+getMethod()+" error");
        if(null == jsonObject){
            LogTraceUtils.logHttpBusinessFailed(getMethod(), getRequestParams(), "jsonobject is null");
        }
        else {

            try{
                if(getServiceCode() == 16037) {

                    // For the default service code, a failure caused by Ack alone, with no
                    // bizResponseStatus, writes no trace entry here, but FAILED is still delivered
                    // below.
                    if(jsonObject.containsKey(ELEMENT_TAG_BIZ_RESPONSE_STATUS)) {
                        JSONObject bizResponseObject = jsonObject.getJSONObject(ELEMENT_TAG_BIZ_RESPONSE_STATUS);

                        String description="";
                        if(null != bizResponseObject) {
                            description = bizResponseObject.toJSONString();
                            L.e(description);
                        }

                        LogTraceUtils.logHttpBusinessFailed(getMethod(), getRequestParams(), description);
                    }
                }
                else{
                    if(jsonObject.containsKey(ELEMENT_TAG_RESPONSE_STATUS_TYPE)) {
                        JSONObject bizResponseObject = jsonObject.getJSONObject(ELEMENT_TAG_RESPONSE_STATUS_TYPE);
                        String description="";
                        if (null != bizResponseObject) {
                            description = bizResponseObject.toJSONString();
                            L.e(description);
                        }
                        LogTraceUtils.logHttpBusinessFailed(getMethod(), getRequestParams(), description);
                    }
                }
            }catch (Exception e){
                L.exception(e);
            }

            responseOnUiThread(ResultCallBack.StatusCode.FAILED,null);
        }
    }

    /**
     * Returns at once. getServiceCode, getMethod, getTag and the parameter map are read on the
     * background thread when it runs, so changes made after this call may reach the request.
     * RemoteService may also add a head entry to this request's own map.
     */
    public void makeRequest() {

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {

                RemoteService.getInstance().makeRequest(
                        getServiceCode(),
                        getMethod(),
                        getTag(),
                        getRequestParams(),
                        new ResultCallback() {
                            @Override
                            public void onError(Exception e) {
                                handleErrorResponse(e);
                            }

                            @Override
                            public void onSuccess(JSONObject result) {
                                handleSuccessResponse(result);
                            }
                        },
                        needFormatRequestBody());

            }
        });

    }

    public void cancelRequest(){

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                RemoteService.getInstance().cancelRequest(getTag());
            }
        });
    }

    /**
     * The callback is read when the runnable runs, not when this is called. Each of the three
     * respond helpers passes null as the third argument to onResult.
     */
    public void responseOnUiThread(final ResultCallBack.StatusCode code, final Object result) {

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getCallBack() != null) {
                    getCallBack().onResult(code, result,null);
                }
            }
        });

    }

    public void responseOnWorkThread(final ResultCallBack.StatusCode code, final Object result) {

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (getCallBack() != null) {
                    getCallBack().onResult(code, result,null);
                }
            }
        });
    }

    /**
     * Calls the callback synchronously on the thread that invokes this method.
     */
    public void responseOnOriginalThread(final ResultCallBack.StatusCode code, final Object result) {

        if (getCallBack() != null) {
            getCallBack().onResult(code, result,null);
        }

    }

    public void logtraceFailed(String description){
        LogTraceUtils.logHttpRequestFailed(getMethod(),getRequestParams(),description);
    }

}
