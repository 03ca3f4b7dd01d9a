package com.ctrip.implus.kit.listener;

import com.ctrip.implus.kit.events.AudioMessageFinishedEvent;

/**
 * 音频播放控制器: keys the play state of a chat's audio messages and moves on to the next clip
 * when one finishes.
 */
public interface IAudioController {

    void onEvent(AudioMessageFinishedEvent event);
}
