/*
 * Single no-argument callback that dialogs run on clicks and lifecycle events.
 */
package com.ctrip.implus.kit.view.widget.dialog;

/**
 * 弹框按钮、关闭等事件回调
 */
public interface DialogHandleEvent {

    void callBack();
}
