/*
 * Hosts the conversation list fragment and tracks which fragment is current, so back and remove
 * requests reach the right one. setCurrentFragment pushes the previous current fragment onto a
 * stack. removeCurrentFragment pops it back, or finishes the activity when the stack is empty.
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.BackHandlerInterface;
import com.ctrip.implus.kit.manager.FragmentExChangeManager;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.lib.utils.CompatUtils;

import java.util.Stack;

public class ConversationActivity extends AppCompatActivity implements BackHandlerInterface {

    public static void start(Context context) {
        Intent intent = new Intent(context, ConversationActivity.class);
        // Starting an activity from a non-Activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected BaseFragment currentFragment;
    private Stack<BaseFragment> fragmentsStacks = new Stack<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CompatUtils.isLollipopCompatible()) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        ConversationFragment containerFragment = new ConversationFragment();
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the earlier one, and adding again would create a duplicate.
        if (savedInstanceState == null) {
            FragmentExChangeManager.addFragment(this.getSupportFragmentManager(), containerFragment, false);
        }
    }

    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {
        if (this.currentFragment != currentFragment && !fragmentsStacks.contains(currentFragment)) {
            if (this.currentFragment != null) {
                fragmentsStacks.push(this.currentFragment);
            }
            this.currentFragment = currentFragment;
        }
    }

    /**
     * Unlike ChatActivity, dismiss removes the given fragment even when it is not the current one;
     * the current fragment changes only when they match.
     */
    @Override
    public void removeCurrentFragment(BaseFragment currentFragment, boolean dissmiss) {
        if (fragmentsStacks.size() == 0) {
            finish();
        } else {
            if (this.currentFragment == currentFragment) {
                this.currentFragment = fragmentsStacks.isEmpty() ? null : fragmentsStacks.pop();
            }
            if (dissmiss) {
                FragmentExChangeManager.removeFragment(this.getSupportFragmentManager(), currentFragment);
            }
        }
    }
}
