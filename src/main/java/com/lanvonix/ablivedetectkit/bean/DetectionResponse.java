/*
 * The common envelope plus a data block from imgVerify: a pass flag, a message and tips for
 * display.
 */
package com.lanvonix.ablivedetectkit.bean;

import com.lanvonix.ablivedetectkit.net.ResponseBaseBean;

/**
 * Answer of /api/sdk/auth/imgVerify.json.
 */
public class DetectionResponse extends ResponseBaseBean {
    public Data data;

    public static class Data {
        public boolean success;
        public String message;
        public String tips;
    }
}
