package com.ctrip.implus.lib.callback;

/**
 * Outcome of an asynchronous call: a status code, the result (may be null) and a message.
 */
public interface ResultCallBack<T> {

    enum StatusCode {
        SUCCESS,
        FAILED
    }

    void onResult(StatusCode statusCode, T result, String msg);
}
