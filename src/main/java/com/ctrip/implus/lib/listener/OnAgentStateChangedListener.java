package com.ctrip.implus.lib.listener;

import com.ctrip.implus.lib.sdkenum.AgentState;

/**
 * 客服状态变化通知
 */
public interface OnAgentStateChangedListener {
    /**
     * @param state the new state
     * @param isFirst true for the state reported by the first sync after start
     */
    void onChanged(AgentState state, boolean isFirst);
}
