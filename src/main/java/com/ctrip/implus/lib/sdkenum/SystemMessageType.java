/*
 * Numbers system message subtypes in two blocks, 1000 to 1009 and 1021 to 1023, plus 10001 for
 * SYSTEM_TIME. fromValue maps a received code back into a constant. SYSTEM_DEFAULT is both code
 * 1000 and the fallback for anything unrecognised.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 *  消息子类型
 *
 */
public enum SystemMessageType {

    SYSTEM_DEFAULT(1000),
    MUC_INVITE(1001),
    MUC_QUIT(1002),
    MUC_KICK(1003),
    MUC_CONFIG_CHANGED(1004),
    MUC_MEMBER_CONFIG_CHANGED(1005),
    MUC_DISMISS(1006),
    CUSTOM_NOTIFY(1007),
    OFFSITE_LOGIN(1008),
    /**
     * 消息撤回通知
     */
    MESSAGE_REVOKE(1009),
    /**
     * 单聊已读ack
     */
    MAM_READ(1021),

    /**
     * 群已读ack
     */
    MUC_READ(1022),

    /**
     * 单聊收条
     */
    MAM_RECEIPTS(1023),


    /**
     * This code lies well outside the 1000s block used by the other subtypes.
     */
    SYSTEM_TIME(10001),

    ;

    int type;

    SystemMessageType(int type){
        this.type = type;
    }

    /**
     * Maps codes by exact value, so the order of the cases does not matter. For example, 1003
     * gives MUC_KICK, and a gap such as 1010 or 1020 has no case.
     */
    public static SystemMessageType fromValue(int value){
        switch (value){
            case 1001:
                return MUC_INVITE;
            case 1003:
                return MUC_KICK;
            case 1002:
                return MUC_QUIT;
            case 1004:
                return MUC_CONFIG_CHANGED;
            case 1005:
                return MUC_MEMBER_CONFIG_CHANGED;
            case 1006:
                return MUC_DISMISS;
            case 1007:
                return CUSTOM_NOTIFY;
            case 1008:
                return OFFSITE_LOGIN;
            case 1009:
                return MESSAGE_REVOKE;
            case 1021:
               return MAM_READ;
            case 1022:
               return MUC_READ;
            case 1023:
                return MAM_RECEIPTS;
            case 10001:
                return SYSTEM_TIME;
            default:
                // Code 1000 itself has no case. It comes here together with every unlisted code,
                // so 1000 and 1010 both give SYSTEM_DEFAULT.
                return SYSTEM_DEFAULT;

        }
    }

    public int getValue(){
        return this.type;
    }
}
