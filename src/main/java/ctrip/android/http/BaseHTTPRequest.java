/*
 * Describes one SOA HTTP request. Transport settings live in fields marked ParamsIgnore, while
 * every other field, from this class or a subclass, becomes a body parameter through reflection in
 * getParams. The fluent setters return this for chaining. buildReqeust creates an anonymous
 * subclass with a fixed path and an explicit parameter map, converting its org.json values to
 * fastjson. SOAHTTPHelperV2 reads fullUrl, getUrl and getPath to build the address, and it sets
 * the retry flag.
 */
package ctrip.android.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class BaseHTTPRequest {

    public enum Method {
        GET, POST, MULTIPART_POST;
    }

    @ParamsIgnore
    private Map<String, Object> params;

    @ParamsIgnore
    private BaseHTTPRequest.Method method = Method.POST;

    @ParamsIgnore
    private String encoding="utf-8";

    /**
     * Timeout in milliseconds, 30 seconds by default; the retry logic in SOAHTTPHelperV2 can lower
     * it.
     */
    @ParamsIgnore
    private int timeout = 30 * 1000;

    @ParamsIgnore
    private boolean https = true;

    /**
     * Not marked ParamsIgnore, so the head is sent as the "head" parameter unless the explicit map
     * already has that key.
     */
    protected JSONObject head = CtripHTTPClientV2.buildRequestHeadForFastjson(null);

    @ParamsIgnore
    String fullUrl="";

    @ParamsIgnore
    private boolean isRetry=false;

    /**
     * Starts from the explicit map, which is filled in place, or from a fresh map when none was
     * set, then walks from the runtime class up to Object and adds each field by name. Superclass
     * fields come later, so a same-named field higher up overwrites one below it. For a request
     * from buildReqeust, the captured path is a synthetic field and is skipped, and every
     * BaseHTTPRequest field except head is ignored, so the result is the given map plus "head".
     */
    public Map<String, Object> getParams() {
        Map<String, Object> params = this.params;
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        Class<?> clazz = getClass();
        while (clazz != Object.class) {
            Field[] fileds = clazz.getDeclaredFields();
            for (Field f : fileds) {
                // skip ignored fields and synthetic fields (outer-instance references, captured variables)
                if (f.isAnnotationPresent(ParamsIgnore.class) || f.isSynthetic()) {
                    continue;
                }
                // Needed because most fields are private; an IllegalAccessException only logs and
                // skips that field.
                f.setAccessible(true);
                try {
                    if (params.containsKey("head") && "head".equals(f.getName())) {
                        continue;
                    }
                    params.put(f.getName(), f.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            clazz = clazz.getSuperclass();
        }
        return params;
    }

    public String getUrl(){
        return "";
    }

    public String getPath() {
        return "";
    }

    /**
     * Values are converted by printing them and reparsing the text with fastjson. If params is
     * null the loop throws, the error is logged and params stays null, so getParams later builds a
     * new map. A failed conversion stops the loop and leaves the later keys as they were.
     */
    public static BaseHTTPRequest buildReqeust(final String path, Map<String, Object> params) {
        BaseHTTPRequest request = new BaseHTTPRequest() {
            @Override
            public String getPath() {
                return path;
            }
        };
        /* 将 org.json 类型的参数转换为 fastjson 类型 */
        try {
            for(String key : params.keySet()) {
                Object obj = params.get(key);
                if(obj instanceof JSONArray) {
                    JSONArray arr = (JSONArray)obj;
                    com.alibaba.fastjson.JSONArray fastArr = JSON.parseArray(arr.toString());
                    params.put(key, fastArr);
                }else if(obj instanceof org.json.JSONObject) {
                    org.json.JSONObject json = (org.json.JSONObject)obj;
                    com.alibaba.fastjson.JSONObject fastObj = JSON.parseObject(json.toString());
                    params.put(key, fastObj);
                }
            }
        }catch (Exception e) {
            LogUtil.e("BaseHttpRequest", "error: " + e.getMessage());
        }
        request.params = params;
        return request;
    }

    public BaseHTTPRequest fullUrl(String url){
        this.fullUrl = url;
        return this;
    }

    public BaseHTTPRequest setMethod(BaseHTTPRequest.Method method) {
        this.method = method;
        return this;
    }

    public BaseHTTPRequest setHead(JSONObject head) {
        this.head = head;
        return this;
    }

    public BaseHTTPRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public BaseHTTPRequest setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public BaseHTTPRequest setHttps(boolean https) {
        this.https = https;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public JSONObject getHead() {
        return this.head;
    }

    public String getEncoding() {
        return encoding;
    }

    public BaseHTTPRequest.Method getMethod() {
        return method;
    }

    public boolean isHttps() {
        return https;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }
}
