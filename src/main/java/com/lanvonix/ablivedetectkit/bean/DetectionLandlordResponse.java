package com.lanvonix.ablivedetectkit.bean;

import com.lanvonix.ablivedetectkit.net.ResponseBaseBean;

/**
 * Answer of /api/v1/service/imgVerify.json: data.requestBizNo names the passed check.
 */
public class DetectionLandlordResponse extends ResponseBaseBean {
    public Data data;

    public static class Data {
        public String requestBizNo;
    }
}
