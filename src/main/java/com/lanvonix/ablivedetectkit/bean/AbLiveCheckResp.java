package com.lanvonix.ablivedetectkit.bean;

import com.lanvonix.ablivedetectkit.net.ResponseBaseBean;

/**
 * Answer of /api/sdk/auth/verifyCheck.json: data.allowed says whether the check may run,
 * data.content is the text shown when it may not.
 */
public class AbLiveCheckResp extends ResponseBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean allowed;
        private String content;

        public boolean isAllowed() {
            return allowed;
        }

        public String getContent() {
            return content;
        }
    }
}
