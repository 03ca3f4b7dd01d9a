package com.lanvonix.ablivedetectkit.callback;

import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;

/**
 * Result of the guest/order liveness check.
 */
public interface AbLiveResultListener {
    void onSuccess();

    void onError(AbLiveDetectApiException e);
}
