/*
 * Abstract BaseChatHolder base for custom message holders; it adds only the item-view constructor.
 */
package com.ctrip.implus.kit.extend;

import android.view.View;

import com.ctrip.implus.kit.adapter.chatholder.BaseChatHolder;

/**
 * 自定义类型消息EXTBaseHolder基类
 */
public abstract class ChatExtendBaseHolder extends BaseChatHolder {

    public ChatExtendBaseHolder(View itemView) {
        super(itemView);
    }
}
