/*
 * Two callbacks ending a choice: one for success, one for cancel.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

/**
 * 选择结果回调
 */
public interface OnChooseCallback {

    void onChooseSuccess();

    void onChooseCancel();
}
