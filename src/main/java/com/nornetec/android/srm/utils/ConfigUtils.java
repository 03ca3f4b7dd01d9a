/*
 * Fetches a notice configuration from the server, stores it in shared preferences, and retries
 * until it succeeds or three attempts have started. getConfig registers a connectivity receiver
 * once and, when online, posts device details. The callback saves the parsed "data" field on
 * success; on a null result it schedules another getConfig through the handler after 8 seconds.
 * Three atomic flags make registration, unregistration and skipping the first broadcast each
 * happen once. The singleton works with whatever context was last passed to getInstance.
 */
package com.nornetec.android.srm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.nornetec.android.srm.model.NoticeConfigResult;
import com.windmill.Windmill;
import com.windmill.callback.Callback;
import com.windmill.response.WindmillResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ConfigUtils {

    private static ConfigUtils configUtils = null;
    /**
     * Static and replaced on every getInstance call, so the receiver and requests use the most
     * recently supplied context.
     */
    private static Context mContext;
    /**
     * Set on the first getConfig so registerReceiver runs only once however many retries follow.
     */
    private AtomicBoolean register = new AtomicBoolean(false);
    /**
     * Guards unregisterReceiver so it runs at most once; a second call for the same receiver would
     * throw IllegalArgumentException.
     */
    private AtomicBoolean unRegister = new AtomicBoolean(false);
    /**
     * The first getAndSet returns false, so the broadcast delivered at registration time is
     * skipped and only later changes trigger a fetch.
     */
    private AtomicBoolean firstChange = new AtomicBoolean(false);
    /**
     * A Handler with no Looper argument binds to the looper of the thread constructing the
     * singleton; any message it gets triggers another fetch.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getConfig();
        }
    };
    /**
     * Counts attempts that reached onStart; it is static and is not reset by the shown code.
     */
    public static int getConfigCount = 0;

    private ConfigUtils() {
    }

    public static ConfigUtils getInstance(Context context) {

        // Overwritten even when the instance already exists.
        mContext = context;
        if (configUtils == null){
            configUtils = new ConfigUtils();
        }
        return configUtils;
    }

    public void getConfig() {
        if (register.compareAndSet(false,true)) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(myNetReceiver, mFilter);
        }
        // When offline no request is sent; the registered receiver calls getConfig again once a
        // network becomes available.
        if (QTools.isNetworkConnected(mContext)) {
            // 拉取配置文件
            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("deviceId", QTools.getDeviceId(mContext));
            requestParams.put("appVersion", QTools.getAppVersion(mContext));
            requestParams.put("moduleVersion", QTools.getModuleVersion());
            requestParams.put("osVersion", QTools.getOSVersion());
            requestParams.put("model", QTools.getModel());
            requestParams.put("size", QTools.getSize(mContext));
            requestParams.put("dpi", QTools.getDpi(mContext));
            Windmill.post(mContext, QTools.getBaseUrl(mContext) + "/v2/m/api/config/notice")
                    .params(requestParams)
                    .build()
                    .execute(new Callback<NoticeConfigResult>() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Incremented when a request starts, so the count covers attempts that
                            // later fail or return nothing.
                            getConfigCount = getConfigCount + 1;
                        }

                        @Override
                        public NoticeConfigResult parseResponse(WindmillResponse response) throws Exception {
                            String res = response.httpResponse.body().string();
                            JSONObject jsonObject = new JSONObject(res);
                            // The body must be a JSON object with a "data" field; getString throws
                            // JSONException when it is absent.
                            String strData = jsonObject.getString("data");
                            NoticeConfigResult result = new Gson().fromJson(strData, NoticeConfigResult.class);
                            return result;
                        }

                        @Override
                        public void onSuccess(NoticeConfigResult configResult) {
                            if(configResult == null) {
                                // Trace: attempt 1 sets the count to 1 and a null result retries
                                // after 8000 ms; attempt 2 does the same; attempt 3 reaches 3, so
                                // the receiver is dropped instead.
                                if (getConfigCount < 3) { //确保只拉取配置3次
                                    mHandler.sendEmptyMessageDelayed(0,8000);
                                } else {
                                    if (unRegister.compareAndSet(false,true)){
                                        mContext.unregisterReceiver(myNetReceiver);
                                    }
                                }
                            } else {
                                // The config is stored as JSON under KEY_CONFIG, and the receiver
                                // is dropped so connectivity changes trigger no more fetches.
                                SharepreferenceManager.setString(mContext,Constant.KEY_CONFIG,new Gson().toJson(configResult));
                                if (unRegister.compareAndSet(false,true)) {
                                    mContext.unregisterReceiver(myNetReceiver);
                                }
                            }
                        }
                    });
        }
    }

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                // Uses the same limit of three as the handler retry, so reconnects stop fetching
                // once three attempts have started.
                if (netInfo != null && netInfo.isAvailable() && getConfigCount < 3) { //确保只拉取配置3次
                    // 忽略注册时收到的第一次广播
                    if (firstChange.getAndSet(true)){
                        getConfig();
                    }
                }
            }
        }
    };

}
