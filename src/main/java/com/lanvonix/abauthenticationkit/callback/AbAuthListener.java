package com.lanvonix.abauthenticationkit.callback;

import com.lanvonix.abauthenticationkit.net.AbAuthApiException;

/**
 * Result of the guest real-name check, with the ID number and name that were checked.
 */
public interface AbAuthListener {
    void onSuccess(String idNo, String idName);

    void onError(AbAuthApiException e, String idNo, String idName);
}
