package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.view.fragment.BaseFragment;

/**
 * Implemented by activities that keep a stack of fragments and route back presses to the
 * current one.
 */
public interface BackHandlerInterface {

    void setCurrentFragment(BaseFragment baseFragment);

    void removeCurrentFragment(BaseFragment baseFragment, boolean canDismiss);
}
