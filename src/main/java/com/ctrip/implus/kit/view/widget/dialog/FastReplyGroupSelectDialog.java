/*
 * Bottom dialog that lists quick-reply groups in a height-capped recycler view for the user to
 * pick one. ReplyGroupSelectAdapter reports selection changes through onChanged, which stores the
 * selection and enables confirm only while it is non-empty. Confirm hands the first selected group
 * to ConfirmClickListener and dismisses. The adapter's placeholder item forwards to
 * addGroupClickListener and also dismisses. updateDataSource supplies the groups and preselects
 * and scrolls to the current one.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ReplyGroupSelectAdapter;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.lib.network.model.FastReplyGroup;

import java.util.List;

public class FastReplyGroupSelectDialog extends BaseBottomDialog implements View.OnClickListener,
        ReplyGroupSelectAdapter.OnGroupSelectChangedListener, ReplyGroupSelectAdapter.OnPlaceHolderClickListener {


    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvConfirm;

    private List<FastReplyGroup> itemsList;
    private ReplyGroupSelectAdapter groupSelectAdapter;
    private CustomRecyclerView recyclerView;
    private ConfirmClickListener confirmClickListener;
    private ReplyGroupSelectAdapter.OnPlaceHolderClickListener addGroupClickListener;

    public FastReplyGroupSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    View getDialogView(Context context) {
        // The inflated layout must contain tv_title, tv_cancel, tv_confirm and recycler_view,
        // which are looked up below.
        View mDialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_select_timezone, null);

        groupSelectAdapter = new ReplyGroupSelectAdapter();
        // The dialog registers itself as the adapter's selection and placeholder listener before
        // any data is loaded.
        groupSelectAdapter.setSelectChangedListener(this);
        groupSelectAdapter.setPlaceHolderClickListener(this);

        tvTitle = (TextView) FindViewUtils.findView(mDialogView, R.id.tv_title);
        tvCancel = (TextView) FindViewUtils.findView(mDialogView, R.id.tv_cancel);
        tvConfirm = (TextView) FindViewUtils.findView(mDialogView, R.id.tv_confirm);

        // Confirm starts disabled so it can't be pressed before onChanged has reported a
        // selection.
        tvConfirm.setEnabled(false);

        tvTitle.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_replace_to));

        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        recyclerView = (CustomRecyclerView) FindViewUtils.findView(mDialogView, R.id.recycler_view);

        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        // Divider of size 1, inset by 15dp converted to pixels, coloured 0xFFDDDDDD.
        decoration.setSize(1);
        decoration.setPadding(DensityUtils.dp2px(context, 15.0F));
        decoration.setColor(0xFFDDDDDD);
        recyclerView.addItemDecoration(decoration);
        int screenHeight = DensityUtils.getDisplayHeightPixelsNew(context);
        // The list is capped at 80% of the display height, e.g. a 2000 px display gives a 1600 px
        // maximum.
        recyclerView.setMaxHeight((int) (screenHeight * 0.8));

        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setAdapter(groupSelectAdapter);
        return mDialogView;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_cancel) {
            dismiss();

        } else if (i == R.id.tv_confirm) {
            if (confirmClickListener != null) {
                // Only the first selected group is passed on; confirm is enabled only while
                // onChanged reports a non-empty selection.
                confirmClickListener.confirmClick(itemsList.get(0));
            }
            dismiss();

        }
    }

    @Override
    public void onChanged(List<FastReplyGroup> selectItems) {
        this.itemsList = selectItems;

        // A null or empty selection disables confirm again.
        if (selectItems != null && selectItems.size() > 0) {
            tvConfirm.setEnabled(true);

        } else {
            tvConfirm.setEnabled(false);
        }
    }

    @Override
    public void onClick() {
        if (addGroupClickListener != null) {
            addGroupClickListener.onClick();
        }
        dismiss();
    }


    /**
     * 更新分组dialog源数据
     */
    public void updateDataSource(List<FastReplyGroup> dataList, FastReplyGroup currentGroup) {
        // indexOf uses equals, and gives -1 when currentGroup is not in the list; that -1 goes
        // unchanged to both the adapter and scrollToPosition.
        int index = dataList.indexOf(currentGroup);

        groupSelectAdapter.updateSelectedPosition(index);
        groupSelectAdapter.updateDataList(dataList);

        recyclerView.scrollToPosition(index);
    }

    public interface ConfirmClickListener {
        void confirmClick(FastReplyGroup fastReplyGroup);
    }

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public void setAddGroupClickListener(ReplyGroupSelectAdapter.OnPlaceHolderClickListener addGroupClickListener) {
        this.addGroupClickListener = addGroupClickListener;
    }
}
