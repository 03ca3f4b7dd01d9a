/*
 * Runs JSON HTTP requests on a cached thread pool and reports each outcome back on the main
 * thread. connectionHttp sets the timeouts and JSON headers, adds either the given headers or the
 * SDK access token, writes the body for POST, then reads the response and decompresses it if it is
 * gzipped. A 200 response is first parsed into ResponseBaseBean. When ret is true the full raw
 * string goes to onSuccess; when it is false, errcode and errmsg become an
 * AbLiveDetectApiException. Unparseable bodies, other HTTP codes and thrown exceptions become
 * errors as well. getClientInfo separately builds a JSON description of the device and the SDK.
 */
package com.lanvonix.ablivedetectkit.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanvonix.ablivedetectkit.AbLiveDetectSDKInitializer;
import com.lanvonix.ablivedetectkit.util.ApplicationUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AbHttpHelper {

    /**
     * The nested holder creates the single instance on the first getInstance call, and class
     * initialization makes that creation happen only once.
     */
    private static class Holder {
        private static AbHttpHelper INSTANCE = new AbHttpHelper();
    }

    private AbHttpHelper() {
    }

    public static AbHttpHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Overwritten by every connectionHttp call; the request threads use their own final
     * httpCallbackListener instead.
     */
    private AbHttpCallback abHttpCallback;

    /**
     * A cached pool reuses idle threads and creates new ones as needed, so concurrent requests do
     * not queue behind each other.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();//获取缓存线程池

    /**
     * Used for both the connect and the read timeout, in milliseconds: 1000 * 5 = 5000 ms each.
     */
    public static int DEFAULT_SOCKET_TIMEOUT = 1000 * 5;//5秒超时

    public void connectionHttp(final Map<String, String> headMap, final String urlStr, final String methodStr, final String requestBodyJson, final AbHttpCallback httpCallbackListener) {
        abHttpCallback = httpCallbackListener;
        // Bound to the main looper, so every callback runs on the UI thread, whichever thread
        // called connectionHttp.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                try {
                    URL url = new URL(urlStr);
                    // The choice depends only on whether the URL text contains "https"; apart from
                    // the cast, both branches set up the connection the same way.
                    if (url.toString().contains("https")) {
                        httpURLConnection = (HttpsURLConnection) url.openConnection();
                        ((HttpsURLConnection) httpURLConnection).getHostnameVerifier();
                    } else {
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                    }
                    httpURLConnection.setConnectTimeout(DEFAULT_SOCKET_TIMEOUT);
                    httpURLConnection.setReadTimeout(DEFAULT_SOCKET_TIMEOUT);
                    // Only the exact string "POST" turns on output. Any other method string, null
                    // included, sends a GET.
                    if ("POST".equals(methodStr)) {
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setRequestMethod("POST");
                    } else {
                        httpURLConnection.setRequestMethod("GET");
                    }
                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    httpURLConnection.setRequestProperty("Content-type", "application/json;charset=utf8");
                    // Asking for gzip here is why the response branch below can wrap the stream in
                    // a GZIPInputStream.
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    //添入请求头
                    if (headMap == null) {
                        if (!TextUtils.isEmpty(AbLiveDetectSDKInitializer.getDefault().getAccessToken()))
                            httpURLConnection.setRequestProperty("accessToken", AbLiveDetectSDKInitializer.getDefault().getAccessToken());
                    } else {
                        for (Map.Entry<String, String> entry : headMap.entrySet()) {
                            httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    //建立连接
                    httpURLConnection.connect();
                    //判断请求方式是否是post方法
                    if ("POST".equals(methodStr)) {
                        //写入请求数据
                        OutputStream os = httpURLConnection.getOutputStream();
                        // For a POST the body must be non-null. An empty string writes zero bytes,
                        // while a null body throws here and is reported as the -1 error by the
                        // outer catch.
                        os.write(requestBodyJson.getBytes("utf-8"));
                        os.flush();
                        os.close();
                    }

                    // Only a 200 response is read as a body. Any other code, including other 2xx
                    // codes, becomes an error carrying the HTTP code and message.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //构造文件读取流，缓冲流，方便读取文件（也可以用按字节传输）
                        String content_encode = httpURLConnection.getContentEncoding();
                        inputStream = httpURLConnection.getInputStream();
                        if (content_encode != null && !"".equals(content_encode)) {
                            if (content_encode.contains("gzip")) {
                                // Any Content-Encoding value that contains "gzip" triggers
                                // decompression; other encodings are read as plain UTF-8 text.
                                inputStream = new GZIPInputStream(httpURLConnection.getInputStream());//如果压缩了，使用 GZIPInputStream
                            }
                        }
                        //存取从服务器中读取的String内容
                        StringBuilder sb = new StringBuilder();
                        String line;
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        // readLine drops the line breaks, so a multi-line body is joined into one
                        // line before it is parsed.
                        while ((line = responseReader.readLine()) != null) {
                            sb.append(line);
                        }
                        responseReader.close();
                        inputStream.close();
                        ResponseBaseBean responseJsonBean = null;

                        Gson gson = new Gson();
                        try {
                            // Only the common envelope is parsed here; the full string is kept so
                            // the callback can parse its own typed result from it.
                            responseJsonBean = gson.fromJson(sb.toString(), new TypeToken<ResponseBaseBean>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Gson returns null for an empty body, and the catch above leaves null on
                        // malformed JSON, so both cases end as the -1 error.
                        if (responseJsonBean == null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (httpCallbackListener != null) {
                                        AbLiveDetectApiException error = new AbLiveDetectApiException(-1, "服务器异常");
                                        httpCallbackListener.onError(error);
                                    }
                                }
                            });
                            return;
                        }

                        // With a null listener nothing is posted. Thread.interrupted also clears
                        // the interrupt flag of the pool thread.
                        if (httpCallbackListener != null && !Thread.interrupted()) {
                            if (responseJsonBean.ret) {
                                final String finalResponseString = sb.toString();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        httpCallbackListener.onSuccess(finalResponseString);
                                    }
                                });
                            } else {
                                // Copied into final locals so the posted runnable can read them
                                // after this thread has moved on.
                                final int errCode = responseJsonBean.errcode;
                                final String errMsg = responseJsonBean.errmsg;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        httpCallbackListener.onError(new AbLiveDetectApiException(errCode, errMsg));
                                    }
                                });
                            }
                        }
                    } else {
                        Log.i("20170830", httpURLConnection.getResponseCode() + "," + httpURLConnection.getResponseMessage());
                        // The HTTP status code itself becomes the error code, for example 500 with
                        // the server's reason phrase.
                        final int errCode = httpURLConnection.getResponseCode();
                        final String errmsg = httpURLConnection.getResponseMessage();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (httpCallbackListener != null) {
                                    AbLiveDetectApiException error = new AbLiveDetectApiException(errCode, errmsg);
                                    httpCallbackListener.onError(error);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Malformed URLs, timeouts, I/O errors and a bad gzip header all end up here
                    // and are reported with code -1.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (httpCallbackListener != null) {
                                AbLiveDetectApiException error = new AbLiveDetectApiException(-1, "服务器异常");
                                httpCallbackListener.onError(error);
                            }
                        }
                    });
                } finally {
                    // Runs on every path, including the early return after an unparseable body; it
                    // closes the stream for the paths that threw before the explicit close.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // connectionHttp returns at once, and callers receive results only through the callback.
        executorService.execute(runnable);
    }

    /**
     * Returns the JSON text even when a put fails, with whatever fields were added before the
     * failure; a null token makes put leave the token key out.
     */
    public static String getClientInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model", ApplicationUtils.getDeviceModel());
            jsonObject.put("brand", ApplicationUtils.getDeviceBrand());
            jsonObject.put("os", Build.VERSION.RELEASE);
            jsonObject.put("deviceType", "android");
            jsonObject.put("version", "2.5.0");
            jsonObject.put("appIdentifier", "com.lanvonix");
            jsonObject.put("token", AbLiveDetectSDKInitializer.getDefault().getAccessToken());
            AbLiveDetectSDKInitializer.getDefault().getAccessToken();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
