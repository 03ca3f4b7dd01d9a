package com.ctrip.implus.lib.sdkenum;

/**
 * Marks the enums the invite screen offers as filter options (agent state, work status, job).
 */
public interface IBaseFilterStatus {
}
