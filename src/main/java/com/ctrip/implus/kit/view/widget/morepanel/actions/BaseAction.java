/*
 * Base type for every entry in the more-actions panel. Only the icon resource and title are
 * serialized. The index, container and input bar are transient and must be set through the setters
 * before onClick or the conversation accessors run, since getContainer throws once the container
 * is missing, for example after deserialization. Subclasses reach the hosting fragment, the
 * conversation and the send path through that container.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ctrip.implus.kit.view.widget.chatedittext.ChatInputBar;
import com.ctrip.implus.kit.view.widget.morepanel.Container;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;

import java.io.Serializable;

public abstract class BaseAction implements Serializable {
    // 自定义属性
    private int iconResId;
    private String title;
    private transient int index;
    private transient Container container;
    private transient ChatInputBar chatInputBar;


    protected BaseAction(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public abstract void onClick();

    /**
     * 更改ChatInputBar定位
     */
    public void resetChatInputBar() {
        if (this.chatInputBar != null) {
            this.chatInputBar.resetPosition();
        }


    }

    public Activity getActivity() {
        // The container's activity field holds a Fragment, and the Activity is taken from it.
        return getContainer().activity.getActivity();
    }

    public Fragment getFragment() {
        return getContainer().activity;
    }

    public Conversation getConversation() {
        return getContainer().conversation;
    }

    public Container getContainer() {
        if (this.container == null) {
            throw new RuntimeException("container be recycled by vm ");
        }
        return this.container;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected int makeRequestCode(int requestCode) {
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        // Puts index + 1 in the upper bits and the base code in the low byte: index 0 with code 2
        // gives 256 + 2 = 258. Codes outside 0 to 255, negatives included, are rejected above.
        return ((this.index + 1) << 8) + (requestCode & 0xff);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setChatInputBar(ChatInputBar chatInputBar) {
        this.chatInputBar = chatInputBar;
    }

    protected void sendMessage(Message message) {
        getContainer().proxy.sendMessage(message);
    }
}
