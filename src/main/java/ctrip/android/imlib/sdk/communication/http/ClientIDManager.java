/*
 * Obtains a client id for the IM SDK and keeps it in static state for the whole process.
 * getClientIDWithCallBack reads a saved id from the "CLIENT_ID_SP" preferences first. It calls
 * sendCreateClientID, which posts a GetClientIdRequest through SOAHTTPHelperV2, only when no
 * usable id is found. A non-empty id from the server is kept in CLIENT_ID and saved. A failure or
 * an empty id sets CLIENT_ID to a fixed failure value that is not saved, so the next
 * getClientIDWithCallBack call requests again. getClientId returns whatever CLIENT_ID holds at
 * that moment, which is null before any call.
 */
package ctrip.android.imlib.sdk.communication.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.sdk.utils.DeviceUtil;
import ctrip.android.imlib.sdk.utils.LogUtils;

public class ClientIDManager {

    /**
     * Static fields shared by all callers; CLIENT_ID is also read by IMHttpClientManager when it
     * builds each request head.
     */
    private static String APP_ID;
    private static String CLIENT_ID;
    private static String DEVICE_ID;


    /**
     * On failure the listener's onFailed runs before CLIENT_ID is set to the failure value, so a
     * getClientId call made inside onFailed still sees the earlier value.
     */
    public static void sendCreateClientID(final Context context, String appId, final OnGetClientResult result) {
        APP_ID = appId;
        SOAHTTPHelperV2.getInstance().sendRequest(new GetClientIdRequest(appId), GetClientIdResponse.class, new SOAHTTPHelperV2.HttpCallback<GetClientIdResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest requst, Exception e) {
                if (result != null) {
                    result.onFailed();
                }
                CLIENT_ID = "00000000000000000000";
                LogUtils.d("get client id from server failed");

            }

            @Override
            public void onSuccess(GetClientIdResponse getClientIdResponse) {
                if(TextUtils.isEmpty(getClientIdResponse.clientId)) {
                    LogUtils.d("get client id from server client id empty");
                    if (result != null) {
                        result.onFailed();
                    }
                    CLIENT_ID = "00000000000000000000";
                } else {
                    // CLIENT_ID is set before the listener runs, so getClientId inside onSuccess
                    // already returns the new id; it is saved to preferences only when context is
                    // non-null.
                    CLIENT_ID = getClientIdResponse.clientId;
                    LogUtils.d("get client id from server success");
                    if (context != null) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("CLIENT_ID_SP", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("clientId", CLIENT_ID).commit();
                    }
                    if (result != null) {
                        result.onSuccess(getClientIdResponse.clientId);
                    }
                }
            }
        });
    }

    /**
     * Uses DEVICE_ID when it is non-empty; otherwise joins the Wi-Fi MAC with Build.SERIAL on API
     * 23 and above, or with DeviceUtil's device id on older releases.
     */
    private static String getDeviceId() {
        String deviceId = "";
        if (!TextUtils.isEmpty(DEVICE_ID)) {
            deviceId = DEVICE_ID;
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                deviceId = DeviceUtil.getWifiMAC(BaseContextUtil.getApplicationContext()) + Build.SERIAL;
            } else {
                deviceId = DeviceUtil.getWifiMAC(BaseContextUtil.getApplicationContext()) + DeviceUtil
                        .getDeviceId(BaseContextUtil.getApplicationContext());
            }
        }
        return deviceId;
    }

    /**
     * context is dereferenced at once, so it must be non-null; callBack may be null.
     */
    public static void getClientIDWithCallBack(final Context context, String appId, final OnGetClientResult callBack) {

        APP_ID = appId;
        SharedPreferences sharedPreferences = context.getSharedPreferences("CLIENT_ID_SP",
                Context.MODE_PRIVATE);
        // The stored id wins, and the in-memory value is only the default. A non-empty CLIENT_ID
        // from earlier in the process, other than the fixed placeholder, also skips the request.
        CLIENT_ID = sharedPreferences.getString("clientId", CLIENT_ID);
        if (TextUtils.isEmpty(CLIENT_ID) || "00000000000000000000".equals(CLIENT_ID)) {
            sendCreateClientID(context, APP_ID, callBack);
        } else {
            if (callBack != null) {
                callBack.onSuccess(CLIENT_ID);
            }
        }
    }

    public static String getClientId() {
        return CLIENT_ID;
    }

    public static class GetClientIdRequest extends BaseHTTPRequest {
        public String platformCode = "2";
        /**
         * Computed by the field initializer each time a request object is built, so the device id
         * is read at construction time, not at send time.
         */
        public String deviceId = ClientIDManager.getDeviceId();
        public String appId;

        public GetClientIdRequest(String appId) {
            this.appId = appId;
        }

        @Override
        public String getUrl() {
            return "https://m.example/restapi/soa2/12538/json/createclientid";
        }

        @Override
        public String getPath() {
            return "12538/createclientid.json";
        }
    }

    public static class GetClientIdResponse extends BaseHTTPResponse {
        public String clientId;
    }


    /**
     * Receives the outcome of sendCreateClientID; getClientIDWithCallBack calls onSuccess directly
     * when a saved id exists, with no network call.
     */
    public interface OnGetClientResult {
        void onSuccess(String clientId);

        void onFailed();
    }
}
