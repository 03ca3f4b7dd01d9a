/*
 * Callback pair for SDK initialization: onSuccessInit on success, otherwise onErrorInit with the
 * exception.
 */
package com.lanvonix.ablivedetectkit.callback;

import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;

/**
 * Result of AbLiveDetectManager.init.
 */
public interface AbLiveDetectInitializerListener {
    void onSuccessInit();

    void onErrorInit(AbLiveDetectApiException e);
}
