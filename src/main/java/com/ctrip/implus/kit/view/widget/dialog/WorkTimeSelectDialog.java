/*
 * Bottom-sheet dialog with two wheel pickers that choose the start and end of one work period, as
 * "HH:mm" strings. The list ends with "24:00". Cancel just dismisses. Confirm runs returnData,
 * which parses both picks and checks them against optional bounds set from the neighbouring
 * periods. Only a passing pair reaches the listener, after which the dialog dismisses. The
 * preselect setters map a time string to a wheel position through timeList, which is built by the
 * same getList as each wheel's data.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DateUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkTimeSelectDialog extends BaseBottomDialog implements View.OnClickListener {

    private WheelView wheelViewWork;
    private WheelView wheelViewOffWork;

    private OnTimeSelectListener timeSelectListener;
    /**
     * Used only to turn a time string into a wheel index. The positions line up with the wheels as
     * long as getList yields the same entries on each call.
     */
    private List<String> timeList;
    private Context context;
    /**
     * Optional bounds from adjacent periods: endTime is where the previous period ends, and
     * startTime is where the next one begins. A null value means no bound.
     */
    private String endTime;
    private String startTime;

    public WorkTimeSelectDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        timeList = getList();
    }

    @Override
    View getDialogView(Context context) {
        View mDialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_worktime_select, null);
        FindViewUtils.findView(mDialogView, R.id.tv_cancel).setOnClickListener(this);
        FindViewUtils.findView(mDialogView, R.id.tv_title).setVisibility(View.GONE);
        FindViewUtils.findView(mDialogView, R.id.tv_confirm).setOnClickListener(this);
        initWheelView(mDialogView);
        return mDialogView;
    }

    private void initWheelView(View dialogView) {
        wheelViewWork = FindViewUtils.findView(dialogView, R.id.wheel_view_work);
        wheelViewWork.setData(getList());
        wheelViewWork.setCyclic(false);
        wheelViewOffWork = FindViewUtils.findView(dialogView, R.id.wheel_view_off_work);
        wheelViewOffWork.setData(getList());
        wheelViewOffWork.setCyclic(false);
    }

    private void returnData() {
        if (timeSelectListener != null) {
            try {
                // SimpleDateFormat is lenient by default, so "24:00" parses as 00:00 of the
                // following day. That makes it compare later than every other entry on the list.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                String work = (String) wheelViewWork.getSelectedItemData();
                Date date1 = simpleDateFormat.parse(work);
                String offWork = (String) wheelViewOffWork.getSelectedItemData();
                Date date2 = simpleDateFormat.parse(offWork);
                Date endDateSection = null;
                if (!TextUtils.isEmpty(endTime)) {
                    endDateSection = simpleDateFormat.parse(endTime);
                }
                Date startDateSection = null;
                if (!TextUtils.isEmpty(startTime)) {
                    startDateSection = simpleDateFormat.parse(startTime);
                }

                // Checks run in this order. The start must be strictly before the end. The
                // previous period's end must not be after the chosen start. The next period's
                // start must not be before the chosen end. Example: with a previous end of 12:00,
                // picking 11:30–13:00 fails the second check, while 12:00–13:00 passes because
                // equal times are allowed.
                if (date1.compareTo(date2) >= 0) {
                    ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_after_work_time_later_work_time));
                } else if (endDateSection != null && endDateSection.compareTo(date1) > 0) {
                    ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_not_include_previous_paragraph));
                } else if (startDateSection != null && startDateSection.compareTo(date2) < 0) {
                    ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_not_include_next_paragraph));
                } else {
                    timeSelectListener.onTimeSelect(work, offWork);
                    dismiss();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private List<String> getList() {
        List<String> list = new ArrayList<>();
        // Each Date from DateUtil.getDateByInterval(now, 30) is formatted as HH:mm. "24:00" is
        // then appended as the last entry so that a period can end at midnight.
        List<Date> dates = DateUtil.getDateByInterval(new Date(), 30);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        for (Date d : dates) {
            list.add(simpleDateFormat.format(d));
        }
        list.add("24:00");
        return list;
    }

    public void setTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public void setSectionEndTime(String endTime) {
        // An empty or null argument is ignored, so any bound set earlier stays in force.
        if (!TextUtils.isEmpty(endTime)) {
            this.endTime = endTime;
        }
    }

    public void setSectionStartTime(String startTime) {
        if (!TextUtils.isEmpty(startTime)) {
            this.startTime = startTime;
        }
    }

    public void setWorkTimeSelect(String time) {
        // A time that is not on the list falls back to position 0, the first entry.
        int i = timeList.indexOf(time);
        if (i < 0) {
            i = 0;
        }
        wheelViewWork.setSelectedItemPosition(i);
    }

    public void setOffWorkTimeSelect(String time) {
        int i = this.timeList.indexOf(time);
        if (i < 0) {
            i = 0;
        }
        wheelViewOffWork.setSelectedItemPosition(i);
    }

    public interface OnTimeSelectListener {
        /**
         * Receives the two wheel strings exactly as displayed, for example "09:00" and "18:00".
         */
        void onTimeSelect(String startTime, String endTime);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.tv_confirm) {
            returnData();
        } else if (resId == R.id.tv_cancel) {
            dismiss();
        }
    }
}
