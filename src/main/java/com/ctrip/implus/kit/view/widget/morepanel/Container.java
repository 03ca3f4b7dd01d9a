package com.ctrip.implus.kit.view.widget.morepanel;

import android.support.v4.app.Fragment;

import com.ctrip.implus.lib.model.Conversation;

/**
 * What the more-panel actions work in: the chat fragment that hosts them, its conversation and
 * the proxy that sends their messages.
 */
public class Container {

    public final Fragment activity;
    public final Conversation conversation;
    public final ModuleProxy proxy;

    public Container(Fragment activity, Conversation conversation, ModuleProxy proxy) {
        this.activity = activity;
        this.conversation = conversation;
        this.proxy = proxy;
    }
}
