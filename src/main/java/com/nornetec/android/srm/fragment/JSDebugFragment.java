/*
 * Debug panel whose switches mirror and change flags held by SrmApplication: float view, fresh
 * view, interactive mode, loading path and console log. onCreateView wires every switch to
 * onCheckedChanged, and then init copies the application's current values onto them. Each later
 * toggle calls the matching create or destroy method, or setter, on the application. A lock image
 * fades out when the float view is turned on and fades back in when it is turned off. Showing the
 * panel calls setExitInvisible, while hiding or destroying it calls setExitVisible.
 */
package com.nornetec.android.srm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.nornetec.android.srm.R;
import com.nornetec.android.srm.SrmApplication;

public class JSDebugFragment extends AnimationFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * One switch per SrmApplication flag; onCheckedChanged tells them apart by view id.
     */
    private Switch mControlFloat, mControlFresh, mControlInteractive, mControlLoadPath, mControlConsol;
    private ImageView mLockDebug;
    /**
     * 300 ms fades for the lock image, built once in initAnimation and reused on every toggle.
     */
    private AlphaAnimation mLockInAnimation, mLockOutAnimation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_js, null);
        mControlFloat = (Switch) view.findViewById(R.id.swOpenFloat);
        mControlFresh = (Switch) view.findViewById(R.id.swOpenFresh);
        mControlInteractive = (Switch) view.findViewById(R.id.swOpenInteractive);
        mControlLoadPath = (Switch) view.findViewById(R.id.swOpenLoadPath);
        mControlConsol = (Switch) view.findViewById(R.id.swOpenConsole);
        mLockDebug = (ImageView) view.findViewById(R.id.ivLockDebug);
        // Listeners are attached before init(), so when setFlaotSwitchAvailable changes a switch's
        // checked state, onCheckedChanged also runs and makes the matching application call.
        mControlFloat.setOnCheckedChangeListener(this);
        mControlFresh.setOnCheckedChangeListener(this);
        mControlInteractive.setOnCheckedChangeListener(this);
        mControlConsol.setOnCheckedChangeListener(this);
        mControlLoadPath.setOnCheckedChangeListener(this);
        init();
        return view;
    }

    private void init() {
        initAnimation();
        // The animations must exist before the switches are set, because a float switch turned on
        // here starts mLockOutAnimation.
        setFlaotSwitchAvailable();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each show the switches are re-read from the application so they match its current
        // flags, and setExitInvisible is called after that.
        if (hidden) {
            ((SrmApplication) getActivity().getApplication()).setExitVisible();
        } else {
            setFlaotSwitchAvailable();
            ((SrmApplication) getActivity().getApplication()).setExitInvisible();
        }
    }

    /**
     * setChecked notifies the listener only when the value differs from the switch's current
     * state, so a flag that already matches causes no call back into the application.
     */
    private void setFlaotSwitchAvailable() {
        mControlFloat.setChecked(((SrmApplication) getActivity().getApplication()).getFloatViewDisplay());
        mControlInteractive.setChecked(((SrmApplication) getActivity().getApplication()).getInteractiveAvailable());
        mControlLoadPath.setChecked(((SrmApplication) getActivity().getApplication()).getLoadingPathAvailable());
        mControlConsol.setChecked(((SrmApplication) getActivity().getApplication()).getConsoleLogAvailable());
        mControlFresh.setChecked(((SrmApplication) getActivity().getApplication()).getFreshViewDisplay());
    }

    private void initAnimation() {
        mLockInAnimation = new AlphaAnimation(0.0f, 1.0f);
        mLockInAnimation.setDuration(300);
        mLockOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        mLockOutAnimation.setDuration(300);
        // An alpha animation without fillAfter does not keep its end state, so the image would
        // snap back to opaque; setting it GONE at the end keeps it hidden after the fade.
        mLockOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLockDebug.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public static JSDebugFragment newInstance(@AnimationDirection int direction) {
        JSDebugFragment fragment = new JSDebugFragment();
        fragment.setDirection(direction);
        return fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.swOpenFresh:
                if (isChecked) {
                    ((SrmApplication) getActivity().getApplication()).createFreshView();
                } else {
                    ((SrmApplication) getActivity().getApplication()).destroyFreshView();
                }
                break;
            case R.id.swOpenFloat:
                if (isChecked) {
                    ((SrmApplication) getActivity().getApplication()).createFloatView();
                    // The listener on mLockOutAnimation sets the image GONE once this fade ends.
                    mLockDebug.startAnimation(mLockOutAnimation);
                    ((SrmApplication) getActivity().getApplication()).setExitInvisible();
                } else {
                    ((SrmApplication) getActivity().getApplication()).destroyFloatView();
                    // The image is made visible first because the earlier fade-out left it GONE,
                    // and a GONE view draws nothing while it animates.
                    mLockDebug.setVisibility(View.VISIBLE);
                    mLockDebug.startAnimation(mLockInAnimation);
                }
                break;
            // The last three switches pass isChecked straight to a setter with no other UI change.
            case R.id.swOpenInteractive:
                ((SrmApplication) getActivity().getApplication()).setInteractiveAvailable(isChecked);
                break;
            case R.id.swOpenLoadPath:
                ((SrmApplication) getActivity().getApplication()).setLoadingPathAvailable(isChecked);
                break;
            case R.id.swOpenConsole:
                ((SrmApplication) getActivity().getApplication()).setConsoleLogAvailable(isChecked);
                break;
            // Any other view id is ignored.
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Like hiding, destroying calls setExitVisible, so the exit is shown again even if the
        // panel is destroyed while it is on screen.
        super.onDestroy();
        ((SrmApplication) getActivity().getApplication()).setExitVisible();
    }
}
