/*
 * Confirm/cancel dialog fragment that takes its text from a serialized DialogModel builder in its
 * arguments. onCreate copies the model into fields inherited from BaseDialogFragment, and
 * onCreateView, which the fragment lifecycle calls later, reads them. Each button runs its
 * callbacks and then closes the fragment. Which side holds the positive button depends on the
 * platform version.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.StringUtils;

public class HandleInfoDialogFragment extends BaseDialogFragment {

    private TextView mRightBtn;
    private TextView mBtnLeft;
    private TextView mDlgContent;
    private TextView mDlgTitle;
    private String mOldTag;
    private DialogType mOldDialogTag;
    /**
     * Both listeners are created in onCreateView and attached to whichever button is positive or
     * negative on the running platform.
     */
    private View.OnClickListener mExcuitePositiveListener;
    private View.OnClickListener mExcuiteNegativeListener;

    /**
     * The bundle must hold a DialogModel.DialogModelBuilder under the key "BaseDialogFragment",
     * because onCreate casts that entry.
     */
    public static HandleInfoDialogFragment getInstance(Bundle argument) {
        HandleInfoDialogFragment baseDialogFragment = new HandleInfoDialogFragment();
        baseDialogFragment.setArguments(argument);
        return baseDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The builder's creat() produces the model. If the arguments exist but this key is
            // missing, modelBuilder is null and the call throws.
            DialogModel.DialogModelBuilder modelBuilder = (DialogModel.DialogModelBuilder) getArguments().getSerializable("BaseDialogFragment");
            DialogModel dialogModel = modelBuilder.creat();
            if (dialogModel != null) {
                mDialogTag = dialogModel.getTag();
                mOldTag = dialogModel.getOldTag();
                mOldDialogTag = dialogModel.getOldDialogType();
                mTitleTxt = dialogModel.getDialogTitle();
                mPositiveBtnTxt = dialogModel.getPostiveText();
                mNegativeBtnTxt = dialogModel.getNegativeText();
                mContentTxt = dialogModel.getDialogContext();
                // A gravity of -1 tells onCreateView to keep the content view's layout gravity.
                gravity = dialogModel.getGravity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_dialog_excute_layout, container, false);
        // Taps on the root view go to the base class's mSpaceClickListener.
        view.setOnClickListener(mSpaceClickListener);
        mDlgTitle = FindViewUtils.findView(view, R.id.titel_text);
        mDlgContent = FindViewUtils.findView(view, R.id.content_text);
        // mContentTxt, mTitleTxt and the button texts are dereferenced with toString(), so each
        // must be non-null by this point. The content is set only when non-empty.
        if (!StringUtils.isEmpty(mContentTxt.toString())) {
            mDlgContent.setText(mContentTxt);
            if (gravity != -1) {
                mDlgContent.setGravity(gravity);
            }
        }
        mBtnLeft = FindViewUtils.findView(view, R.id.lef_btn);
        mRightBtn = FindViewUtils.findView(view, R.id.right_btn);
        // The title stays at its layout visibility unless it has text and mHasTitle is set.
        if (!StringUtils.isEmpty(mTitleTxt.toString()) && mHasTitle) {
            mDlgTitle.setVisibility(View.VISIBLE);
            mDlgTitle.setText(mTitleTxt);
        }
        mExcuitePositiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // positiveClickCallBack runs first. If it throws, compatibilityPositiveListener is
                // skipped and the exception is only printed. dismissSelf still runs, so the dialog
                // always closes.
                try {
                    if (positiveClickCallBack != null) {
                        positiveClickCallBack.callBack();
                    }
                    if (compatibilityPositiveListener != null) {
                        compatibilityPositiveListener.onClick(v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissSelf();
            }
        };
        mExcuiteNegativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative path mirrors the positive one: callback, then compatibility
                // listener, then dismissSelf, even when a callback throws.
                try {
                    if (negativeClickCallBack != null) {
                        negativeClickCallBack.callBack();
                    }
                    if (compatibilityNegativeListener != null) {
                        compatibilityNegativeListener.onClick(v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissSelf();
            }
        };

        // On API 14 and above the positive action sits on the right and cancel on the left; older
        // versions swap the two. Empty texts fall back to the ok/cancel string resources.
        if (Build.VERSION.SDK_INT >= 14) {
            if (!StringUtils.isEmpty(mPositiveBtnTxt.toString())) {
                mRightBtn.setText(mPositiveBtnTxt);
            } else {
                mRightBtn.setText(R.string.key_implus_ok);
            }
            mRightBtn.setOnClickListener(mExcuitePositiveListener);
            mRightBtn.setBackgroundResource(R.drawable.implus_selector_positive);
            if (!StringUtils.isEmpty(mNegativeBtnTxt.toString())) {
                mBtnLeft.setText(mNegativeBtnTxt);
            } else {
                mBtnLeft.setText(R.string.key_implus_cancel);
            }
            mBtnLeft.setOnClickListener(mExcuiteNegativeListener);
            mBtnLeft.setBackgroundResource(R.drawable.implus_selector_negative);
        } else {
            if (!StringUtils.isEmpty(mPositiveBtnTxt.toString())) {
                mBtnLeft.setText(mPositiveBtnTxt);
            } else {
                mBtnLeft.setText(R.string.key_implus_ok);
            }

            mBtnLeft.setOnClickListener(mExcuitePositiveListener);
            mBtnLeft.setBackgroundResource(R.drawable.implus_selector_positive);
            if (!StringUtils.isEmpty(mNegativeBtnTxt.toString())) {
                mRightBtn.setText(mNegativeBtnTxt);
            } else {
                mRightBtn.setText(R.string.key_implus_cancel);
            }
            mRightBtn.setOnClickListener(mExcuiteNegativeListener);
            mRightBtn.setBackgroundResource(R.drawable.implus_selector_negative);
        }
        return view;
    }
}
