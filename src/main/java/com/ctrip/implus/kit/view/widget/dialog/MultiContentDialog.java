/*
 * Modal confirm dialog with two modes chosen by MultiContentModel.isMultiLayout. One shows a
 * receiver's avatar, name and a file-size line; the other shows plain text. onCreate builds the
 * view from the model given to the constructor. Each button reports to MultiDialogCallback and
 * then dismisses. The static helpers build and show the dialog, and showNetConfirmDialog is a
 * shortcut for the text-only mode.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Dialog;
import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;

public class MultiContentDialog extends Dialog implements View.OnClickListener {

    private ImageView receiverImg;
    private TextView receiverName;
    private TextView fileName;
    private Button cancel;
    private Button ok;
    private TextView singleTextView;

    private MultiDialogCallback mCallback;
    private MultiContentModel mModel;

    public MultiContentDialog(Context context, int theme, MultiContentModel model, MultiDialogCallback callback) {
        super(context, theme);
        // Not cancelable, so the back key does not close it; the buttons are the normal way out.
        setCancelable(false);
        mCallback = callback;
        mModel = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.implus_dialog_multi_content);

        View mulitLayout = findViewById(R.id.dialog_multi_content);
        singleTextView = FindViewUtils.findView(this, R.id.dialog_text_content);

        // With a null model the dialog dismisses at once and returns before any button gets a
        // listener.
        if (mModel == null) {
            dismiss();
            return;
        }

        if (mModel.isMultiLayout) {
            mulitLayout.setVisibility(View.VISIBLE);
            singleTextView.setVisibility(View.GONE);
            receiverImg = (ImageView) findViewById(R.id.dialog_receiver_avatar);
            receiverName = (TextView) findViewById(R.id.dialog_receiver_name);
            fileName = (TextView) findViewById(R.id.dialog_send_file_name);
            receiverName.setText(mModel.receiverName);
            // The name, avatar and file views exist only in the multi layout, so they are looked
            // up only in this branch.
            displayGroupAvatar(mModel.isGroupChat);
            // The label text is followed by the size formatted by FileUtil, e.g. the label plus
            // the formatted form of fileSize.
            fileName.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_file_no_size)+ FileUtil.formatFileSize(mModel.fileSize));
        } else {
            mulitLayout.setVisibility(View.GONE);
            singleTextView.setVisibility(View.VISIBLE);
            singleTextView.setText(mModel.textContent);
        }
        cancel = FindViewUtils.findView(this, R.id.dialog_cancel);
        ok = FindViewUtils.findView(this, R.id.dialog_ok);

        // okText replaces the layout's button text only when it is non-empty.
        if (!TextUtils.isEmpty(mModel.okText)) {
            ok.setText(mModel.okText);
        }
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            // The callback runs before dismiss. A null callback still lets either button close the
            // dialog.
            if (mCallback != null) {
                mCallback.onCanceled();
            }
            dismiss();
        } else if (id == R.id.dialog_ok) {
            if (mCallback != null) {
                mCallback.onProceed();
            }
            dismiss();
        }
    }

    private void displayGroupAvatar(boolean ifGroupChat) {
        // Shows mModel.avatar as a circle and falls back to the default customer avatar when the
        // URI is empty or loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.implus_common_default_customer_avatar)
                .showImageOnFail(R.mipmap.implus_common_default_customer_avatar)
                .setIsCircle(true)
                .build();
        ImageLoaderManager.getInstance().displayImage(mModel.avatar, receiverImg, options);
    }

    public static void showActionDialog(Context context, MultiContentModel model, MultiDialogCallback callback) {
        // With a null context nothing is created or shown.
        if (context != null) {
            final MultiContentDialog dialog = new MultiContentDialog(context, R.style.MultiContentDialog, model, callback);
            dialog.show();
        }
    }

    public static void showNetConfirmDialog(Context context, String customMsg, MultiDialogCallback callback) {
        // A null context or empty message shows nothing. Otherwise a text-only model is built with
        // no okText, so the button keeps its layout text.
        if (context != null && !TextUtils.isEmpty(customMsg)) {
            MultiContentModel model = new MultiContentModel();
            model.isMultiLayout = false;
            model.textContent = customMsg;
            showActionDialog(context, model, callback);
        }
    }

    public interface MultiDialogCallback {
        void onCanceled();

        void onProceed();
    }

    /**
     * Plain holder that onCreate reads. isMultiLayout picks the mode; receiverName, avatar and
     * fileSize fill the multi layout; textContent fills the single text; okText sets the confirm
     * button text.
     */
    public static class MultiContentModel {
        public boolean isMultiLayout;
        public String receiverName;
        public String avatar;
        public String contentType;
        public String contentText;
        public String textContent;
        public String okText;
        public long fileSize;
        public boolean isGroupChat;
    }
}
