/*
 * Callback giving the new total of unread messages whenever that total changes.
 */
package com.ctrip.implus.lib.listener;

public interface OnUnreadMsgCountListener {
    void onAllUnreadMsgCountChanged(long total);
}
