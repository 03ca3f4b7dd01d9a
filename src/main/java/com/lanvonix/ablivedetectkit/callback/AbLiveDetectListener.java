package com.lanvonix.ablivedetectkit.callback;

/**
 * 活体检测监听: held by AbLiveDetectSDKInitializer for the host app; the SDK calls nothing on it.
 */
public interface AbLiveDetectListener {
}
