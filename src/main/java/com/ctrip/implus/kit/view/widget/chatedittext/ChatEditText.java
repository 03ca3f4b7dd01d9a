/*
 * EditText subclass that records whether a text context-menu item was handled, by setting a flag
 * before passing the call to the base class. It also holds one paused-listener reference that
 * callers can set and read back. onMenuItemClick does nothing and returns false.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MenuItem;

public class ChatEditText extends AppCompatEditText implements MenuItem.OnMenuItemClickListener{
    private Context mContext = null;
    private OnCTChatMessagePausedListener pausedListener;

    public ChatEditText(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {

    }

    /**
     * Set to true on the first context-menu item call, and nothing in this class sets it back to
     * false.
     */
    private boolean sOnTextContextMenuItemWorks;
    @Override
    public boolean onTextContextMenuItem(int id) {
        sOnTextContextMenuItemWorks = true;
        return super.onTextContextMenuItem(id);
    }


    /**
     * Replaces any earlier listener, because only one is held despite the "add" name.
     */
    public void addOnCTChatMessagePausedListener(OnCTChatMessagePausedListener listener) {
        this.pausedListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Has no methods, so a listener can only be stored and returned.
     */
    public interface OnCTChatMessagePausedListener {
    }

    public OnCTChatMessagePausedListener getPausedListener() {
        return pausedListener;
    }
}
