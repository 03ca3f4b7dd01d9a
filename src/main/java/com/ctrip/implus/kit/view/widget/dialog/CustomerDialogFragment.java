/*
 * Inflates the shared two-button dialog layout, fills in the content and, when wanted, the title,
 * then hides both buttons so only text remains.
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
 * Text-only dialog without buttons: shows title and content and closes on a tap outside (or
 * back), when the model allows it.
 */
public class CustomerDialogFragment extends BaseDialogFragment {

    public static CustomerDialogFragment getInstance(Bundle argument) {
        CustomerDialogFragment fragment = new CustomerDialogFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_dialog_excute_layout, container, false);
        // Taps on the root view go to mSpaceClickListener, which closes the dialog only when
        // outside taps are allowed.
        view.setOnClickListener(mSpaceClickListener);
        TextView title = FindViewUtils.findView(view, R.id.titel_text);
        TextView content = FindViewUtils.findView(view, R.id.content_text);
        content.setText(mContentTxt);
        // The title shows only when the model asks for one and its text is non-empty; otherwise it
        // keeps the layout's own visibility.
        if (mHasTitle && !StringUtils.isEmpty(mTitleTxt.toString())) {
            title.setVisibility(View.VISIBLE);
            title.setText(mTitleTxt);
        }
        FindViewUtils.findView(view, R.id.lef_btn).setVisibility(View.GONE);
        FindViewUtils.findView(view, R.id.right_btn).setVisibility(View.GONE);
        return view;
    }
}
