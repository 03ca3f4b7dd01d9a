/*
 * Hosts a debug screen that shows one of four debug fragments at a time in the frContent
 * container. The left and right arrows cycle through the fragments, and tapping the title cycles
 * the animation style the fragments share. setContentView in onCreate triggers onContentChanged,
 * which wires the views and builds the fragment list, so the saved index must be restored before
 * that call. Fragments are tagged with their class name, which lets a recreated activity reuse the
 * instances the FragmentManager already holds instead of adding duplicates.
 */
package com.nornetec.android.srm;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetec.android.srm.fragment.AnimationFragment;
import com.nornetec.android.srm.fragment.BackgroundLoginFragment;
import com.nornetec.android.srm.fragment.JSDebugFragment;
import com.nornetec.android.srm.fragment.PackageDebugFragment;
import com.nornetec.android.srm.fragment.URLConfigDebugFragment;

public class DebugActivity extends FragmentActivity implements View.OnClickListener {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Limits openNext arguments to LEFT or RIGHT for lint checks.
     */
    @IntDef({LEFT, RIGHT})
    public @interface NextDir {
    }

    private TextView mDebugName;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private LinearLayout mTopBar;
    /**
     * Index of the visible fragment, shared by mFragmentList and mFragmentName. openNext keeps it
     * in 0..3, and it is saved across recreation under "fragmentKey".
     */
    private int fragmentKey;
    private AnimationFragment mNowFragment;
    private String[] mFragmentName;
    private AnimationFragment[] mFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Must happen before setContentView below, because that call runs initFragment, which
            // reads fragmentKey to pick the first fragment.
            fragmentKey = savedInstanceState.getInt("fragmentKey", 0);
        }
        setContentView(R.layout.activity_debug);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentKey", fragmentKey);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initView();
        initFragment();
    }

    private void initView() {
        mLeftBtn = (ImageView) findViewById(R.id.tvLeft);
        mRightBtn = (ImageView) findViewById(R.id.tvRight);
        mDebugName = (TextView) findViewById(R.id.tvDebugName);
        mTopBar = (LinearLayout) findViewById(R.id.llTopBar);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mDebugName.setOnClickListener(this);
    }

    private void initFragment() {
        mFragmentList = new AnimationFragment[4];
        mFragmentList[0] = URLConfigDebugFragment.newInstance(AnimationFragment.LEFT);
        mFragmentList[1] = JSDebugFragment.newInstance(AnimationFragment.LEFT);
        mFragmentList[2] = PackageDebugFragment.newInstance(AnimationFragment.LEFT);
        mFragmentList[3] = BackgroundLoginFragment.newInstance(AnimationFragment.LEFT);
        // After recreation the FragmentManager may already hold fragments under their class-name
        // tags. Those replace the fresh instances, so that hide and show act on the attached
        // fragments.
        for (int i = 0; i < mFragmentList.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(mFragmentList[i].getClass().getName());
            if (restored != null) {
                mFragmentList[i] = (AnimationFragment) restored;
            }
        }

        mFragmentName = new String[4];
        mFragmentName[0] = "URL配置";
        mFragmentName[1] = "JS调试";
        mFragmentName[2] = "包替换";
        mFragmentName[3] = "后台登录";

        mNowFragment = mFragmentList[fragmentKey];
        mDebugName.setText(mFragmentName[fragmentKey]);
        // Only the current fragment is added here; the others are added by changeFragement on
        // their first visit.
        if (!mNowFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.frContent, mNowFragment, mNowFragment.getClass().getName()).commit();
        }

        // The style is static on AnimationFragment, so it applies to every fragment in the list.
        AnimationFragment.setAnimationStyle(6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLeft:
                openNext(LEFT);
                break;
            case R.id.tvRight:
                openNext(RIGHT);
                break;
            case R.id.tvDebugName:
                AnimationFragment.setNextAnimation();
                Toast.makeText(this, "切换动画 " + AnimationFragment.getsAnimationStyle(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void openNext(@NextDir int next) {
        switch (next) {
            case LEFT:
                // Pre-increment, then wrap: from 3, ++ gives 4, which equals the length, so the
                // index returns to 0.
                fragmentKey = ++fragmentKey == mFragmentList.length ? 0 : fragmentKey;
                mNowFragment.setDirection(AnimationFragment.RIGHT);
                mFragmentList[fragmentKey].setDirection(AnimationFragment.RIGHT);
                break;
            case RIGHT:
                // Pre-decrement, then wrap: from 0, -- gives -1, so the index jumps to the last
                // entry, 3.
                fragmentKey = --fragmentKey == -1 ? mFragmentList.length - 1 : fragmentKey;
                mNowFragment.setDirection(AnimationFragment.LEFT);
                mFragmentList[fragmentKey].setDirection(AnimationFragment.LEFT);
                break;
        }
        // Must run before mNowFragment is reassigned, because it hides the old fragment.
        changeFragement(mNowFragment, mFragmentList[fragmentKey]);
        mNowFragment = mFragmentList[fragmentKey];

        mDebugName.setText(mFragmentName[fragmentKey]);
    }

    private void changeFragement(Fragment from, Fragment to) {
        // The tag is the class name, matching the lookup in initFragment.
        if (!to.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(from).add(R.id.frContent, to, to.getClass().getName()).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(from).show(to).commit();
        }
    }
}
