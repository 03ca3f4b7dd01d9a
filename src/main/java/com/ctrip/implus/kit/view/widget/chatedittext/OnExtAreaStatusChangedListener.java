/*
 * One callback: isOpen true when the area opens, false otherwise.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

/**
 * 输入栏扩展区域（表情、更多）展开状态监听
 */
public interface OnExtAreaStatusChangedListener {

    void onAreaStatusChanged(boolean isOpen);
}
