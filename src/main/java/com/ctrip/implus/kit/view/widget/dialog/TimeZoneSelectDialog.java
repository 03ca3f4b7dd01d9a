/*
 * Shows a bottom dialog listing strings for single or multiple selection and passes the chosen
 * items to an outside listener. The dialog registers itself as the adapter's listener. In single
 * mode the first change is forwarded at once and the dialog closes. In multi mode changes only
 * enable or disable confirm, and the last reported list is forwarded when confirm is tapped.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.TimeSelectAdapter;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;

import java.util.List;

public class TimeZoneSelectDialog extends BaseBottomDialog implements View.OnClickListener, TimeSelectAdapter.OnTimeSelectChangedListener {

    private TimeSelectAdapter timeSelectAdapter;
    private TextView tvCancel, tvConfirm, tvTitle;
    private TimeSelectAdapter.SelectMode selectMode;
    /**
     * Outside receiver of the final selection; when null, choices are simply dropped.
     */
    private TimeSelectAdapter.OnTimeSelectChangedListener selectChangedListener;
    /**
     * Last list the adapter reported; null until the first change.
     */
    private List<String> itemsList;

    public TimeZoneSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public View getDialogView(Context context) {
        View mDialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_select_timezone, null);
        timeSelectAdapter = new TimeSelectAdapter();
        timeSelectAdapter.setSelectChangedListener(this);

        tvTitle = FindViewUtils.findView(mDialogView, R.id.tv_title);
        tvCancel = FindViewUtils.findView(mDialogView, R.id.tv_cancel);
        tvConfirm = FindViewUtils.findView(mDialogView, R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        RecyclerView recyclerView = FindViewUtils.findView(mDialogView, R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(timeSelectAdapter);
        return mDialogView;
    }

    /**
     * Touches views created in getDialogView, so it must run after that. Single mode hides both
     * buttons because a choice closes the dialog; multi mode shows them with confirm disabled.
     */
    public void setAdapterSelectMode(TimeSelectAdapter.SelectMode selectMode) {
        this.selectMode = selectMode;
        if (selectMode == TimeSelectAdapter.SelectMode.SINGLE) { // 单选
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
            tvTitle.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_select_timezone));
        } else if (selectMode == TimeSelectAdapter.SelectMode.MULTI) { // 多选
            tvCancel.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.VISIBLE);
            // Stays disabled until onChanged reports a non-empty selection.
            tvConfirm.setEnabled(false);
            tvTitle.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_choose_work_cycle));
        }
        timeSelectAdapter.setSelectMode(selectMode);
    }

    public void updateDataSource(List<String> dataList) {
        timeSelectAdapter.updateDataList(dataList);
    }

    public void setSelectChangedListener(TimeSelectAdapter.OnTimeSelectChangedListener selectChangedListener) {
        this.selectChangedListener = selectChangedListener;
    }

    /**
     * Only an Activity context shows the dialog; for any other context the call does nothing. The
     * dialog is shown with no mode or data set.
     */
    public static void show(Context context) {
        if (context instanceof Activity) {
            new TimeZoneSelectDialog(context).show();
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.tv_cancel) { // 取消
            dismiss();
        } else if (resId == R.id.tv_confirm) { // 确定
            // Confirm is enabled only while the selection is non-empty, so the forwarded list
            // normally holds at least one item.
            if (selectChangedListener != null) {
                selectChangedListener.onChanged(itemsList);
            }
            dismiss();
        }
    }

    /**
     * 选择改变
     */
    @Override
    public void onChanged(List<String> selectItems) {
        // Kept in both modes, so a later confirm forwards this latest list.
        itemsList = selectItems;
        if (selectMode == TimeSelectAdapter.SelectMode.SINGLE) { // 单选
            if (selectChangedListener != null) {
                selectChangedListener.onChanged(itemsList);
            }
            dismiss();
        } else if (selectMode == TimeSelectAdapter.SelectMode.MULTI) { // 多选
            if (selectItems != null && selectItems.size() > 0) {
                tvConfirm.setEnabled(true);
            } else {
                tvConfirm.setEnabled(false);
            }
        }
    }

}
