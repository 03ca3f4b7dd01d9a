/*
 * Numbers four job roles from 0 to 3, each with a description, and fromValue maps a code back into
 * a role.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * @Description 会话职位信息类型
 */
public enum JobInfoType implements IBaseFilterStatus{
    /**
     * 负责人
     */
    MASTER(0,"负责人"),
    /**
     * 财务
     */
    FINANCIAL(1,"财务"),
    /**
     * 运营
     */
    OPERATION(2,"运营"),
    /**
     * 客服
     */
    AGENT(3,"客服"),
    ;
    final int nativeInt;

    final String description;

    JobInfoType(int nativeInt, String description) {
        this.nativeInt = nativeInt;
        this.description = description;
    }

    public int getValue() {
        return nativeInt;
    }

    /**
     * Code 0 has no case of its own. It shares the default with every unlisted code, so 0, 4 and
     * -1 all give MASTER.
     */
    public static JobInfoType fromValue(int value) {
        switch (value) {
            case 1:
                return FINANCIAL;
            case 2:
                return OPERATION;
            case 3:
                return AGENT;
            default:
                return MASTER;
        }
    }
}
