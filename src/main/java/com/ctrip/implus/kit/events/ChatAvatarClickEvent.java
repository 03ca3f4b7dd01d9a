/*
 * Carries everything about a tapped chat avatar: its message, the partner jid, the sender uid,
 * whether the sender is the local user (isSelf), and the tapped avatar view.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;
import android.view.View;

/**
 * 聊天头像点击事件
 */
public class ChatAvatarClickEvent {

    public Message message;

    public String partnerJid;

    public String senderUid;

    public boolean isSelf;

    public View avatarView;

    public ChatAvatarClickEvent(Message message, String partnerJid, String senderUid, boolean isSelf, View avatarView) {
        this.message = message;
        this.partnerJid = partnerJid;
        this.senderUid = senderUid;
        this.isSelf = isSelf;
        this.avatarView = avatarView;
    }
}
