package com.lanvonix.abauthenticationkit.net;

/**
 * An error reported by the SDK: the server's errcode and errmsg, or -1 for local failures.
 */
public class AbAuthApiException extends Exception {
    private int ecode;
    private String emsg;

    public AbAuthApiException(int ecode, String emsg) {
        super(emsg);
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public String getEmsg() {
        return emsg;
    }
}
