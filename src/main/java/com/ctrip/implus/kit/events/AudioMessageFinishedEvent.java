/*
 * Carries the audio message whose playback ended and the play status it last had, for
 * IAudioController.onEvent to act on.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;

/**
 * 语音消息播放结束事件
 */
public class AudioMessageFinishedEvent {

    public Message chatMessage;

    public MessagePlayStatus lastPlayStatus;

    public AudioMessageFinishedEvent(Message chatMessage, MessagePlayStatus lastPlayStatus) {
        this.chatMessage = chatMessage;
        this.lastPlayStatus = lastPlayStatus;
    }
}
