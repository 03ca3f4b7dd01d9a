/*
 * A bottom sheet that lists quick-reply groups in an expandable list and lets the user pick one
 * reply. The constructor builds the view through getDialogView, which creates the list, the
 * adapter and the no-data tip. After that, updateGroupDataList fills the list. Taps go out through
 * one OnChildItemClickListener: a chosen reply goes to onChildItemClick, and the settings icon
 * goes to onSettingClick. Only one group stays expanded at a time, and the close icon dismisses
 * the sheet.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ReplyGroupExpandableAdapter;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;

import java.util.List;

/**
 * function: 快捷回复选择列表
 */
public class FastReplySelectDialog extends Dialog implements View.OnClickListener {
    private ExpandableListView expandableListView;
    private RelativeLayout noDataTip;
    private ReplyGroupExpandableAdapter adapter;
    /**
     * Null until setChildItemClickListener is called; every use checks for null, so taps before
     * then are ignored.
     */
    private OnChildItemClickListener childItemClickListener;

    public FastReplySelectDialog(@NonNull Context context) {
        super(context, R.style.BottomContentDialog);
        // The content view must be set before the window attributes are changed below.
        // getDialogView uses getContext(), which works here because super has already run.
        setContentView(getDialogView(context));
        Window window = getWindow();
        // Clears the decor view's padding so the MATCH_PARENT width below reaches both screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        int displayHeight = DensityUtils.getDisplayHeightPixelsNew(context);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The sheet takes 90% of the display height, e.g. a 2000 px display gives 1800 px,
        // anchored to the bottom.
        attributes.height = (int) (0.9*displayHeight);
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
    }
    
    /**
     * Besides returning the root view, this assigns noDataTip, expandableListView and adapter.
     * updateGroupDataList needs all three, so it must not run before the constructor finishes.
     */
    View getDialogView(Context context) {
        View dialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_fast_reply_select, null);
        TextView tvTitle = FindViewUtils.findView(dialogView, R.id.tv_title);
        tvTitle.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_select_quick_reply));
        FindViewUtils.findView(dialogView, R.id.iv_close_calendar).setOnClickListener(this);
        FindViewUtils.findView(dialogView, R.id.tv_complete_calendar).setVisibility(View.GONE);
        ImageView btnSetting = FindViewUtils.findView(dialogView, R.id.iv_setting);
        btnSetting.setVisibility(View.VISIBLE);
        btnSetting.setOnClickListener(this);
        noDataTip = FindViewUtils.findView(dialogView, R.id.rl_no_data_tip);
        expandableListView = FindViewUtils.findView(dialogView,R.id.expand_list);
        // Removes the default expand/collapse arrow.
        expandableListView.setGroupIndicator(null);
        adapter = new ReplyGroupExpandableAdapter();
        expandableListView.setAdapter(adapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Returning false leaves the normal expand/collapse behaviour in place when a
                // group header is tapped.
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                if (childItemClickListener != null) {
                    // The child is read back from the adapter by position and handed to the
                    // listener. Returning true marks the tap as consumed.
                    childItemClickListener.onChildItemClick(adapter.getChild(groupPosition, childPosition));
                }
                return true;
            }
        });

        // keep only one group expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding group 2 of 4 collapses groups 0, 1 and 3. This also applies to the
                // automatic expand in updateGroupDataList.
                int count = adapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        return dialogView;
    }

    /**
     * A non-empty list hides the tip and replaces the adapter's groups. A null or empty list only
     * shows the tip and does not call the adapter.
     */
    public void updateGroupDataList(List<FastReplyGroup> datas) {
        if (datas != null && datas.size() > 0) {
            noDataTip.setVisibility(View.GONE);
            adapter.setGroups(datas);
            // The first group opens automatically only when its id is 0; any other id leaves every
            // group collapsed.
            if (datas.get(0).getId() == 0) {
                expandableListView.expandGroup(0);
            }
        } else {
            noDataTip.setVisibility(View.VISIBLE);
        }
    }
    
    public void setChildItemClickListener(OnChildItemClickListener listener) {
        this.childItemClickListener = listener;
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_setting) {
            if (childItemClickListener != null) childItemClickListener.onSettingClick();
        } else if (id == R.id.iv_close_calendar) {
            dismiss();
        }
    }
    
    public interface OnChildItemClickListener {
        void onChildItemClick(FastReplyContent item);
        void onSettingClick();
    }
}
