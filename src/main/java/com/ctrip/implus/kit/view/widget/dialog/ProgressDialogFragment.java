/*
 * Builds the loading view in code rather than from a layout: a full-size frame root that takes
 * outside taps, and a centred translucent dark box holding a spinner plus a white tip below it
 * when content text exists.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.utils.DensityUtils;

/**
 * Loading dialog: a spinner with the model's content as tip text, centred over a clear
 * background. BaseFragment shows and removes it by its fixed tag.
 */
public class ProgressDialogFragment extends BaseDialogFragment {

    public static ProgressDialogFragment getInstance(Bundle argument) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setOnClickListener(mSpaceClickListener);
        LinearLayout box = new LinearLayout(inflater.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // The 16dp padding is converted for screen density, and the tip uses half of it as its top
        // gap.
        int padding = DensityUtils.dp2px(inflater.getContext(), 16);
        box.setPadding(padding, padding, padding, padding);
        // An alpha of 0xcc leaves the dark box about 80 percent opaque.
        box.setBackgroundColor(0xcc000000);
        box.addView(new ProgressBar(inflater.getContext()));
        // With empty content the spinner shows alone.
        if (!TextUtils.isEmpty(mContentTxt)) {
            TextView tip = new TextView(inflater.getContext());
            tip.setTextColor(0xffffffff);
            tip.setText(mContentTxt);
            tip.setPadding(0, padding / 2, 0, 0);
            box.addView(tip);
        }
        // WRAP_CONTENT with CENTER gravity keeps the box at its own size in the middle of the full
        // frame.
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
