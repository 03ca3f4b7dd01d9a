/*
 * Carries the tapped image message and the thumbnail view it was shown in, for receivers to use.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;
import android.view.View;

/**
 * 图片消息点击事件
 */
public class ImageMessageClickEvent {

    public Message message;

    public View thumbView;

    public ImageMessageClickEvent(Message message, View thumbView) {
        this.message = message;
        this.thumbView = thumbView;
    }
}
