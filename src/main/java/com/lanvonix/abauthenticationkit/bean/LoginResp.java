package com.lanvonix.abauthenticationkit.bean;

import com.lanvonix.abauthenticationkit.net.ResponseBaseBean;

/**
 * Answer of the login call: data.accessToken is the SDK token.
 */
public class LoginResp extends ResponseBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
