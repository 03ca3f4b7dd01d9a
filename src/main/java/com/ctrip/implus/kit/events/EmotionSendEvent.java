/*
 * Carries the GifEmotionItemInfo of an emotion that was chosen for sending.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.kit.view.widget.emoji.GifEmotionItemInfo;

/**
 * 发送表情消息事件
 */
public class EmotionSendEvent {

    public GifEmotionItemInfo emotionItemInfo;

    public EmotionSendEvent(GifEmotionItemInfo emotionItemInfo) {
        this.emotionItemInfo = emotionItemInfo;
    }
}
