/*
 * Configures the shared HTTP layer in one HttpConfig.init call, passing a base-URL factory, a
 * header factory, a logging factory, a request interceptor and the SDK test flag. The URL factory
 * picks the scheme from its https argument and the gateway prefix from IMSDK.isTest(). The header
 * factory builds the user agent from IMSDKConfig values and leaves JSON head building to
 * IMHttpClientManager. Metrics go to the monitoring agent, logging is open only in test mode, and
 * the interceptor takes no request.
 */
package ctrip.android.imlib.sdk.config;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.IBaseUrlFactory;
import ctrip.android.http.IHttpHeaderFactory;
import ctrip.android.http.IHttpRequestInterceptor;
import ctrip.android.http.ILoggerFactory;
import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.sdk.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class IMHttpConfig {
	/**
	 * 初始化 Http
	 */
	public static void initHttp() {
		HttpConfig.init(new IBaseUrlFactory() {

			@Override
			public String getBaseUrl(final String pathUrl, boolean https) {
				final String URL_UAT_PREFIX = "gateway.uat.example/restapi/soa2/";
				final String URL_PRO_PREFIX = "m.app.example/restapi/soa2/";
				final String proHttpsPrefix = "m.app.example/restapi/soa2/";

				StringBuilder sb = new StringBuilder();
				if (https) {
					sb.append("https://");
				}
				else {
					sb.append("http://");
				}

				if (IMSDK.isTest()) {
					sb.append(URL_UAT_PREFIX);
				}
				else {
					if (https) {
						sb.append(proHttpsPrefix);
					}
					else {
						sb.append(URL_PRO_PREFIX);
					}
				}

				return sb.toString();
			}

		}, new IHttpHeaderFactory() {
			// Created on the first call and the same map is returned afterwards, so entries a
			// caller puts in it stay for later requests.
			Map<String, String> headers;
			
			@Override
			public Map<String, String> getHttpHeaders() {
				if(headers == null) {
					headers = new HashMap<String, String>();
				}
				return headers;
			}

			@Override
			public String getUserAgent() {
				 // With the default app ID and HTTP version this yields
				 // okhttp3-android-99999999-713.000, and a later setChatAppId changes the middle
				 // part.
				 return "okhttp3-android-" + IMSDKConfig.getChatAppID() + "-" +
				 IMSDKConfig.currentHttpVersion();
			}

			@Override
			public JSONObject getFastJsonHead(Map<String, Object> headMap) {
				return IMHttpClientManager.instance().getFastJsonHead(headMap);
			}

		}, new ILoggerFactory() {

			@Override
			public void log(String key, Number dr, HashMap<String, String> tags) {
				// 使用了 UBT,Metric
				UBTMobileAgent.getInstance().trackMonitor(key, dr, tags);
			}

			@Override
			public boolean isAppOnForeground() {
				return DeviceUtil.isAppOnForeground();
			}

            @Override
            public boolean logOpen() {
                return IMSDK.isTest();
            }
        }, new IHttpRequestInterceptor() {

			@Override
			public boolean needInterceptSOARequest(String serviceCode,
					String operation) {
				// Always false, so this configuration marks no SOA request for interception.
				return false;
			}

			@Override
			public String interceptSOARequest(String serviceCode,
                                              String operation, JSONObject requestBody, String customHeader,
                                              String debugHeader, long timeOutInMillis, String requestedTag,
                                              CtripHTTPCallbackV2 callback) {
				return null;
			}

			@Override
			public void cancelRequest(String requestTag) {

			}

		    @Override
		    /**
		     * 是否自动写cookie
		     */
		    public boolean autoSetCookie() {
		        // True lets the HTTP layer write cookies itself.
		        return true;
		    }

            @Override
            public void antiBot(String responseBody) {

            }
        }, IMSDK.isTest());
	}
}
