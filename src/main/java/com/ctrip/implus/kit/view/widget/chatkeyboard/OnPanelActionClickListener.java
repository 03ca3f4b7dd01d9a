package com.ctrip.implus.kit.view.widget.chatkeyboard;

/**
 * 面板操作点击监听
 */
public interface OnPanelActionClickListener {
}
