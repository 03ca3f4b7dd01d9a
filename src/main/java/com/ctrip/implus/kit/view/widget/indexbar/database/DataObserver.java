package com.ctrip.implus.kit.view.widget.indexbar.database;

/**
 * Callback base with empty hooks; subclasses override only the ones they need.
 */
public class DataObserver {
    public void onSetListener(int itemType) {
    }


    public void onChanged() {
    }

    /**
     * 数据初始化
     */
    public void onInited() {
    }
}
