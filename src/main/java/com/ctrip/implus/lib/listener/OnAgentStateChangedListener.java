package com.ctrip.implus.lib.listener;

import com.ctrip.implus.lib.sdkenum.AgentState;

/**
 * 客服状态变化通知
 */
public interface OnAgentStateChangedListener {
    /**
     * @param state the new state
     * @param isFirst false for the first state after initialize and true for each later change;
     *                the listeners show their confirm dialog only when it is true
     */
    void onChanged(AgentState state, boolean isFirst);
}
