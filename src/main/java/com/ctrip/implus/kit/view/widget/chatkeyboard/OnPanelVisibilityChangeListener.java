/*
 * Paired show and hide callbacks for the emoji panel and the function panel.
 */
package com.ctrip.implus.kit.view.widget.chatkeyboard;

/**
 * 表情面板、功能面板显示状态监听
 */
public interface OnPanelVisibilityChangeListener {

    void onShowEmojiPanel();

    void onHideEmojiPanel();

    void onShowFunctionPanel();

    void onHideFunctionPanel();
}
