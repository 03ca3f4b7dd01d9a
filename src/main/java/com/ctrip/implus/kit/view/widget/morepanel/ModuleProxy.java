package com.ctrip.implus.kit.view.widget.morepanel;

import com.ctrip.implus.lib.model.message.Message;

/**
 * Sends the messages built by the more-panel actions into the current chat.
 */
public interface ModuleProxy {

    void sendMessage(Message message);
}
