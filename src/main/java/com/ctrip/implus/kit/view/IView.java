package com.ctrip.implus.kit.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * View side of an MVP pair, as its presenter sees it.
 */
public interface IView {

    /**
     * The activity the view is attached to; null once detached.
     */
    FragmentActivity getAttachActivity();

    Context getAppContext();

    void showToast(String text);

    /**
     * Leaves this screen.
     */
    void closeView();
}
