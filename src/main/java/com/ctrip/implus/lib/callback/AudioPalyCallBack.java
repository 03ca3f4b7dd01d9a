/*
 * One method per playback state change, from preparation to completion, pause, resume, stop or
 * error.
 */
package com.ctrip.implus.lib.callback;

/**
 * Playback events of IMPlusPlayerManager.
 */
public interface AudioPalyCallBack {
    void onPrepared();

    void onComplete();

    void onPause();

    void onResume();

    void onStop();

    void onError();
}
