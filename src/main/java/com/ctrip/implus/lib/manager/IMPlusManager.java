package com.ctrip.implus.lib.manager;

/**
 * Life cycle of a service manager: IMPlusClient initializes it on init and releases it on destroy.
 */
public interface IMPlusManager {
    void initialize();

    void release();
}
