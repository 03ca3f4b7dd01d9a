/*
 * Shows a fixed-size popup that lists four agent states and reports the one tapped to an
 * OnAgentStateSelectedListener. Construction inflates the layout, wires the four rows to this
 * click handler and sizes the window. It also dims the host window to 0.8 alpha straight away, so
 * the context passed in must be an Activity. A row tap dismisses the popup before calling
 * onChanged. Every dismissal, whether from a tap or an outside touch, restores full alpha and
 * calls onViewDismiss.
 */
package com.ctrip.implus.kit.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.OnAgentStateSelectedListener;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.sdkenum.AgentState;

public class AgentStatePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private OnAgentStateSelectedListener listener;

    private RelativeLayout rlIdle;
    private RelativeLayout rlBusy;
    private RelativeLayout rlLeave;
    private RelativeLayout rlOffWork;

    public AgentStatePopupWindow(Context context, OnAgentStateSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // initalize needs context and listener assigned first, because it inflates from context
        // and the dismiss handler reads listener.
        initalize();
    }

    private void initalize() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.implus_popup_agent_state, null);
        rlIdle = (RelativeLayout) FindViewUtils.findView(view, R.id.rl_idle);
        rlIdle.setOnClickListener(this);
        rlBusy = (RelativeLayout) FindViewUtils.findView(view, R.id.rl_busy);
        rlBusy.setOnClickListener(this);
        rlLeave = (RelativeLayout) FindViewUtils.findView(view, R.id.rl_leave);
        rlLeave.setOnClickListener(this);
        rlOffWork = (RelativeLayout) FindViewUtils.findView(view, R.id.rl_off_work);
        rlOffWork.setOnClickListener(this);

        setContentView(view);

        initWindow();
    }

    private void initWindow() {
        this.setWidth(DensityUtils.dp2px(context, 90));
        this.setHeight(DensityUtils.dp2px(context, 140));
        // Focusable together with outside-touchable lets a tap outside the 90x140dp box close the
        // popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        // The dim is applied here, at construction, not when the popup is shown.
        backgroundAlpha((Activity) context, 0.8f);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);
                if (listener != null) {
                    listener.onViewDismiss();
                }
            }
        });
    }

    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole Activity window: 0.8f draws it at 80% opacity and 1f
        // restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    public void show(View view, int[] location) {
        if (view == null || location == null) {
            return;
        }
        // Only location[1] is read, so the array needs at least two entries. The popup's top edge
        // sits just below the anchor: an anchor at y 200 with height 48 gives y 248, at x 0 from
        // the start edge.
        this.showAtLocation(view, Gravity.TOP | Gravity.START, 0, location[1] + view.getHeight());
    }

    public void showAtRight(View view, int[] location, int marginRight) {
        if (view == null || location == null) {
            return;
        }
        // With Gravity.END the x offset is measured from the right edge, so marginRight keeps the
        // popup that far in from the right.
        this.showAtLocation(view, Gravity.TOP | Gravity.END, marginRight, location[1] + view.getHeight());
    }

    @Override
    public void onClick(View view) {
        // The row ids come from implus_popup_agent_state, and a click from any other id is
        // ignored.
        int resId = view.getId();
        if (resId == R.id.rl_idle) {
            preformClick(AgentState.IDLE);
        } else if (resId == R.id.rl_busy) {
            preformClick(AgentState.BUSY);
        } else if (resId == R.id.rl_leave) {
            preformClick(AgentState.LEAVE);
        } else if (resId == R.id.rl_off_work) {
            preformClick(AgentState.OFF_WORK);
        }
    }

    private void preformClick(AgentState state) {
        // Dismissing first runs the dismiss listener, so the window alpha is restored and
        // onViewDismiss fires before the new state is reported.
        dismiss();
        if (listener != null) {
            listener.onChanged(state);
        }
    }
}
