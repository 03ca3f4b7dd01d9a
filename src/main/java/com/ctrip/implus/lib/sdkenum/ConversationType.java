/*
 * Numbers conversation types from 0 to 3, and fromValue turns a code back into a constant.
 */
package com.ctrip.implus.lib.sdkenum;

/***
 * 会话类型
 */
public enum ConversationType {

    NORMAL(0),
    /**
     * 单聊
     */
    SINGLE(1),
    /**
     * 群聊
     */
    GROUP(2),
    /**
     * 系统通知
     */
    SYSTEM_NOTIFY(3),

    ;

    int _type;

    ConversationType(int  type){
        this._type = type;
    }

    public static ConversationType fromValue(int value) {
        switch (value) {
            case 1:
                return SINGLE;
            case 2:
                return GROUP;
            case 3:
                return SYSTEM_NOTIFY;
            // NORMAL is reached only through this branch: code 0 and any unlisted code, such as 7
            // or -1, both land here.
            default:
                return NORMAL;
        }
    }

    public int getValue(){
        return this._type;
    }



}
