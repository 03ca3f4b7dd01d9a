package com.lanvonix.abauthenticationkit.callback;

import com.lanvonix.abauthenticationkit.net.AbAuthApiException;

/**
 * Result of the landlord real-name check: the server's requestBizNo on success. onCancel (the
 * user left the page) may be left out by listeners that only want the result.
 */
public interface AbLandlordAuthListener {
    void onSuccess(String idNo, String name, String requestBizNo);

    void onError(AbAuthApiException e, String idNo, String name);

    default void onCancel() {
    }
}
