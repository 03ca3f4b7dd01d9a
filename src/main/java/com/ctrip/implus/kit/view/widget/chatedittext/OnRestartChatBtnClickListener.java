/*
 * One callback with no arguments, for the restart-chat button.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

/**
 * 重新发起会话按钮点击监听
 */
public interface OnRestartChatBtnClickListener {

    void onRestartChatBtnClick();
}
