/*
 * Drives the shared agent manager through six state updates and checks which of them reach a
 * registered state listener and which state it keeps at the end. The listener records each state
 * with a suffix chosen by its flag, so the expected list shows both which calls arrived and the
 * flag each one carried.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.listener.OnAgentStateChangedListener;
import com.ctrip.implus.lib.sdkenum.AgentState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IMPlusAgentManagerTest {

    @Test
    public void listenersHearOnlyMovesBetweenStateGroups() {
        final List<String> heard = new ArrayList<>();
        IMPlusAgentManager agents = IMPlusAgentManager.instance();
        agents.initialize();
        agents.addAgentStateChangedListener(new OnAgentStateChangedListener() {
            @Override
            public void onChanged(AgentState state, boolean isFirst) {
                // The suffix " first" is added when isFirst is false, so "IDLE first" means IDLE
                // arrived with the flag false.
                heard.add(state + (isFirst ? "" : " first"));
            }
        });

        agents.updateAgentState(AgentState.IDLE, true);
        agents.updateAgentState(AgentState.NO_DISTURB, true);
        agents.updateAgentState(AgentState.BUSY, true);
        agents.updateAgentState(AgentState.OFFLINE, false);
        agents.updateAgentState(AgentState.LOGOUT, true);
        agents.updateAgentState(AgentState.LEAVE, true);

        // Only three of six updates are heard: NO_DISTURB after IDLE, and OFFLINE and LOGOUT after
        // BUSY, bring no call.
        assertEquals("[IDLE first, BUSY, LEAVE]", heard.toString());
        assertEquals(AgentState.LEAVE, agents.getAgentState());
        agents.initialize();
    }
}
