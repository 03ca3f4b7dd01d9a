/*
 * Bottom-sheet dialog that shows an agent's profile card and working schedule. getDialogView
 * inflates the layout and stores each text and image view in a field. The public update and set
 * methods then write into those fields, so they rely on getDialogView having run first. Every
 * optional row (remark, job, business type, work time, work days, off days) collapses when its
 * text is empty, and the rows other than the remark are made visible again when text is present.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.WorkTimeConverter;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.utils.StringUtils;

public class WorkScheduleShowDialog extends BaseBottomDialog {

    /**
     * Header line showing the name followed by the localized working-time label; tvAgentName below
     * holds the bare name.
     */
    private TextView agentNameView;
    private TextView workTimeShowView;
    private TextView workDateShowView;
    private TextView offDateShowView;
    private ImageView ivAvatar;
    private TextView tvAgentName;
    private TextView tvRemarkName;
    private TextView tvJob;
    private TextView tvBizType;

    public WorkScheduleShowDialog(@NonNull Context context) {
        super(context);
        // getWindow() is usable here because a Dialog creates its window in its constructor, so
        // the slide-in style can be applied right after super.
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    View getDialogView(Context context) {
        View dialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_work_schedule_show, null);
        agentNameView = FindViewUtils.findView(dialogView,R.id.tv_agent_name);
        workTimeShowView = FindViewUtils.findView(dialogView,R.id.tv_work_time_show);
        workDateShowView = FindViewUtils.findView(dialogView,R.id.tv_work_date_show);
        offDateShowView = FindViewUtils.findView(dialogView,R.id.tv_off_date_show);
        ivAvatar = FindViewUtils.findView(dialogView,R.id.iv_avatar);
        tvAgentName = FindViewUtils.findView(dialogView,R.id.tv_customer_name);
        tvRemarkName = FindViewUtils.findView(dialogView,R.id.tv_remark_name);
        tvJob = FindViewUtils.findView(dialogView,R.id.tv_job);
        tvBizType = FindViewUtils.findView(dialogView,R.id.tv_biztype);
        return dialogView;
    }
    /**
     * Overwrites only the header; updateAgentInfo writes the same view, so whichever of the two
     * runs last decides the header text.
     */
    public void updateAgentName(String name){
        agentNameView.setText(name + SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_working_time));
    }

    public void updateAgentInfo(Contact contact) {
        String name;
        // The nickname wins when present; otherwise the contact id is passed through
        // StringUtils.encryptUID and that result is shown instead.
        if (StringUtils.isNotEmpty(contact.getNick())) {
            name = contact.getNick();
        } else {
            name = StringUtils.encryptUID(contact.getContactId());
        }
        tvAgentName.setText(name);
        agentNameView.setText(name + SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_working_time));
        // With no avatar URL the image view keeps whatever the layout gives it; otherwise the
        // loader shows a rounded image with the default agent avatar as placeholder.
        if (StringUtils.isNotEmpty(contact.getAvatar())) {
            IMImageLoaderUtil.displayRoundImage(contact.getAvatar(), ivAvatar, R.mipmap.implus_common_default_agent_avatar);
        }
        if (StringUtils.isNotEmpty(contact.getRemarkName())) {
            // The label and the remark are joined with a full-width colon, matching the localized
            // label text.
            tvRemarkName.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_remark) + "：" + contact.getRemarkName());
        } else {
            tvRemarkName.setVisibility(View.GONE);
        }
    }

    public void updateWorkSchedule(WorkingScheduleInfo workingScheduleInfo) {
        // All three strings come from WorkTimeConverter. Each row is hidden when its string is
        // empty and otherwise made visible before its text is set. Setting VISIBLE explicitly lets
        // the same dialog be updated again after a row was hidden.
        String workTimeStr = WorkTimeConverter.formatWorkTime(workingScheduleInfo);
        String workDateStr = WorkTimeConverter.formatDates(workingScheduleInfo.getWorkdays());
        String offDateStr = WorkTimeConverter.formatDates(workingScheduleInfo.getOffdays());

        if (TextUtils.isEmpty(workTimeStr)) {
            workTimeShowView.setVisibility(View.GONE);
        } else {
            workTimeShowView.setVisibility(View.VISIBLE);
            workTimeShowView.setText(workTimeStr);
        }

        if (TextUtils.isEmpty(workDateStr)) {
            workDateShowView.setVisibility(View.GONE);
        } else {
            workDateShowView.setVisibility(View.VISIBLE);
            workDateShowView.setText(workDateStr);
        }

        if (TextUtils.isEmpty(offDateStr)) {
            offDateShowView.setVisibility(View.GONE);
        } else {
            offDateShowView.setVisibility(View.VISIBLE);
            offDateShowView.setText(offDateStr);
        }
    }

    public void setBizType(String bizType) {
        if (StringUtils.isNotEmpty(bizType)) {
            tvBizType.setVisibility(View.VISIBLE);
            // Produces "label : value". For example, bizType "Hotel" gives the localized
            // service-type label, then " : Hotel".
            tvBizType.setText(String.format("%s : %s", SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_service_type), bizType));
        } else {
            tvBizType.setVisibility(View.GONE);
        }
    }

    public void setJobPosition(String jobPosition) {
        if (StringUtils.isNotEmpty(jobPosition)) {
            tvJob.setVisibility(View.VISIBLE);
            // Same pattern as setBizType, using the localized jobs label.
            tvJob.setText(String.format("%s : %s", SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_jobs), jobPosition));
        } else {
            tvJob.setVisibility(View.GONE);
        }
    }
}
