/*
 * Reuses the two-button layout, hides the left button and turns the right one into the only
 * action, styled with the positive selector.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.StringUtils;

/**
 * One-button notice dialog: content, optional title and a single button whose label falls back
 * to OK. The button runs singleClickCallBack, then the compatibility listener, then closes.
 */
public class SingleInfoDialogFragment extends BaseDialogFragment {

    public static SingleInfoDialogFragment getInstance(Bundle argument) {
        SingleInfoDialogFragment fragment = new SingleInfoDialogFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_dialog_excute_layout, container, false);
        view.setOnClickListener(mSpaceClickListener);
        TextView title = FindViewUtils.findView(view, R.id.titel_text);
        TextView content = FindViewUtils.findView(view, R.id.content_text);
        TextView leftBtn = FindViewUtils.findView(view, R.id.lef_btn);
        TextView rightBtn = FindViewUtils.findView(view, R.id.right_btn);
        content.setText(mContentTxt);
        // The title shows only when the model asks for one and its text is non-empty.
        if (mHasTitle && !StringUtils.isEmpty(mTitleTxt.toString())) {
            title.setVisibility(View.VISIBLE);
            title.setText(mTitleTxt);
        }
        leftBtn.setVisibility(View.GONE);
        // An empty label, including the default empty string, falls back to the key_implus_ok
        // string resource.
        if (!StringUtils.isEmpty(mSingleBtnTxt.toString())) {
            rightBtn.setText(mSingleBtnTxt);
        } else {
            rightBtn.setText(R.string.key_implus_ok);
        }
        rightBtn.setBackgroundResource(R.drawable.implus_selector_positive);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks share one try block, so an exception from singleClickCallBack
                // skips compatibilityListener; either way the exception is printed and the dialog
                // still closes.
                try {
                    if (singleClickCallBack != null) {
                        singleClickCallBack.callBack();
                    }
                    if (compatibilityListener != null) {
                        compatibilityListener.onClick(v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the callbacks, so they run while the dialog is still showing.
                dismissSelf();
            }
        });
        return view;
    }
}
