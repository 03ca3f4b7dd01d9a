/*
 * Holds one HTTP request. The constructor rejects a null URL and any method other than GET, POST
 * or DELETE, in any letter case, then appends the query string from params to the URL.
 */
package com.lanvonix.ablivedetectkit.net;

public class AbRequest {
    public static final String GET_METHOD_NAME = "GET";
    public static final String POST_METHOD_NAME = "POST";
    public static final String DELETE_METHOD_NAME = "DELETE";

    private String url;

    private String method;

    private AbRequestParams params;

    public AbRequest(String url, String method, AbRequestParams params) {
        this.url = url;
        this.method = method;
        this.params = params;

        if (url == null) {
            throw new IllegalArgumentException("url地址不能为空");
        } else if (method == null || !method.equalsIgnoreCase(GET_METHOD_NAME) && !method.equalsIgnoreCase(POST_METHOD_NAME)
            && !method.equalsIgnoreCase(DELETE_METHOD_NAME)) {
            throw new IllegalArgumentException("method 只支持get,post 不支持:" + method);
        }

        // The URL is reassigned only after validation, so getUrl() already includes the query
        // string for every method, while getParams() still returns the params.
        this.url = getUrlWithQueryString(url, params);
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public AbRequestParams getParams() {
        return params;
    }

    private String getUrlWithQueryString(String url, AbRequestParams params) {
        if (params != null) {
            String paramString = params.getParamString();

            if (!url.contains("?")) {
                url += "?" + paramString;
            } else {
                url += "&" + paramString;
            }
        }

        return url;
    }
}
