/*
 * Codes a message's read state as 0 to 3. fromValue parses the integer code and fromString parses
 * the constant name.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 消息已读状态
 */
public enum MessageReadStatus {

    UNREAD(0),
    READ(1),
    OTHER_REVOKE(2),
    SYSTEM_REVOKE(3),
    ;

    int _type = 0;

    MessageReadStatus(int value) {
        this._type = value;
    }

    public static MessageReadStatus fromValue(int value) {
        switch (value) {
            case 0:
                return UNREAD;
            case 1:
                return READ;
            case 2:
                return OTHER_REVOKE;
            case 3:
                return SYSTEM_REVOKE;
            // Codes outside 0 to 3, such as 4 or -1, are treated as UNREAD.
            default:
                return UNREAD;
        }
    }

    /**
     * The lookup is case-sensitive. A null or unmatched name throws inside valueOf, and the catch
     * returns UNREAD, so a bad name cannot be told apart from a real UNREAD.
     */
    public static MessageReadStatus fromString(String name) {
        try {
            return MessageReadStatus.valueOf(name);
        } catch (Exception e) {
            return UNREAD;
        }
    }

    public int getValue() {
        return this._type;
    }


}
