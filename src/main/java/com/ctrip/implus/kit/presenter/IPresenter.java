/*
 * Lifecycle hooks that a presenter driving a view of type V must accept.
 */
package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.kit.view.IView;

public interface IPresenter<V extends IView> {

    void onCreate();

    void onDestroy();

    void onStart();

    void onResume();

    void onStop();

    void onPause();

    void onCreateView();

    void onDestroyView();

    void onHiddenChanged(boolean state);

}
