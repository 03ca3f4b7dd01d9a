/*
 * Classifies group members by the type, right and identity strings of their RolesV2 role, and
 * filters member lists by those classes. Each single-member predicate returns false for a null
 * member or a null role rather than throwing. Agent checks pair ROLETYPE_AGENT with identity
 * IDENTITY_OP or IDENTITY_S, or with IDENTITY_B, and the master and basic variants add
 * RIGHT_MASTER or RIGHT_BASIC. isGroupOwner also compares against the current account uid from
 * IMPlusAccountManager. The list filters share one contract: null for empty input, otherwise a new
 * list of matches in input order.
 */
package com.ctrip.implus.lib.utils;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.network.model.RolesV2;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersUtils {

    /**
     * 是否为机器人
     */
    public static boolean isRobot(GroupMember groupMember) {
        // Starting at false means a null member, a null role or any non-matching string all fall
        // through to false.
        boolean isRobot = false;
        if (groupMember != null) {
            RolesV2 role = groupMember.getRolesV2();
            if ((role != null) && (StringUtils.isEquals(role.getType(), "ROLETYPE_ROBOT"))) {
                isRobot = true;
            }
        }
        return isRobot;
    }

    /**
     * 是否是携程管理员
     */
    public static boolean isMasterCtripAgent(GroupMember groupMember) {
        boolean isMasterAgent = false;
        if (groupMember != null) {
            RolesV2 role = groupMember.getRolesV2();
            // All three must hold: type ROLETYPE_AGENT, right RIGHT_MASTER, and identity
            // IDENTITY_OP or IDENTITY_S. For example, an IDENTITY_B member with the same type and
            // right fails here and matches isMasterVendorAgent instead.
            if ((role != null) && (StringUtils.isEquals(role.getType(), "ROLETYPE_AGENT")
                    && (StringUtils.isEquals(role.getRight(), "RIGHT_MASTER"))
                    && (StringUtils.isEquals(role.getIdentity(), "IDENTITY_OP") || StringUtils.isEquals(role.getIdentity(), "IDENTITY_S")))) {
                isMasterAgent = true;
            }
        }
        return isMasterAgent;
    }

    /**
     * 是否是携程普通坐席
     */
    public static boolean isOrdinaryCtripAgent(GroupMember groupMember) {
        boolean isOrdinaryAgent = false;
        if (groupMember != null) {
            RolesV2 role = groupMember.getRolesV2();
            // Same test as isMasterCtripAgent except the right must be RIGHT_BASIC, so no member
            // can satisfy both.
            if ((role != null)
                    && (StringUtils.isEquals(role.getType(), "ROLETYPE_AGENT")
                    && (StringUtils.isEquals(role.getRight(), "RIGHT_BASIC"))
                    && (StringUtils.isEquals(role.getIdentity(), "IDENTITY_OP") || StringUtils.isEquals(role.getIdentity(), "IDENTITY_S")))) {
                isOrdinaryAgent = true;
            }
        }
        return isOrdinaryAgent;
    }

    /**
     * 是否为携程坐席
     */
    public static boolean isCtripAgent(GroupMember groupMember) {
        boolean isCtripAgent = false;
        if (groupMember != null) {
            RolesV2 role = groupMember.getRolesV2();
            // The right is not checked, so RIGHT_MASTER, RIGHT_BASIC and any other right value all
            // match as long as type and identity do.
            if (role != null && StringUtils.isEquals(role.getType(), "ROLETYPE_AGENT")
                    && (StringUtils.isEquals(role.getIdentity(), "IDENTITY_OP") || StringUtils.isEquals(role.getIdentity(), "IDENTITY_S"))) {
                isCtripAgent = true;
            }
        }
        return isCtripAgent;
    }

    /**
     * 是否为消费者
     */
    public static boolean isCustomer(GroupMember groupMember) {
        boolean isCustomer = false;
        if (groupMember != null) {
            RolesV2 role = groupMember.getRolesV2();
            // Only the identity is checked; type and right are ignored.
            if (role != null && StringUtils.isEquals(role.getIdentity(), "IDENTITY_CUSTOMER")) {
                isCustomer = true;
            }
        }
        return isCustomer;
    }

    /**
     * 是否是商家管理员
     */
    public static boolean isMasterVendorAgent(GroupMember groupMember) {
        boolean isMasterAgent = false;
        if (groupMember != null) {
            RolesV2 role = groupMember.getRolesV2();
            // Differs from isMasterCtripAgent only in requiring identity IDENTITY_B.
            if ((role != null) && (StringUtils.isEquals(role.getRight(), "RIGHT_MASTER"))
                    && (StringUtils.isEquals(role.getType(), "ROLETYPE_AGENT"))
                    && (StringUtils.isEquals(role.getIdentity(), "IDENTITY_B"))) {
                isMasterAgent = true;
            }
        }
        return isMasterAgent;
    }

    /**
     * 是否为普通商家坐席
     */
    public static boolean isOrdinaryVendorAgent(GroupMember groupMember) {
        boolean isOrdinaryAgent = false;
        if (groupMember != null) {
            RolesV2 role = groupMember.getRolesV2();
            if ((role != null) && (StringUtils.isEquals(role.getRight(), "RIGHT_BASIC"))
                    && (StringUtils.isEquals(role.getType(), "ROLETYPE_AGENT"))
                    && (StringUtils.isEquals(role.getIdentity(), "IDENTITY_B"))) {
                isOrdinaryAgent = true;
            }
        }
        return isOrdinaryAgent;
    }

    /**
     * 是否为商家坐席
     */
    public static boolean isVendorAgent(GroupMember groupMember) {
        // Covers only RIGHT_MASTER and RIGHT_BASIC, unlike isCtripAgent, which ignores the right,
        // so an IDENTITY_B agent with any other right is not a vendor agent here.
        return isMasterVendorAgent(groupMember) || isOrdinaryVendorAgent(groupMember);
    }

    /**
     * 是否是群主（商家管理员）
     */
    public static boolean isGroupOwner(List<GroupMember> groupMember) {
        // A null or empty list gives false. Otherwise it returns true at the first member whose
        // user id equals the current uid, ignoring case, and who is a master vendor agent.
        if (groupMember != null && groupMember.size() > 0) {
            for (GroupMember member :
                    groupMember) {
                // 当前用户且为商家管理员时才是群主
                if (IMPlusAccountManager.getInstance().getUid().equalsIgnoreCase(member.getUserId())
                        && isMasterVendorAgent(member)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<GroupMember> getRobots(List<GroupMember> groupMembers) {
        // The result stays null when the input is empty, so callers must null-check it. A
        // non-empty input with no robots yields an empty list instead.
        List<GroupMember> retList = null;
        if (!CollectionUtils.isEmpty(groupMembers)) {
            retList = new ArrayList<>();
            for (GroupMember groupMember :
                    groupMembers) {
                if (GroupMembersUtils.isRobot(groupMember)) {
                    retList.add(groupMember);
                }
            }
        }
        return retList;
    }

    /**
     * Same null-or-filtered contract as getRobots, keeping members that pass isCtripAgent in their
     * original order.
     */
    public static List<GroupMember> getCtripAgents(List<GroupMember> groupMembers) {
        List<GroupMember> retList = null;
        if (!CollectionUtils.isEmpty(groupMembers)) {
            retList = new ArrayList<>();
            for (GroupMember groupMember :
                    groupMembers) {
                if (GroupMembersUtils.isCtripAgent(groupMember)) {
                    retList.add(groupMember);
                }
            }
        }
        return retList;
    }

    /**
     * Same contract as getRobots, keeping members that pass isMasterVendorAgent.
     */
    public static List<GroupMember> getMasterVendorAgents(List<GroupMember> groupMembers) {
        List<GroupMember> retList = null;
        if (!CollectionUtils.isEmpty(groupMembers)) {
            retList = new ArrayList<>();
            for (GroupMember groupMember :
                    groupMembers) {
                if (GroupMembersUtils.isMasterVendorAgent(groupMember)) {
                    retList.add(groupMember);
                }
            }
        }
        return retList;
    }

    /**
     * Same contract as getRobots, keeping members that pass isOrdinaryVendorAgent.
     */
    private static List<GroupMember> getOrdinaryVendorAgents(List<GroupMember> groupMembers) {
        List<GroupMember> retList = null;
        if (!CollectionUtils.isEmpty(groupMembers)) {
            retList = new ArrayList<>();
            for (GroupMember groupMember :
                    groupMembers) {
                if (GroupMembersUtils.isOrdinaryVendorAgent(groupMember)) {
                    retList.add(groupMember);
                }
            }
        }
        return retList;
    }
}
