/*
 * Adds pause and resume notifications to the AudioPlayAndLoadCallback audio callbacks.
 */
package com.ctrip.implus.kit.listener;

/**
 * 声音播放回调接口 & 可显示页面的声音播放回调接口
 */

public interface SpeechPlayAndLoadCallback extends AudioPlayAndLoadCallback {

    void onAudioPause();
    void onAudioResume();
}
