package com.lanvonix.ablivedetectkit.net;

/**
 * Raw result of a request: the whole response body on success, or the error.
 */
public interface IAbHttpCallback {
    void onSuccess(String jsonStr);

    void onError(AbLiveDetectApiException error);
}
