package com.ctrip.implus.kit.view.widget.chatedittext;

import java.util.Collection;

/**
 * 输入栏发送消息监听
 */
public interface OnSendMessageListener {

    void onSendText(String message);

    /**
     * Text that @-mentions members; atUids are the mentioned members' uids.
     */
    void onSendAt(String message, Collection<String> atUids);

    void onSendAudio(float seconds, String filePath);
}
