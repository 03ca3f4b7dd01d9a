/*
 * Supplies the chat holder for a given custom MessageContent class, chosen according to the isMe
 * flag.
 */
package com.ctrip.implus.kit.extend;

import com.ctrip.implus.kit.adapter.chatholder.BaseChatHolder;
import com.ctrip.implus.lib.model.message.MessageContent;

/**
 * 自定义消息EXTBaseHolder返回类
 */
public interface ChatExtendHolderFactory<T extends MessageContent> {

    BaseChatHolder getItemHolder(Class<T> messageClass, boolean isMe);
}
