package com.ctrip.implus.kit.view.widget.dialog;

/**
 * 弹框类型: SINGLE one button, EXCUTE two buttons, CUSTOMER text only, PROGRESS a loading
 * indicator.
 */
public enum DialogType {
    SINGLE, EXCUTE, CUSTOMER, PROGRESS
}
