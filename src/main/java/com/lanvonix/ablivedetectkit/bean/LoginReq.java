/*
 * Login body holding the app id and user certificate, write-only and filled through its two
 * setters.
 */
package com.lanvonix.ablivedetectkit.bean;

/**
 * Body of /api/sdk/auth/login.json.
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
