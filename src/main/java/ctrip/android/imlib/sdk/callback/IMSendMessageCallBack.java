package ctrip.android.imlib.sdk.callback;

import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.model.IMMessage;

/**
 * Reports each send state of a message (sending, sent, error ...) with an optional error text.
 */
public interface IMSendMessageCallBack {

    void onSent(IMMessage message, MessageSendStatus status, String errorMsg);
}
