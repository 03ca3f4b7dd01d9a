package com.ctrip.implus.kit.view.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable part of a chat text: hands the click to the given listener and draws the text in the
 * link colour without an underline.
 */
public class ChatClickableSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public ChatClickableSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
