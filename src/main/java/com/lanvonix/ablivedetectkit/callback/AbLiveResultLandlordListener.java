package com.lanvonix.ablivedetectkit.callback;

import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;

/**
 * Result of the landlord liveness check: the server's requestBizNo on success.
 */
public interface AbLiveResultLandlordListener {
    void onSuccess(String requestBizNo);

    void onError(AbLiveDetectApiException e);

    void onCancel();
}
