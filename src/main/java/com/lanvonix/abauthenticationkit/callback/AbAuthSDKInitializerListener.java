/*
 * Init outcome callbacks: onSuccessInit carries nothing, and onErrorInit carries the
 * AbAuthApiException with its code and message.
 */
package com.lanvonix.abauthenticationkit.callback;

import com.lanvonix.abauthenticationkit.net.AbAuthApiException;

/**
 * Result of AbAuthManager.init.
 */
public interface AbAuthSDKInitializerListener {
    void onSuccessInit();

    void onErrorInit(AbAuthApiException e);
}
