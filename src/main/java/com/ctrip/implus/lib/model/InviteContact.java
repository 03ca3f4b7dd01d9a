/*
 * Adds a skill group, that group's full name and a job position to the fields inherited from
 * Contact. It is a plain holder with no logic of its own.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.network.model.SkillGroup;

public class InviteContact extends Contact {
private SkillGroup skillGroup;
private String jobPosition;
private String skillGroupFullName;

public SkillGroup getSkillGroup() {
    return skillGroup;
}

public void setSkillGroup(SkillGroup skillGroup) {
    this.skillGroup = skillGroup;
}

public String getJobPosition() {
    return jobPosition;
}

public void setJobPosition(String jobPosition) {
    this.jobPosition = jobPosition;
}

public String getSkillGroupFullName() {
    return skillGroupFullName;
}

public void setSkillGroupFullName(String skillGroupFullName) {
    this.skillGroupFullName = skillGroupFullName;
}
}
