package com.ctrip.implus.lib.network.model;

/**
 * "status" of SendAIChatMessage: code 0 means the message was accepted; msg explains a failure.
 */
public class SendAiChatMsgRespStatus {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
