package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Gives the headers, user agent and SOA "head" object sent with each request.
 */
public interface IHttpHeaderFactory {

    Map<String, String> getHttpHeaders();

    String getUserAgent();

    JSONObject getFastJsonHead(Map<String, Object> headMap);
}
