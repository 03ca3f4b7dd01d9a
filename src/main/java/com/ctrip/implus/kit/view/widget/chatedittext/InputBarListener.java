/*
 * Two callbacks: input text after a change, and quick-reply taps.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

/**
 * 输入栏文本变化与快捷回复点击监听
 */
public interface InputBarListener {

    void onTextChange(String text);

    void onQuickReplyClick();
}
