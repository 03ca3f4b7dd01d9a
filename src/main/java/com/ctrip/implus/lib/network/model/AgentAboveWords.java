/*
 * Plain bean holding two display texts, a welcome message and a leave-a-message script, with
 * getters and setters and no other logic.
 */
package com.ctrip.implus.lib.network.model;

public class AgentAboveWords {

    /**
     * 欢迎语
     */
    private String welContent;

    /**
     * 留言话术
     */
    private String leaveContent;

    public String getWelContent() {
        return welContent;
    }

    public void setWelContent(String welContent) {
        this.welContent = welContent;
    }

    public String getLeaveContent() {
        return leaveContent;
    }

    public void setLeaveContent(String leaveContent) {
        this.leaveContent = leaveContent;
    }
}
