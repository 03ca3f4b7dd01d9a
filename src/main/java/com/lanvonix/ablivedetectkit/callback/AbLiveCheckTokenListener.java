/*
 * Callback pair for the token check: onSuccess carries nothing, onError carries the failure.
 */
package com.lanvonix.ablivedetectkit.callback;

import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;

/**
 * Result of checkToken.
 */
public interface AbLiveCheckTokenListener {
    void onSuccess();

    void onError(AbLiveDetectApiException e);
}
