package com.lanvonix.abauthenticationkit.net;

/**
 * The envelope of every response: ret false means the call failed with errcode and errmsg.
 */
public class ResponseBaseBean {
    public boolean ret;
    public int errcode;
    public String errmsg;
}
