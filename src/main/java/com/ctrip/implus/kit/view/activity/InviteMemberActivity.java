/*
 * Hosts the screen for inviting members into a conversation, which arrives as a Parcelable extra,
 * and shows it in InviteMemberFragment with a slide-up animation. Fragments report themselves
 * through BackHandlerInterface: setCurrentFragment keeps a stack of earlier fragments. A back
 * press goes to the current fragment first, then pops the stack, and finishes the activity once
 * the stack is empty.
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
import com.ctrip.implus.kit.view.fragment.InviteMemberFragment;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.Stack;

public class InviteMemberActivity extends AppCompatActivity implements BackHandlerInterface {

    private static final String EXTRA_CONVERSATION = "CONVERSATION";

    private Stack<BaseFragment> fragmentsStacks = new Stack<>();
    protected BaseFragment currentFragment;

    /**
     * A null context is replaced with the application context from ContextHolder; the open
     * animation is applied only when the resolved context is an Activity.
     */
    public static void startInviteActivity(Context context, Conversation conversation) {
        Intent starter = getIntent(context);
        starter.putExtra(EXTRA_CONVERSATION, conversation);
        getContext(context).startActivity(starter);

        if (getContext(context) instanceof Activity) {
            ((Activity)getContext(context)).overridePendingTransition(R.anim.implus_anim_fragment_in_from_bottom, R.anim.implus_anim_fragment_out_from_top);
        }
    }
    private static Intent getIntent(Context context) {
        Intent intent = new Intent(getContext(context), InviteMemberActivity.class);
        // Checks the raw argument, so a null context also gets FLAG_ACTIVITY_NEW_TASK, which is
        // needed to start an activity from a non-Activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Context getContext(Context context) {
        return context == null ? ContextHolder.getContext() : context;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        super.onCreate(savedInstanceState);
        if (CompatUtils.isLollipopCompatible()){
            Window window = getWindow();
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);

        }

        Conversation conversation = getIntent().getParcelableExtra(EXTRA_CONVERSATION);

        // Without a conversation there is nothing to show, so the screen closes at once.
        if (conversation != null) {
            FragmentExChangeManager.addFragment(getSupportFragmentManager(), InviteMemberFragment.newInstance(conversation, null), false);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so every close through finish, including removeCurrentFragment,
        // slides out downward.
        overridePendingTransition(R.anim.implus_anim_fragment_close_in_bottom, R.anim.implus_anim_fragment_close_out_top);
    }

    @Override
    public void onBackPressed() {
        // If no fragment has registered, default back handling applies; otherwise a fragment that
        // does not consume the press is removed.
        if(currentFragment == null){
            super.onBackPressed();
        } else if (!currentFragment.onBackPressed()) {
            removeCurrentFragment(currentFragment, true);
        }
    }


    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {
        // The fragment that is already current, or one already on the stack, is ignored, so
        // repeated reports push no duplicates. Example: setting A then B leaves A on the stack and
        // B current.
        if(this.currentFragment != currentFragment && !fragmentsStacks.contains(currentFragment)){
            if(this.currentFragment != null){
                fragmentsStacks.push(this.currentFragment);
            }
            this.currentFragment = currentFragment;
        }
    }


    @Override
    public void removeCurrentFragment(BaseFragment currentFragment, boolean dissmiss) {
        // With nothing stacked, the current fragment is the last one, so the activity closes.
        // Continuing the example: removing B makes A current and empties the stack, and removing A
        // then finishes.
        if(fragmentsStacks.size() == 0){
            finish();
        }else {
            // The current pointer moves back only when the caller removed the current fragment;
            // dissmiss decides whether it is also removed from the FragmentManager.
            if(this.currentFragment == currentFragment){
                this.currentFragment = fragmentsStacks.isEmpty() ? null: fragmentsStacks.pop();
            }

            if(dissmiss){
                FragmentExChangeManager.removeFragment(getSupportFragmentManager(), currentFragment);
            }
        }
    }
}
