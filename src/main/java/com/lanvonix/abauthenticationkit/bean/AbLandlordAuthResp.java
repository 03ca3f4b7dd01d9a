package com.lanvonix.abauthenticationkit.bean;

import com.lanvonix.abauthenticationkit.net.ResponseBaseBean;

/**
 * Answer of the landlord real-name call: data.requestBizNo names the result.
 */
public class AbLandlordAuthResp extends ResponseBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String requestBizNo;

        public String getRequestBizNo() {
            return requestBizNo;
        }
    }
}
