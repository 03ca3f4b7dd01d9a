package com.lanvonix.ablivedetectkit.net;

/**
 * An error reported by the SDK: a server errcode (or -1 / -1000 for local failures), its message
 * and, for a failed image check, the server's tips.
 */
public class AbLiveDetectApiException extends Exception {
    private int ecode;
    private String emsg;
    private String tips;

    public AbLiveDetectApiException(int ecode, String emsg) {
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

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
