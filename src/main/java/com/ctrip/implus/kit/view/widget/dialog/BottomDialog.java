/*
 * Builds a confirmation dialog that sits at the bottom of the screen, with an optional title, an
 * optional description and two buttons. The constructor stores all texts and listeners in fields
 * first, then inflates the view, because getDialogView reads those fields to fill and hide views.
 * The window is then stretched to full width and anchored to the bottom. The cancel button
 * dismisses before calling its listener, while the confirm button calls its listener first and
 * dismisses afterwards. showNoticeDialog is a shortcut that shows a title-less dialog, but only
 * from an Activity context.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;

public class BottomDialog extends Dialog {

    TextView btnNagativeDesc;
    TextView btnPositiveDesc;
    TextView tvDesc;
    TextView tvTitle;

    String title, desc;
    String positiveBtnDesc;
    String nagativeBtnDesc;
    View.OnClickListener cancleListener;
    View.OnClickListener confirmListener;

    public BottomDialog(Context context, String title, String desc,
                        String positiveBtnDesc, String nagativeBtnDesc,
                        View.OnClickListener cancelListener,
                        View.OnClickListener confirmListener) {
        // R.style.BottomContentDialog is passed as the theme for the underlying Dialog.
        super(context, R.style.BottomContentDialog);

        // These assignments must run before setContentView(getDialogView(...)) below;
        // getDialogView reads every one of these fields, so moving them later would leave title
        // and description hidden and button labels unset.
        this.title = title;
        this.desc = desc;
        this.positiveBtnDesc = positiveBtnDesc;
        this.nagativeBtnDesc = nagativeBtnDesc;
        this.cancleListener = cancelListener;
        this.confirmListener = confirmListener;

        setContentView(getDialogView(context));

        Window win = getWindow();
        // The decor view's padding is cleared so that the MATCH_PARENT width set next actually
        // reaches both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        win.setAttributes(lp);
    }

    public BottomDialog(Context context, String title, String desc,
                        View.OnClickListener cancelListener,
                        View.OnClickListener confrimListener) {
        // Null button texts make getDialogView skip setText, so the button labels stay as the
        // layout defines them.
        this(context, title, desc, null, null, cancelListener, confrimListener);
    }

    private View getDialogView(Context context) {
        View mDialogView = LayoutInflater
                .from(context.getApplicationContext())
                .inflate(R.layout.implus_dialog_bottom_content, null);
        tvTitle = (TextView) mDialogView.findViewById(R.id.title);
        tvDesc = (TextView) mDialogView.findViewById(R.id.content);
        btnPositiveDesc = (TextView) mDialogView.findViewById(R.id.confirm);
        btnNagativeDesc = (TextView) mDialogView.findViewById(R.id.cancle);
        mDialogView.findViewById(R.id.cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal happens before the cancel callback, so the callback runs with
                        // the dialog already closing; the confirm handler below uses the opposite
                        // order.
                        dismiss();
                        if (cancleListener != null) {
                            cancleListener.onClick(v);
                        }
                    }
                });
        mDialogView.findViewById(R.id.confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null) {
                            confirmListener.onClick(v);
                        }
                        dismiss();
                    }
                });

        // A null or empty title hides the title view entirely (GONE, not just blank); the
        // description below follows the same rule.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }

        if (TextUtils.isEmpty(desc)) {
            tvDesc.setVisibility(View.GONE);
        } else  {
            tvDesc.setText(desc);
        }

        if (!TextUtils.isEmpty(positiveBtnDesc)) {
            btnPositiveDesc.setText(positiveBtnDesc);
            // The positive label is compared by exact equals against the localized "delete"
            // string; only on a match is the text coloured with 0xFFFF3737.
            String deleteStr = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_delete);
            if (deleteStr.equals(positiveBtnDesc)) {
                btnPositiveDesc.setTextColor(0xFFFF3737);
            }
        }

        if (!TextUtils.isEmpty(nagativeBtnDesc)) {
            btnNagativeDesc.setText(nagativeBtnDesc);
        }
        return mDialogView;
    }

    public static void showNoticeDialog(Context context, String message,
                                        String positiveDesc,
                                        String nagetiveDesc,
                                        View.OnClickListener cancelListener,
                                        View.OnClickListener confirmListener) {
        // A non-Activity context means nothing is shown and no error is raised; the null title
        // passed here always hides the title view.
        if (context instanceof Activity) {
            BottomDialog mDialog = new BottomDialog(context, null, message, positiveDesc, nagetiveDesc, cancelListener, confirmListener);
            mDialog.show();
        }
    }
}
