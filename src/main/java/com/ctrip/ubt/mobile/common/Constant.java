/*
 * Keys that each dispatcher state returns to name the state to run next: loading stored messages,
 * or sending.
 */
package com.ctrip.ubt.mobile.common;

/**
 * Dispatcher state keys.
 */
public class Constant {
    public static final Integer Load_Queue = 1;
    public static final Integer Send_Data = 2;
}
