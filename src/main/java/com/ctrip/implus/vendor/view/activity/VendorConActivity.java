/*
 * Shows the conversation list in its own activity. The start methods launch it, optionally with a
 * page type extra that onCreate uses to choose between VendorConWithBackFragment and
 * VendorConFragment. The chosen fragment is added only on a fresh start. Like the chat activity,
 * it tracks currentFragment and a stack of earlier fragments through setCurrentFragment and
 * removeCurrentFragment, and finishes itself when asked to remove with nothing stacked.
 */
package com.ctrip.implus.vendor.view.activity;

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
import com.ctrip.implus.vendor.view.fragment.VendorConFragment;
import com.ctrip.implus.vendor.view.fragment.VendorConWithBackFragment;

import java.util.Stack;

/**
 * 会话列表页面Activity
 */
public class VendorConActivity extends AppCompatActivity implements BackHandlerInterface {

    /**
     * 页面打开类型
     */
    private static final String VENDOR_PAGE_TYPE = "PAGE_TYPE";
    /**
     * 页面带返回
     */
    public static final String VENDOR_PAGE_TYPE_WITH_BACK = "with_back";
    /**
     * 普通页面
     */
    public static final String VENDOR_PAGE_TYPE_NORMAL = "normal";

    /**
     * 当前页面
     */
    protected BaseFragment currentFragment;
    /**
     * 当前页面的集合
     */
    private Stack<BaseFragment> fragmentsStacks = new Stack<>();

    /**
     * 启动页面
     *
     * @param context
     */
    public static void start(Context context) {
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without a type extra,
        // onCreate shows VendorConFragment.
        Intent starter = new Intent(context, VendorConActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * 启动页面
     *
     * @param context
     */
    public static void start(Context context, String type) {
        Intent starter = new Intent(context, VendorConActivity.class);
        // type is meant to be VENDOR_PAGE_TYPE_WITH_BACK or VENDOR_PAGE_TYPE_NORMAL. The extra key
        // itself is private, so this method is the way to set it from outside.
        starter.putExtra(VENDOR_PAGE_TYPE, type);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CompatUtils.isLollipopCompatible()) {
            Window window = getWindow();
            //设置状态栏颜 色
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        //根据type决定展示哪个页面
        String type = getIntent().getStringExtra(VENDOR_PAGE_TYPE);
        ConversationFragment vendorConFragment;
        // Only "with_back" selects VendorConWithBackFragment; "normal", null and any other string
        // all lead to VendorConFragment.
        if (VENDOR_PAGE_TYPE_WITH_BACK.equals(type)) {
            vendorConFragment = new VendorConWithBackFragment();
        } else if (VENDOR_PAGE_TYPE_NORMAL.equals(type)) {
            vendorConFragment = new VendorConFragment();
        } else {
            vendorConFragment = new VendorConFragment();
        }
        // On recreation the fragment manager brings back the earlier fragment, so the new instance
        // is not added and no second copy appears.
        if (savedInstanceState == null) {
            FragmentExChangeManager.addFragment(getSupportFragmentManager(), vendorConFragment, false);
        }
    }

    @Override
    public void setCurrentFragment(BaseFragment baseFragment) {
        // Same bookkeeping as in VendorChatActivity: the old current fragment is pushed, and a
        // fragment that is already current or stacked is ignored.
        if (currentFragment != baseFragment && !fragmentsStacks.contains(baseFragment)) {
            if (currentFragment != null) {
                fragmentsStacks.push(currentFragment);
            }
            currentFragment = baseFragment;
        }
    }

    @Override
    public void removeCurrentFragment(BaseFragment baseFragment, boolean canDismiss) {
        // An empty stack finishes the activity without dismissing anything.
        if (fragmentsStacks.size() == 0) {
            this.finish();
        } else {
            // Unlike VendorChatActivity, the dismiss below does not depend on baseFragment being
            // current. With canDismiss true it is removed through FragmentExChangeManager either
            // way, while the stack changes only when baseFragment was current.
            if (currentFragment == baseFragment) {
                currentFragment = fragmentsStacks.isEmpty() ? null : fragmentsStacks.pop();
            }
            if (canDismiss) {
                FragmentExChangeManager.removeFragment(getSupportFragmentManager(), baseFragment);
            }
        }
    }
}
