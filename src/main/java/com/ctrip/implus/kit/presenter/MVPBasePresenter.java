/*
 * Base for presenters: holds the view between attachView and detachView, and gives every lifecycle
 * hook a default that only logs at debug level.
 */
package com.ctrip.implus.kit.presenter;

import android.common.lib.logcat.L;

import com.ctrip.implus.kit.view.IView;

public abstract class MVPBasePresenter<V extends IView> {

    /**
     * Null before attachView and after detachView, so subclass callbacks that arrive late must
     * check it before use.
     */
    protected V mView;

    public void attachView(V view) {
        this.mView = view;
    }

    public void detachView() {
        this.mView = null;
    }

    public void onHiddenChanged(boolean hidden) {

        L.d("enter onHiddenChanged method; hidden = " + hidden);

    }

    public void onCreate() {

        L.d("enter onCreate method");
    }

    public void onCreateView() {
        L.d("enter onCreateView method");
    }

    public void onStart() {
        L.d("enter onStart method");
    }

    public void onResume() {
        L.d("enter onResume method");
    }

    public void onPause() {
        L.d("enter onPause method");
    }

    public void onStop() {
        L.d("enter onStop method");
    }

    public void onDestroyView() {
        L.d("enter onDestroyView method");
    }

    public void onDestroy() {
        L.d("enter onDestroy method");

    }
}
