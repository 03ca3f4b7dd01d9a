/*
 * Carries the new remark name as its only field.
 */
package com.ctrip.implus.kit.events;

/**
 * 备注名修改事件
 */
public class RemarkNameChangeEvent {

    public String remarkName;

    public RemarkNameChangeEvent(String remarkName) {
        this.remarkName = remarkName;
    }
}
