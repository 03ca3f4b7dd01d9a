/*
 * Hosts the personal screen: onCreate colours the status bar and adds a PersonalFragment. Back
 * handling keeps a stack of fragments: fragments register through setCurrentFragment, and a back
 * press goes to the current fragment first. If that fragment does not consume it, it is removed,
 * and removing with an empty stack finishes the activity.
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
import com.ctrip.implus.kit.view.fragment.PersonalFragment;
import com.ctrip.implus.lib.utils.CompatUtils;

import java.util.Stack;

public class PersonalActivity extends AppCompatActivity implements BackHandlerInterface {

    private Stack<BaseFragment> fragmentsStacks = new Stack<>();
    protected BaseFragment currentFragment;

    public static void start(Context context){
        Intent starter = new Intent(context, PersonalActivity.class);

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; context
        // must not be null, since startActivity is called on it directly.
        if(!(context instanceof Activity)){
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CompatUtils.isLollipopCompatible()){
            Window window = getWindow();
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        PersonalFragment containerFragment = new PersonalFragment();

        FragmentExChangeManager.addFragment(getSupportFragmentManager(),containerFragment, false);
    }


    @Override
    public void onBackPressed() {
        // With no registered fragment, default back handling applies; otherwise a fragment that
        // does not consume the press is removed.
        if(currentFragment == null){
            super.onBackPressed();
        } else if (!currentFragment.onBackPressed()) {
            removeCurrentFragment(currentFragment, true);
        }
    }


    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {
        // A fragment that is already current or already stacked is ignored; a new one pushes the
        // previous current fragment onto the stack.
        if(this.currentFragment != currentFragment && !fragmentsStacks.contains(currentFragment)){
            if(this.currentFragment != null){
                fragmentsStacks.push(this.currentFragment);
            }
            this.currentFragment = currentFragment;
        }
    }


    @Override
    public void removeCurrentFragment(BaseFragment currentFragment, boolean dissmiss) {
        // An empty stack means the current fragment is the last one, so the whole activity closes.
        if(fragmentsStacks.size() == 0){
            finish();
        }else {
            if(this.currentFragment == currentFragment){
                // Only when the removed fragment is the current one does the previously stacked
                // fragment become current again.
                this.currentFragment = fragmentsStacks.isEmpty() ? null: fragmentsStacks.pop();
            }

            if(dissmiss){
                FragmentExChangeManager.removeFragment(getSupportFragmentManager(), currentFragment);
            }
        }
    }


}
