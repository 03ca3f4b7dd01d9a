package com.lanvonix.ablivedetectkit.callback;

import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;

/**
 * Result of verifyCheck: whether the liveness check may run, and the text to show when not.
 */
public interface AbLiveCheckListener {
    void onSuccess(boolean success, String endtips);

    void onError(AbLiveDetectApiException err);
}
