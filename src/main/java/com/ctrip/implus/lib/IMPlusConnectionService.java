package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;

/**
 * IMPlus内Connection模块的服务接口<br>
 *
 */
public interface IMPlusConnectionService {
    /**
     * 连接IMServer<br>
     *
     * @param callBack
     */
    void connect(ResultCallBack callBack);

    /**
     * 断开IMServer连接<br>
     */
    void disconnect();

    /**
     * 补偿连接<br>
     *
     * @param force
     * @param callBack
     */
    void connectCompensate(boolean force, ResultCallBack callBack);

    /**
     * 添加连接状态变化监听器<br>
     *
     * @param listener
     */
    void addConnectionStatusChangedListener(OnConnectionStatusChangedListener listener);

    /**
     * 移除连接状态变化监听器<br>
     *
     * @param listener
     */
    void removeConnectionStatusChangedListener(OnConnectionStatusChangedListener listener);
}
