/*
 * Checks how the setting manager turns server option items, stored with an agent record, into
 * feature flags per service type and per agent. The test saves an agent whose options set two
 * codes for service type 1301 and two for the agent, then copies them into the manager's own
 * option object. It then reads flags for a configured type, an unconfigured type and the agent,
 * comparing set values against defaults.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.LibTestSupport;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.ConfigOptionDetail;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.ConfigOptionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The agent's server options (stored with the agent) decide the per-biz-type and per-agent features. */
@RunWith(RobolectricTestRunner.class)
public class IMPlusSettingManagerTest {

    /**
     * Reads the varargs in pairs as code, value, code, value; an odd count would read past the end
     * at codeValue[i + 1].
     */
    private static ConfigOptionItem item(String owner, String... codeValue) {
        List<ConfigOptionDetail> details = new ArrayList<>();
        for (int i = 0; i < codeValue.length; i += 2) {
            ConfigOptionDetail d = new ConfigOptionDetail();
            d.setOptionCode(codeValue[i]);
            d.setOptionValue(codeValue[i + 1]);
            details.add(d);
        }
        ConfigOptionItem item = new ConfigOptionItem();
        item.setOwnerCode(owner);
        item.setVenOptionList(details);
        return item;
    }

    @Test
    public void optionsOverrideTheDefaultsOnlyWhereTheyAreSet() {
        LibTestSupport.freshDatabase();
        // The uid, the agent's ctrip uid and the agent option's owner differ only in case: Agent7,
        // agent7 and AGENT7.
        IMPlusAccountManager.getInstance().setUid("Agent7");
        ConfigOptionInfo stored = new ConfigOptionInfo();
        stored.setServiceTypeOptions(Arrays.asList(item("1301", "support_score", "Y", "send_voice_message", "N")));
        stored.setAgentOption(item("AGENT7", "update_agent_avatar", "Y", "update_auto_reply", "N"));
        AgentInfo agent = new AgentInfo();
        agent.setId(7);
        agent.setCtripUid("agent7");
        agent.setAgentRefId("ref7");
        agent.setConfigOptionInfo(stored);
        AgentRecord.getInstance().insertAgent(agent);

        IMPlusSettingManager settings = IMPlusSettingManager.getInstance();
        // The manager keeps the first options it found for the process; make them these.
        ConfigOptionInfo live = settings.getConfigOptionInfo();
        live.setServiceTypeOptions(stored.getServiceTypeOptions());
        live.setAgentOption(stored.getAgentOption());

        assertTrue(settings.isSupportScore("1301"));
        assertFalse(settings.isSupportVoiceMessage("1301"));
        // No option sets these, so the defaults show: isSupportShowYouYou is true for 1301, and
        // for the unconfigured 1302 translate is off and voice is on.
        assertTrue(settings.isSupportShowYouYou("1301"));
        assertFalse(settings.isSupportTranslate("1302"));
        assertTrue(settings.isSupportVoiceMessage("1302"));
        assertTrue(settings.isSupportEditAvatar());
        assertFalse("an agent option of N turns a default of true off", settings.isSupportEditAutoReplay());
        // No agent option sets nickname editing, so false here is its default.
        assertFalse(settings.isSupportEditNickName());
    }
}
