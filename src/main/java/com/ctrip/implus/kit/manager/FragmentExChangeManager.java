/*
 * Static helpers that add, replace or remove support-library fragments on a given FragmentManager,
 * each in its own transaction committed with commitAllowingStateLoss. Adding or replacing targets
 * the current fragment's container when one is given, otherwise the activity's root content view.
 * Only adding over a current fragment hides it and records a back-stack entry keyed by the new
 * fragment's generated tag. Removal pops that tag's entry first, then removes the fragment and
 * checks again by tag.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.fragment.BaseFragment;

/**
 * 更新fragment管理类
 */

public class FragmentExChangeManager {


    /**
     * With no current fragment, the new one goes into android.R.id.content and no back-stack entry
     * is made; the slide animation set is used when customAnim is true.
     */
    public static void addFragment(FragmentManager fm, BaseFragment fragment, boolean customAnim) {
        addFragment(fm, fragment, null, customAnim, true);
    }

    public static void addFragment(FragmentManager fm, BaseFragment fragment, BaseFragment currentFragment, boolean customAnim, boolean isSlide) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            if (customAnim) {
                if (isSlide) {
                    ft.setCustomAnimations(R.anim.implus_anim_fragment_in, R.anim.implus_anim_fragment_out, R.anim.implus_anim_fragment_close_in, R.anim.implus_anim_fragment_close_out);
                } else {
                    ft.setCustomAnimations(R.anim.implus_anim_fragment_in_from_bottom, R.anim.implus_anim_fragment_out_from_top, R.anim.implus_anim_fragment_close_in_bottom, R.anim.implus_anim_fragment_close_out_top);
                }
            }
            // The hide and the add share one back-stack entry named by the new fragment's tag, so
            // popping it shows the hidden current fragment again.
            if (currentFragment != null) {
                ft.hide(currentFragment);
                ft.addToBackStack(fragment.generateTag());
                ft.add(currentFragment.getId(), fragment, fragment.generateTag());
            } else {
                ft.add(android.R.id.content, fragment, fragment.generateTag());
            }
            ft.commitAllowingStateLoss();

        } catch (IllegalStateException e) {
            L.e("error when add fragment, msg = " + e.getMessage());
            L.exception(e);
        }
    }

    public static void replaceFragment(FragmentManager fm, BaseFragment fragment, BaseFragment currentFragment) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // Replace puts the new fragment in the current fragment's container and records no
            // back-stack entry.
            if (currentFragment != null) {
                ft.replace(currentFragment.getId(), fragment, fragment.generateTag());
            } else {
                ft.add(android.R.id.content, fragment, fragment.generateTag());
            }
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            L.e("error when replace fragment, msg = " + e.getMessage());
            L.exception(e);
        }
    }

    /**
     * 强制删除Fragment
     *
     * @param manager FragmentManager
     * @param f       要删除的Fragment
     */
    public static void removeFragment(FragmentManager manager, Fragment f) {
        if (manager != null) {
            // The fragment's own tag is the key for both the back-stack pop and the later lookup;
            // f must not be null.
            String tag = f.getTag();
//            先按 tag 将该 Fragment 从回退栈中弹出
            if (manager != null) {
                try {
                    // POP_BACK_STACK_INCLUSIVE pops the entry with this name and every entry above
                    // it; addFragment names its entries with the same generated tag.
                    if (manager.findFragmentByTag(tag) != null) {
                        manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } catch (Exception ex) {
                    L.e("error when pop fragment back stack, msg = " + ex.getMessage());
                    L.exception(ex);

                }
            }
//            尝试删除
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(f);
                transaction.commitAllowingStateLoss();
                // executePendingTransactions runs the pop and removal now, so the lookup below
                // sees their result; a fragment still found under the tag is removed in a second
                // transaction.
                manager.executePendingTransactions();

                Fragment fragment = manager.findFragmentByTag(tag);

                if (fragment != null) {
                    transaction = manager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                    manager.executePendingTransactions();
                }
            } catch (Exception exception) {
                L.exception(exception);
            }
        }
    }

}
