/*
 * Login request body; APIClient.login sends its two fields as JSON produced by Gson.
 */
package com.lanvonix.abauthenticationkit.bean;

/**
 * Body of the login call.
 */
public class LoginReq {
    private String appId;
    private String userCert;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserCert(String userCert) {
        this.userCert = userCert;
    }
}
