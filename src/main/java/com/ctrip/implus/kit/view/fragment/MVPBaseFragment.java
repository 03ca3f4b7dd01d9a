/*
 * Ties a presenter's lifecycle to the fragment's. Each callback is forwarded only when
 * createPresenter returned non-null, so a subclass may run without a presenter. Forwarding comes
 * after super on the way up and before super on the way down. The view is attached only to
 * presenters of type MVPBasePresenter, and detached in onDestroy after the presenter's own
 * onDestroy.
 */
package com.ctrip.implus.kit.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.presenter.MVPBasePresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.utils.ContextHolder;

/**
 * Fragment side of an MVP pair: creates the presenter and the view (mView) in onCreate, attaches
 * the view to the presenter and forwards the lifecycle. onCreateView is forwarded by the subclasses themselves, after
 * inflation.
 */
public abstract class MVPBaseFragment<P extends IPresenter, V extends IView> extends BaseFragment {

    protected P mPresenter;

    protected V mView;

    protected abstract P createPresenter();

    protected abstract V createView();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter runs before createView, so the presenter cannot receive the view in its
        // constructor; attachView hands it over just after.
        mPresenter = createPresenter();
        mView = createView();
        if (mPresenter instanceof MVPBasePresenter) {
            ((MVPBasePresenter<V>) mPresenter).attachView(mView);
        }
        if (mPresenter != null) {
            mPresenter.onCreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mPresenter != null) {
            mPresenter.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView so the presenter is told while the fragment's views
        // still exist.
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
            // detachView follows onDestroy, so the presenter's own cleanup can still reach the
            // view.
            if (mPresenter instanceof MVPBasePresenter) {
                ((MVPBasePresenter) mPresenter).detachView();
            }
        }
        super.onDestroy();
    }

    public Context getAppContext() {
        return ContextHolder.getContext();
    }

    /**
     * Returns null when the fragment is not attached, as getActivity does.
     */
    public FragmentActivity getAttachActivity() {
        return getActivity();
    }

    public void showToast(String text) {
        ToastUtils.showShortToast(getAppContext(), text);
    }

    public void closeView() {
        dismissSelf();
    }
}
