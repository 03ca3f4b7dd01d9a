/*
 * Turns serialized dialog settings from the fragment arguments into texts and flags during
 * onCreate. It then applies the back and outside-tap flags to the dialog and stretches the window
 * to full screen with a transparent background, so the subclass layout draws its own content box.
 * Public callback fields are assigned by the caller, and onStop, onCancel and onDismiss each fire
 * their callback when it is non-null. Subclasses read the protected fields in onCreateView, which
 * runs after onCreate, so the texts are ready by then.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the dialogs DialogManager shows. Reads the DialogModelBuilder from the arguments (key
 * "BaseDialogFragment"): texts, title flag, whether back and a tap outside the content close the
 * dialog. Subclasses build the view and call the click callbacks.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Plain click listeners a subclass may run alongside the DialogHandleEvent callbacks;
     * SingleInfoDialogFragment calls compatibilityListener after singleClickCallBack.
     */
    public View.OnClickListener compatibilityListener;
    public View.OnClickListener compatibilityPositiveListener;
    public View.OnClickListener compatibilityNegativeListener;

    /**
     * Any of these may be null, and each call site in this file checks before calling.
     */
    public DialogHandleEvent singleClickCallBack;
    public DialogHandleEvent positiveClickCallBack;
    public DialogHandleEvent negativeClickCallBack;
    public DialogHandleEvent dismissCallBack;
    public DialogHandleEvent onStopCallBack;
    public DialogHandleEvent onCancelCallBack;

    protected String mDialogTag;
    /**
     * Texts start as empty strings, so subclasses can call toString without a null check even when
     * no model is given.
     */
    protected CharSequence mTitleTxt = "";
    protected CharSequence mContentTxt = "";
    protected CharSequence mPositiveBtnTxt = "";
    protected CharSequence mNegativeBtnTxt = "";
    protected CharSequence mSingleBtnTxt = "";
    protected boolean mHasTitle;
    /**
     * Defaults when the arguments carry no model: both the back key and a tap outside close the
     * dialog.
     */
    protected boolean mBackable = true;
    protected boolean mSpaceable = true;
    protected int gravity = -1;

    /**
     * Set on the root view of the dialog: a tap outside the content closes it when allowed.
     */
    protected View.OnClickListener mSpaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When outside taps are disabled the tap is swallowed; when they are allowed,
            // onCancelCallBack runs first and dismissSelf then closes the fragment.
            if (mSpaceable) {
                if (onCancelCallBack != null) {
                    onCancelCallBack.callBack();
                }
                dismissSelf();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The key must hold a DialogModelBuilder; no arguments or any other value keeps the
        // defaults above, and so does a null model from creat().
        if (getArguments() != null && getArguments().getSerializable("BaseDialogFragment") instanceof DialogModel.DialogModelBuilder) {
            DialogModel dialogModel = ((DialogModel.DialogModelBuilder) getArguments().getSerializable("BaseDialogFragment")).creat();
            if (dialogModel != null) {
                mDialogTag = dialogModel.getTag();
                // nonNull turns missing texts into empty strings, which keeps the rule that these
                // fields are never null.
                mTitleTxt = nonNull(dialogModel.getDialogTitle());
                mContentTxt = nonNull(dialogModel.getDialogContext());
                mPositiveBtnTxt = nonNull(dialogModel.getPostiveText());
                mNegativeBtnTxt = nonNull(dialogModel.getNegativeText());
                mSingleBtnTxt = nonNull(dialogModel.getSingleText());
                mHasTitle = dialogModel.isHasTitle();
                mBackable = dialogModel.isBackable();
                mSpaceable = dialogModel.isSpaceable();
            }
        }
        // Runs even without a model, so the back key follows mBackable in every case.
        setCancelable(mBackable);
    }

    private static CharSequence nonNull(CharSequence text) {
        return text == null ? "" : text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches on the window follow the same flag that the root-view click listener
        // checks.
        dialog.setCanceledOnTouchOutside(mSpaceable);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The full-screen window lets the subclass root view cover the screen and receive taps
            // around its content box.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (onStopCallBack != null) {
            onStopCallBack.callBack();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelCallBack != null) {
            onCancelCallBack.callBack();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallBack != null) {
            dismissCallBack.callBack();
        }
    }

    /**
     * Skipped when the fragment has no fragment manager; allowing state loss keeps a tap after the
     * state is saved from throwing.
     */
    public void dismissSelf() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
