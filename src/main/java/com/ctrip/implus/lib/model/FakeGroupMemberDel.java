package com.ctrip.implus.lib.model;

/**
 * Placeholder tile at the end of a member grid that stands for "remove a member".
 */
public class FakeGroupMemberDel extends GroupMember {
}
