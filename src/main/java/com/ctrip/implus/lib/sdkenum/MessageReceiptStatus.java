/*
 * Codes the receipt state as 0 for UNREAD and 1 for READ. It parses either the integer code or the
 * constant name.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 消息对象已读状态
 */
public enum MessageReceiptStatus {

    UNREAD(0),
    READ(1),

    ;

    int _type = 0;

    MessageReceiptStatus(int value) {
        this._type = value;
    }

    public static MessageReceiptStatus fromValue(int value) {
        switch (value) {
            case 0:
                return UNREAD;
            case 1:
                return READ;
            // Any code besides 0 and 1 falls back to UNREAD.
            default:
                return UNREAD;
        }
    }

    /**
     * Needs the exact constant name, so a null or mismatched name ends in the catch and yields
     * UNREAD.
     */
    public static MessageReceiptStatus fromString(String name) {
        try {
            return MessageReceiptStatus.valueOf(name);
        } catch (Exception e) {
            return UNREAD;
        }
    }

    public int getValue() {
        return this._type;
    }
}
