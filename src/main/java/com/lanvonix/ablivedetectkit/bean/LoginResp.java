/*
 * Login answer: the common envelope plus data.accessToken. getData returns null when no data
 * object was filled in.
 */
package com.lanvonix.ablivedetectkit.bean;

import com.lanvonix.ablivedetectkit.net.ResponseBaseBean;

/**
 * Answer of /api/sdk/auth/login.json: data.accessToken is the SDK token.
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
