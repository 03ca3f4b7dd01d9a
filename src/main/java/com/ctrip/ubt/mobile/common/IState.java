package com.ctrip.ubt.mobile.common;

/**
 * One step of the dispatcher loop; returns the key of the state to run next.
 */
public interface IState {
    Integer process();
}
