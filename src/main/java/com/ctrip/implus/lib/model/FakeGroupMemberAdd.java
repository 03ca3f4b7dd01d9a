package com.ctrip.implus.lib.model;

/**
 * Placeholder tile at the end of a member grid that stands for "invite a member".
 */
public class FakeGroupMemberAdd extends GroupMember {
}
