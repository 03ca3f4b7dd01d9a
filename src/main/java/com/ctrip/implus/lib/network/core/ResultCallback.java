/*
 * Receives one request's outcome: an exception, or the parsed body, which may be null.
 */
package com.ctrip.implus.lib.network.core;

import com.alibaba.fastjson.JSONObject;

public abstract class ResultCallback {

    public abstract void onError(Exception e);

    public abstract void onSuccess(JSONObject result);


}
