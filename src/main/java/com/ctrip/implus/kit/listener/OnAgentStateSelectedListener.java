/*
 * Receives the AgentState the user picked and a notice when the selection view is dismissed.
 */
package com.ctrip.implus.kit.listener;

import com.ctrip.implus.lib.sdkenum.AgentState;

/**
 * Agent选择监听
 */
public interface OnAgentStateSelectedListener {

    public void onChanged(AgentState agentState);

    public void onViewDismiss();

}
