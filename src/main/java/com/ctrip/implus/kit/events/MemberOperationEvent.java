/*
 * Carries one Operation value naming the group action: invite, delete, transfer or finishing the
 * conversation.
 */
package com.ctrip.implus.kit.events;

/**
 * 群成员操作事件
 */
public class MemberOperationEvent {

    public Operation operation;

    public MemberOperationEvent(Operation operation) {
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }

    public enum Operation {
        INVITE, DELETE, TRANSFER, FINISH_CONV
    }
}
