/*
 * Shows a group member's profile in a bottom dialog: avatar, nickname or an encryptUID fallback,
 * an optional remark line, and the UID passed through encryptUID. getDialogView inflates the
 * layout and keeps references to its views, so setCustomerInfo needs it to have run first.
 * setCustomerInfo stores the member for later clicks. Tapping the remark row or the more-info row
 * forwards that member's remark name or user id to OnBtnClickListener. Every click then closes the
 * dialog.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.StringUtils;

public class CustomerInfoDialog extends BaseBottomDialog implements View.OnClickListener {

    private ImageView avatarView;
    private TextView customerName;
    private TextView customerRemark;
    private TextView customerUid;
    private LinearLayout moreInfoContainer;
    private View placeHolderView;

    private OnBtnClickListener btnClickListener;
    private GroupMember groupMember;

    public CustomerInfoDialog(@NonNull Context context) {
        super(context);
        // Applies the BottomDialog_Animation style to the window for its enter and exit
        // animations.
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    View getDialogView(Context context) {
        View mDialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_user_info, null);
        avatarView = (ImageView) FindViewUtils.findView(mDialogView, R.id.iv_avatar);
        customerName = (TextView) FindViewUtils.findView(mDialogView, R.id.tv_customer_name);
        customerRemark = (TextView) FindViewUtils.findView(mDialogView, R.id.tv_remark_name);
        customerUid = (TextView) FindViewUtils.findView(mDialogView, R.id.tv_customer_uid);
        // The remark row is not kept as a field; only its click listener is needed, and onClick
        // tells it apart by id.
        FindViewUtils.findView(mDialogView, R.id.lv_set_remark).setOnClickListener(this);
        moreInfoContainer = (LinearLayout) FindViewUtils.findView(mDialogView, R.id.ll_more_info);
        // The more-info container itself is the click target; onClick recognises it by
        // R.id.ll_more_info.
        moreInfoContainer.setOnClickListener(this);
        placeHolderView = FindViewUtils.findView(mDialogView, R.id.view_fill_place);
        return mDialogView;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.lv_set_remark) {
            if (btnClickListener != null && groupMember != null) {
                // Passes the member's current remark name, which may be null or empty when no
                // remark is set.
                btnClickListener.onSetRemarkClick(groupMember.getRemarkName());
            }
        } else if (i == R.id.ll_more_info) {
            if (btnClickListener != null && groupMember != null) {
                btnClickListener.onMoreInfoClick(groupMember.getUserId());
            }
        }
        // Dismiss runs for every click, including when no listener or member has been set yet.
        dismiss();
    }

    public void setBtnClickListener(OnBtnClickListener timeSelectListener) {
        this.btnClickListener = timeSelectListener;
    }

    public void setCustomerInfo(GroupMember groupMember) {
        // A null member is ignored: the previous member and everything already displayed stay as
        // they were.
        if (groupMember != null) {
            this.groupMember = groupMember;

            // The more-info row and its placeholder view are shown together, and only when
            // GroupMembersUtils.isCustomer is true.
            if (GroupMembersUtils.isCustomer(groupMember)) {
                moreInfoContainer.setVisibility(View.VISIBLE);
                placeHolderView.setVisibility(View.VISIBLE);
            } else {
                moreInfoContainer.setVisibility(View.GONE);
                placeHolderView.setVisibility(View.GONE);
            }

            // With an empty avatar URL the image view is left untouched, so it keeps whatever
            // image it already had.
            if (StringUtils.isNotEmpty(groupMember.getUserAvatar())) {
                IMImageLoaderUtil.displayRoundImage(groupMember.getUserAvatar(), avatarView,
                        R.mipmap.implus_common_default_agent_avatar);
            }

            if (StringUtils.isNotEmpty(groupMember.getUserNickName())) {
                customerName.setText(groupMember.getUserNickName());
            } else {
                // Without a nickname, the name line shows the same encryptUID value that the UID
                // line uses.
                customerName.setText(StringUtils.encryptUID(groupMember.getUserId()));
            }

            if (StringUtils.isNotEmpty(groupMember.getRemarkName())) {
                // The localized "remark" label and the remark are joined with a full-width colon,
                // e.g. label "Remark" and remark "VIP" give "Remark：VIP".
                customerRemark.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_remark) + "：" + groupMember.getRemarkName());
                customerRemark.setVisibility(View.VISIBLE);
            } else {
                customerRemark.setVisibility(View.GONE);
            }

            // The UID line uses the same full-width colon, e.g. "UID：" followed by the encryptUID
            // result.
            customerUid.setText(String.format("UID：%s", StringUtils.encryptUID(groupMember.getUserId())));
        }
    }


    public interface OnBtnClickListener {
        void onSetRemarkClick(String remarkName);

        void onMoreInfoClick(String userId);
    }

}
