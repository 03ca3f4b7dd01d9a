/*
 * A two-state invite check in which CLOSED is coded 1 and OPENED is coded 0.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * @Description 是否允许讨论组邀请验证
 */
public enum DiscussionInviteStatus {
    //关闭
    CLOSED(1),
    //打开
    OPENED(0);

    private int value = 0;

    private DiscussionInviteStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Despite its name, this only looks a code up: it scans values() in declaration order and
     * falls back to OPENED, the constant for 0, when nothing matches.
     */
    public static DiscussionInviteStatus setValue(final int code) {
        for (DiscussionInviteStatus value : DiscussionInviteStatus.values()) {
            if (code == value.getValue()) {
                return value;
            }
        }
        return OPENED;
    }
}
