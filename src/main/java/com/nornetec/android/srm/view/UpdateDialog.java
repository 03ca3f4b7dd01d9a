/*
 * Shows an upgrade prompt built wholly in code and runs one of four upgrade paths when the upgrade
 * button is tapped. The static factories store type, force flag and version data both in fields
 * and in the arguments bundle. This lets onCreate restore them when the system re-creates the
 * fragment. onCreateView fills the title and HTML message from mData, and update() picks the path
 * by mType. setProgress and dismissDialog let other code feed the progress bar and close the
 * dialog, and onDismiss reports the outcome for optional dialogs.
 */
package com.nornetec.android.srm.view;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornetec.android.srm.download.DownLoaderHelper;
import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.QTools;

/**
 * The upgrade dialog. Type 1 forced app (downloads with progress shown here), 2 forced module
 * (opens UpdateActivity), 3 optional module (downloads in the background), 4 optional app
 * (downloads with a notification). Forced dialogs cannot be left; optional ones offer "暂不升级",
 * which sets UpdateHelper.ignoreUpdate and calls the listener's cancel. The listener's choice is
 * called whenever an optional dialog closes.
 */
public class UpdateDialog extends DialogFragment {
    private int mType;
    private boolean mForce;
    private VersionDataResult mData;
    /**
     * Holds the caller's context, or the hosting activity after re-creation. The listener is not
     * kept in the arguments, so after re-creation it is null and no listener calls happen.
     */
    private Context mContext;
    private UpdateHelper.UpdateChoiceListener mListener;
    private ProgressBar mProgressBar;
    private Button mUpdateButton;
    private static final String ARG_TYPE = "type";
    private static final String ARG_FORCE = "force";
    private static final String ARG_DATA = "data";

    public static UpdateDialog getForceUpdateInstance(int type, VersionDataResult data, Context context) {
        return newInstance(type, true, data, context, null);
    }

    public static UpdateDialog getUpdateInstance(int type, VersionDataResult data, Context context,
                                                 UpdateHelper.UpdateChoiceListener listener) {
        return newInstance(type, false, data, context, listener);
    }

    private static UpdateDialog newInstance(int type, boolean force, VersionDataResult data, Context context,
                                            UpdateHelper.UpdateChoiceListener listener) {
        UpdateDialog dialog = new UpdateDialog();
        dialog.mType = type;
        dialog.mForce = force;
        dialog.mData = data;
        dialog.mContext = context;
        dialog.mListener = listener;
        // Back presses and outside touches cannot close a forced dialog.
        dialog.setCancelable(!force);
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putBoolean(ARG_FORCE, force);
        // The version data is put in an Intent extra under Constant.VERSION_INFO, so the arguments
        // bundle holds it as a single Parcelable.
        Intent holder = new Intent();
        holder.putExtra(Constant.VERSION_INFO, data);
        args.putParcelable(ARG_DATA, holder);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A null mData means the fields set by newInstance are gone, as after the system
        // re-creates the fragment. Type, force and data are then read back from the arguments.
        if (mData == null && args != null) {
            mType = args.getInt(ARG_TYPE);
            mForce = args.getBoolean(ARG_FORCE);
            Intent holder = args.getParcelable(ARG_DATA);
            if (holder != null && holder.getExtras() != null) {
                // The class loader is set before the extras are read, so VersionDataResult can be
                // found when they are unparcelled.
                holder.setExtrasClassLoader(UpdateDialog.class.getClassLoader());
                mData = (VersionDataResult) holder.getExtras().get(Constant.VERSION_INFO);
            }
        }
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        int padding = QTools.dip2px(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        // mData is read without a check, so version data must have been given or restored by now.
        // An empty title falls back to the default text.
        title.setText(TextUtils.isEmpty(mData.updateTitle) ? "示例客栈管家全新升级！" : mData.updateTitle);
        root.addView(title);

        // For example, content "A\nB", tip "T" and color "FF0000" give "A<br>B<font
        // color=#FF0000><br><br>T</font>".
        String content = (mData.updateContent == null ? "" : mData.updateContent)
                + (TextUtils.isEmpty(mData.updateSpecialTip) ? ""
                : "<font color=#" + mData.updateSpecialColor + "><br><br>" + mData.updateSpecialTip + "</font>");
        TextView message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(0, padding / 2, 0, padding / 2);
        // Newlines become <br> because Html.fromHtml treats raw newlines as plain whitespace.
        message.setText(Html.fromHtml(content.replaceAll("\n", "<br>")));
        root.addView(message);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(View.GONE);
        root.addView(mProgressBar);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (!mForce) {
            Button later = new Button(context);
            later.setText("暂不升级");
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateHelper.ignoreUpdate = true;
                    if (mListener != null) {
                        mListener.cancel();
                    }
                    dismissDialog();
                }
            });
            // Equal weights split the row between the two buttons. A forced dialog has only the
            // upgrade button, which then fills the row.
            buttons.addView(later, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mUpdateButton = new Button(context);
        mUpdateButton.setText("立即升级");
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
        buttons.addView(mUpdateButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    private void update() {
        switch (mType) {
            case 1:
                // Disabling the button stops a second download from starting. The dialog stays
                // open with the 0–100 bar showing.
                mUpdateButton.setEnabled(false);
                mProgressBar.setVisibility(View.VISIBLE);
                DownLoaderHelper.downloadAppWithUpdateDialog(mContext, mData.url, true, this);
                break;
            case 2:
                Intent intent = new Intent();
                intent.putExtra(Constant.VERSION_INFO, mData);
                intent.setClass(mContext, UpdateActivity.class);
                // NEW_TASK is required because mContext need not be an activity. CLEAR_TASK clears
                // the task UpdateActivity joins, so it starts as that task's root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                dismissDialog();
                break;
            case 3:
                DownLoaderHelper.downloadModule(mContext, mData.url, true, mData);
                dismissDialog();
                break;
            // Type 4 and any unknown type end up here. This branch leaves the dialog open.
            default:
                DownLoaderHelper.downloadAppWithUpdateDialog(mContext, mData.url, false, this);
                break;
        }
    }

    public void setProgress(int progress) {
        // The bar exists only after onCreateView, so earlier calls are dropped.
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Closes the dialog, also after its activity saved its state.
     */
    public void dismissDialog() {
        // With no fragment manager the dialog is not attached, so there is nothing to remove.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close of an optional dialog, so "暂不升级" leads to cancel and then choice.
        // Forced dialogs never report.
        if (!mForce && mListener != null) {
            mListener.choice();
        }
    }
}
