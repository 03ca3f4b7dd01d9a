package com.ctrip.implus.lib.manager.imchannel;

import android.content.Context;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;

/**
 * IM SDK 基础接口
 */
public interface IIMChannel {

    /**
     * 初始化IM SDK
     */
    void init(Context context);

    //设置消息监听
    void setOnMessageReceivedListener(OnReceiveMessageListener listener);

    //设置连接状态变更监听
    void setOnConnectionStatusChangedListener(OnConnectionStatusChangedListener connectionStatusChangedListener);

    //设置会话状态变更的监听
    void setOnConversationChangedListener(OnConversationChangedListener listener);

    //连接socket
    void connect(ResultCallBack connectCallBack);

    //socket补偿连接
    void connectCompensate(boolean isCheckFirst, ResultCallBack callBack);

    //获取连接状态
    void getConnectStatus(ResultCallBack<ConnectionStatus> connectCallBack);

    //发消息
    void sendMessage(Message message, SendMessageCallBack callBack);

    // 删除消息
    void deleteMessage(Message message, ResultCallBack callBack);

    // 撤销消息
    void revokeMessage(Message message, ResultCallBack callBack);

    // 断开连接
    void disconnect();

    // 将会话内的消息标记为已读
    void makeConversationMessageAsRead(String conversationId);
}
