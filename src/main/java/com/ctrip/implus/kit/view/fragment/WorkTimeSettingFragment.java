/*
 * Shows and edits the signed-in agent's working schedule: weekly work-time rows, a time zone,
 * specific work dates and off dates. onActivityCreated builds the views and starts loading. The
 * load callback fills workingScheduleInfo and workTimeModelList and then redraws. Dialogs, the
 * calendar screen and row callbacks change those two objects in memory. Only the complete menu
 * item sends the result, via updateAgentWorkingSchedule, after rows are written back into
 * workingScheduleInfo. Editing is available only when IMPlusSettingManager reports that work-time
 * editing is supported; otherwise the screen is read-only.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.TimeSelectAdapter;
import com.ctrip.implus.kit.adapter.WorkTimeInWeekAdapter;
import com.ctrip.implus.kit.events.WorkScheduleUpdateEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.WorkTimeConverter;
import com.ctrip.implus.kit.model.WorkTimeModel;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.calendar.CalendarManager;
import com.ctrip.implus.kit.view.widget.calendar.CalendarModel;
import com.ctrip.implus.kit.view.widget.calendar.CalendarViewForSingle;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.dialog.TimeZoneSelectDialog;
import com.ctrip.implus.kit.view.widget.dialog.WorkTimeSelectDialog;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class WorkTimeSettingFragment extends BaseFragment implements View.OnClickListener, WorkTimeInWeekAdapter.ItemClickListener {

    /**
     * The arguments Bundle is empty; nothing in this fragment reads arguments.
     */
    public static WorkTimeSettingFragment newInstance() {
        Bundle args = new Bundle();
        WorkTimeSettingFragment fragment = new WorkTimeSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout addWorkTimeView;
    private LinearLayout addWorkDateView;
    private LinearLayout addOffDateView;
    private RelativeLayout workDateShowContainer;
    private RelativeLayout offDateShowContainer;
    private TextView tvTimeZone;
    private TextView tvComplete;
    private TextView showWorkDateView;
    private TextView offDateShowView;
    private WorkTimeInWeekAdapter workTimeAdapter;

    /**
     * Rows shown in the weekly list, kept sorted by WorkTimeModel's natural order. The
     * add-work-time button is hidden once the list reaches 7 rows and shown again below 7.
     */
    private List<WorkTimeModel> workTimeModelList;

    /**
     * Stays null until the first load callback runs. After that it is never null: it holds
     * WorkingScheduleInfo.copy(info), or a new empty instance when the result is null or the
     * request fails.
     */
    private WorkingScheduleInfo workingScheduleInfo;

    /**
     * Request codes passed to CalendarManager.goCalendar. onActivityResult uses them to decide
     * whether the chosen dates replace the work dates (1) or the off dates (2).
     */
    private static final int WORK_DAY_REQUEST_CODE = 1;
    private static final int OFF_DAY_REQUEST_CODE = 2;

    /**
     * Read once per onActivityCreated. It decides the title, whether the menu shows, which click
     * listeners are attached and whether the add rows can appear.
     */
    private boolean isSupportEditWorkTime;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_work_time_setting, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh list is made on each onActivityCreated, before any callback can add to it.
        workTimeModelList = new ArrayList<>();

        isSupportEditWorkTime = IMPlusSettingManager.getInstance().isSupportEditWorkTime();

        if (isSupportEditWorkTime) {
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_work_time_setting), true);
            menuView.setVisibility(View.VISIBLE);
        } else {
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_working_time), true);
            menuView.setVisibility(View.GONE);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
        // tv_menu_right lives in this menu layout, so the inflate must come before the tvComplete
        // lookup below.
        layoutInflater.inflate(R.layout.implus_menu_right_text, menuView);

        // Must run before getWorkingSchedule, which calls showLoadingLayoutLoading.
        initLoadingLayout(R.id.ll_loading);
        tvComplete = (TextView) $(getView(), R.id.tv_menu_right);
        tvComplete.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_complete));
        tvComplete.setOnClickListener(this);

        addWorkTimeView = (LinearLayout) $(getView(), R.id.ll_add_work_time);
        tvTimeZone = (TextView) $(getView(), R.id.tv_timezone);
        addWorkDateView = (LinearLayout) $(getView(), R.id.ll_add_work_date);
        addOffDateView = (LinearLayout) $(getView(), R.id.ll_add_holiday);
        workDateShowContainer = (RelativeLayout) $(getView(), R.id.rv_work_date_show);
        showWorkDateView = (TextView) $(getView(), R.id.tv_show_work_date);
        // Both date summary containers start hidden. showWorkDate and showOffDate choose between
        // them and the add rows once data arrives.
        workDateShowContainer.setVisibility(View.GONE);
        offDateShowContainer = (RelativeLayout) $(getView(), R.id.rv_off_date_show);
        offDateShowView = (TextView) $(getView(), R.id.tv_show_off_date);
        offDateShowContainer.setVisibility(View.GONE);

        // The adapter is built before the branch so the edit branch can attach this fragment as
        // its item listener. In read-only mode no item listener is set.
        workTimeAdapter = new WorkTimeInWeekAdapter(getContext());

        // Only this branch attaches click listeners, so in read-only mode onClick can be reached
        // only through tvComplete, whose menu is hidden.
        if (isSupportEditWorkTime) {
            addWorkTimeView.setOnClickListener(this);
            $(getView(), R.id.ll_timezone_select).setOnClickListener(this);
            addWorkDateView.setOnClickListener(this);
            addOffDateView.setOnClickListener(this);
            workDateShowContainer.setOnClickListener(this);
            offDateShowContainer.setOnClickListener(this);
            workTimeAdapter.setItemClickListener(this);
            workTimeAdapter.setIsSupportEdit(true);

            $(getView(), R.id.iv_add_work_tip_icon).setVisibility(View.VISIBLE);
            $(getView(), R.id.iv_off_work_tip_icon).setVisibility(View.VISIBLE);
        } else {
            addWorkTimeView.setVisibility(View.GONE);
            $(getView(), R.id.iv_add_work_tip_icon).setVisibility(View.GONE);
            $(getView(), R.id.iv_off_work_tip_icon).setVisibility(View.GONE);
        }

        // The adapter is attached before the load starts, so updateView's updateWorkTime call
        // reaches a bound RecyclerView.
        initRecyclerView();

        getWorkingSchedule();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) $(getView(), R.id.rv_week_work_time);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(workTimeAdapter);
    }

    /**
     * Requests the schedule for IMPlusAccountManager's current uid. The callback is moved to the
     * UI thread because it touches views and fields. On failure workingScheduleInfo is still set
     * to an empty instance, so later edits and save have an object to write into. updateView is
     * skipped in that case, so no rows are shown.
     */
    private void getWorkingSchedule() {
        showLoadingLayoutLoading();
        IMPlusClient.getService(IMPlusAgentService.class).getAgentWorkingSchedule(IMPlusAccountManager.getInstance().getUid(), new ResultCallBack<WorkingScheduleInfo>() {
            @Override
            public void onResult(final StatusCode statusCode, final WorkingScheduleInfo info, String reason) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingLayout();
                        if (statusCode == StatusCode.SUCCESS) {
                            if (info != null) {
                                workingScheduleInfo = WorkingScheduleInfo.copy(info);
                            } else {
                                workingScheduleInfo = new WorkingScheduleInfo();
                            }
                            updateView();
                        } else {
                            workingScheduleInfo = new WorkingScheduleInfo();
                            ToastUtils.showShortToast(getContext(),
                                    SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_get_work_time_failed));
                        }
                    }
                });
            }
        });

    }

    /**
     * Rebuilds the rows from workingScheduleInfo through WorkTimeConverter.getWorkTimeModels,
     * sorts them and pushes them to the adapter. For example, 5 rows leave the add button visible
     * and 7 hide it. The time-zone label is replaced only when the schedule has a non-empty zone;
     * otherwise the layout's text stays.
     */
    private void updateView() {
        workTimeModelList.clear();
        List<WorkTimeModel> workTimeModelListTmp = WorkTimeConverter.getWorkTimeModels(workingScheduleInfo);
        workTimeModelList.addAll(workTimeModelListTmp);
        Collections.sort(workTimeModelList);
        workTimeAdapter.updateWorkTime(workTimeModelList);

        if(isSupportEditWorkTime){
            if (workTimeModelList.size() >= 7) {
                addWorkTimeView.setVisibility(View.GONE);
            } else {
                addWorkTimeView.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(workingScheduleInfo.getTimeZone())) {
            tvTimeZone.setText(workingScheduleInfo.getTimeZone());
        }

        showWorkDate(workingScheduleInfo.getWorkdays());
        showOffDate(workingScheduleInfo.getOffdays());
    }

    @Override
    public void onClick(View view) {
        // The add row and the filled summary container open the same calendar for the same list,
        // so tapping existing dates edits them.
        int i = view.getId();
        if (i == R.id.tv_menu_right) {
            updateWorkingSchedule();
        } else if (i == R.id.ll_timezone_select) {
            getTimeZoneList();
        } else if (i == R.id.ll_add_work_time) {
            insertWorkTime();
        } else if (i == R.id.ll_add_work_date) {
            openCalendar(WORK_DAY_REQUEST_CODE);
        } else if (i == R.id.ll_add_holiday) {
            openCalendar(OFF_DAY_REQUEST_CODE);
        } else if (i == R.id.rv_work_date_show) {
            openCalendar(WORK_DAY_REQUEST_CODE);
        } else if (i == R.id.rv_off_date_show) {
            openCalendar(OFF_DAY_REQUEST_CODE);
        }
    }

    /**
     * Shows a progress dialog while the zone list loads and dismisses it on the UI thread before
     * acting. A null list is handled like a failed request.
     */
    private void getTimeZoneList() {
        showProgressDialog(
                SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_loading));
        IMPlusClient.getService(IMPlusAgentService.class).getTimeZoneList(new ResultCallBack<List<String>>() {
            @Override
            public void onResult(final StatusCode statusCode, final List<String> strings, String reason) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (statusCode == StatusCode.SUCCESS && strings != null) {
                            showSelectTimeZoneDialog(strings);
                        } else {
                            ToastUtils.showShortToast(getContext(),
                                    SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_get_timezone_failed));
                        }
                    }
                });
            }
        });
    }

    /**
     * Single selection: the first selected item updates both the label and workingScheduleInfo. An
     * empty selection changes nothing. The zone is sent only when the complete item is tapped.
     */
    private void showSelectTimeZoneDialog(List<String> timeZones) {
        TimeZoneSelectDialog timeZoneSelectDialog = new TimeZoneSelectDialog(getContext());
        timeZoneSelectDialog.updateDataSource(timeZones);
        timeZoneSelectDialog.setAdapterSelectMode(TimeSelectAdapter.SelectMode.SINGLE);
        timeZoneSelectDialog.setSelectChangedListener(new TimeSelectAdapter.OnTimeSelectChangedListener() {
            @Override
            public void onChanged(List<String> selectItems) {
                if (selectItems != null && selectItems.size() > 0) {
                    tvTimeZone.setText(selectItems.get(0));
                    workingScheduleInfo.setTimeZone(selectItems.get(0));
                }
            }
        });
        timeZoneSelectDialog.show();
    }

    /**
     * Reuses TimeZoneSelectDialog as a multi-select list of weekday names from
     * WorkTimeConverter.getWeeksToAdd(workingScheduleInfo). Each picked day gets default sections
     * 09:00–12:00 and 13:00–18:00.
     */
    private void insertWorkTime() {
        TimeZoneSelectDialog weekSelectDialog = new TimeZoneSelectDialog(getContext());
        weekSelectDialog.updateDataSource(WorkTimeConverter.getWeeksToAdd(workingScheduleInfo));
        weekSelectDialog.setAdapterSelectMode(TimeSelectAdapter.SelectMode.MULTI);
        weekSelectDialog.setSelectChangedListener(new TimeSelectAdapter.OnTimeSelectChangedListener() {
            @Override
            public void onChanged(List<String> selectItems) {
                if (selectItems != null && selectItems.size() > 0) {
                    WorkTimeModel workTimeModel;
                    for (String week : selectItems) {
                        workTimeModel = new WorkTimeModel();
                        workTimeModel.setWeek(week);
                        workTimeModel.setWorkTimeA("09:00");
                        workTimeModel.setOffWorkTimeA("12:00");
                        workTimeModel.setWorkTimeB("13:00");
                        workTimeModel.setOffWorkTimeB("18:00");

                        workTimeModelList.add(workTimeModel);
                    }
                    Collections.sort(workTimeModelList);
                    workTimeAdapter.updateWorkTime(workTimeModelList);
                    // Writes the grown row list back into workingScheduleInfo, which getWeeksToAdd
                    // reads when this dialog is opened again.
                    WorkTimeConverter.parseWorkTimeModel(workTimeModelList, workingScheduleInfo);
                }

                // For example, 5 existing rows plus 2 picked days make 7, so the add button is
                // hidden. The check runs even when nothing was selected.
                if(isSupportEditWorkTime){
                    if (workTimeModelList.size() >= 7 && addWorkTimeView.getVisibility() != View.GONE) {
                        addWorkTimeView.setVisibility(View.GONE);
                    }
                }

            }
        });
        weekSelectDialog.show();
    }

    /**
     * Opens the calendar from 16 months before now to 16 months after, which matches the 32 months
     * given to setnTotalMonth. The dates already stored for the requested list are preselected.
     */
    private void openCalendar(int requestCode) {
        Calendar mMinDate = Calendar.getInstance();
        mMinDate.add(Calendar.MONTH, -16);
        Calendar mMaxDate = Calendar.getInstance();
        mMaxDate.add(Calendar.MONTH, 16);

        if (workingScheduleInfo.getTimeZone() != null) {
            // Zones come as offsets such as "UTC+09:00"; TimeZone reads custom offsets only after
            // "GMT" and turns any other unknown id into GMT itself.
            TimeZone timeZone = TimeZone.getTimeZone(workingScheduleInfo.getTimeZone().replace("UTC", "GMT"));
            // Both bounds use the schedule's zone so the range is computed in the agent's time
            // rather than the device's.
            mMinDate.setTimeZone(timeZone);
            mMaxDate.setTimeZone(timeZone);
        }
        // A new list receives the stored dates, so the calendar works on its own list rather than
        // on the schedule's.
        List<String> dateSelected = new ArrayList<>();
        if (requestCode == WORK_DAY_REQUEST_CODE) {
            if (workingScheduleInfo.getWorkdays() != null && workingScheduleInfo.getWorkdays().size() > 0) {
                dateSelected.addAll(workingScheduleInfo.getWorkdays());
            }
        } else if (requestCode == OFF_DAY_REQUEST_CODE) {
            if (workingScheduleInfo.getOffdays() != null && workingScheduleInfo.getOffdays().size() > 0) {
                dateSelected.addAll(workingScheduleInfo.getOffdays());
            }
        }

        CalendarModel.CalendarSelectExchangeModelBuilder builder = new CalendarModel.CalendarSelectExchangeModelBuilder()
                .setTitleBarColor(1)
                .setmMinDate(mMinDate)
                .setmMaxDate(mMaxDate)
                .setnTotalMonth(32)
                .setSelectedDate(dateSelected)
                .setCalendarFragment(CalendarViewForSingle.class)
                .setIsOpenViewCalendar(true)
                .setIsFourLines(false)
                .setShowToday(true);
        // The result comes back through onActivityResult with the same request code.
        CalendarManager.goCalendar(this,builder.create(),requestCode);
    }

    /**
     * Results other than RESULT_OK are ignored and the stored dates stay as they were. An OK
     * result replaces the whole work-date or off-date list, then the matching summary is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WORK_DAY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> mSelected = (ArrayList<String>) CalendarManager.obtainPathResult(data);
                workingScheduleInfo.setWorkdays(mSelected);
                showWorkDate(workingScheduleInfo.getWorkdays());
            }
        } else if (requestCode == OFF_DAY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> mSelected = (ArrayList<String>) CalendarManager.obtainPathResult(data);
                workingScheduleInfo.setOffdays(mSelected);
                showOffDate(workingScheduleInfo.getOffdays());
            }
        }

    }

    /**
     * Removes the row and refreshes the adapter, showing the add button again once fewer than 7
     * rows remain. It then clears the matching weekday field in workingScheduleInfo. WEEK_NAME
     * positions 0 to 6 map to Mon through Sun, so a row whose week equals WEEK_NAME.get(2) clears
     * Wed. A week that matches none leaves the schedule untouched.
     */
    @Override
    public void onDeleteItemClick(WorkTimeModel workTimeModel) {
        workTimeModelList.remove(workTimeModel);

        workTimeAdapter.updateWorkTime(workTimeModelList);

        if(isSupportEditWorkTime){
            if (workTimeModelList.size() < 7 && addWorkTimeView.getVisibility() != View.VISIBLE) {
                addWorkTimeView.setVisibility(View.VISIBLE);
            }
        }

        if (WorkTimeModel.WEEK_NAME.get(0).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setMon(null);
        } else if (WorkTimeModel.WEEK_NAME.get(1).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setTue(null);
        } else if (WorkTimeModel.WEEK_NAME.get(2).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setWed(null);
        } else if (WorkTimeModel.WEEK_NAME.get(3).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setThu(null);
        } else if (WorkTimeModel.WEEK_NAME.get(4).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setFri(null);
        } else if (WorkTimeModel.WEEK_NAME.get(5).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setSat(null);
        } else if (WorkTimeModel.WEEK_NAME.get(6).equals(workTimeModel.getWeek())) {
            workingScheduleInfo.setSun(null);
        }
    }

    /**
     * Edits a row's A section. The dialog gets A's current times plus section B's start time
     * through setSectionStartTime. Chosen times change only the row in workTimeModelList;
     * updateWorkingSchedule copies them into workingScheduleInfo through parseWorkTimeModel before
     * sending.
     */
    @Override
    public void onSectionTimeAClick(final WorkTimeModel timeModel) {
        final WorkTimeSelectDialog dialog = new WorkTimeSelectDialog(getContext());
        dialog.setSectionStartTime(timeModel.getWorkTimeB());
        dialog.setWorkTimeSelect(timeModel.getWorkTimeA());
        dialog.setOffWorkTimeSelect(timeModel.getOffWorkTimeA());
        dialog.setTimeSelectListener(new WorkTimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String workTime, String offWorkTime) {
                // The row is found again by indexOf, which depends on WorkTimeModel equality.
                int index = workTimeModelList.indexOf(timeModel);
                workTimeModelList.get(index).setWorkTimeA(workTime);
                workTimeModelList.get(index).setOffWorkTimeA(offWorkTime);

                workTimeAdapter.updateWorkTime(workTimeModelList);
            }
        });
        dialog.show();
    }

    /**
     * Mirror of the A handler: the dialog gets B's times plus section A's end time through
     * setSectionEndTime. Only the row list and adapter change here.
     */
    @Override
    public void onSectionTimeBClick(final WorkTimeModel timeModel) {
        final WorkTimeSelectDialog dialog = new WorkTimeSelectDialog(getContext());
        dialog.setSectionEndTime(timeModel.getOffWorkTimeA());
        dialog.setWorkTimeSelect(timeModel.getWorkTimeB());
        dialog.setOffWorkTimeSelect(timeModel.getOffWorkTimeB());
        dialog.setTimeSelectListener(new WorkTimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String workTime, String offWorkTime) {
                int index = workTimeModelList.indexOf(timeModel);
                workTimeModelList.get(index).setWorkTimeB(workTime);
                workTimeModelList.get(index).setOffWorkTimeB(offWorkTime);
                workTimeAdapter.updateWorkTime(workTimeModelList);
            }
        });
        dialog.show();
    }

    /**
     * With at least one date, the add row is hidden and the summary shows
     * WorkTimeConverter.formatDates output. With null or empty dates, the add row is shown
     * instead. In read-only mode the add row is always hidden, so an empty list shows neither.
     */
    private void showWorkDate(List<String> workDates) {
        if (workDates != null && workDates.size() > 0) {
            addWorkDateView.setVisibility(View.GONE);
            workDateShowContainer.setVisibility(View.VISIBLE);
            showWorkDateView.setText(WorkTimeConverter.formatDates(workDates));
        } else {
            addWorkDateView.setVisibility(View.VISIBLE);
            workDateShowContainer.setVisibility(View.GONE);
        }
        if(!isSupportEditWorkTime){
            addWorkDateView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as showWorkDate, applied to the off-date views.
     */
    private void showOffDate(List<String> offDates) {
        if (offDates != null && offDates.size() > 0) {
            addOffDateView.setVisibility(View.GONE);
            offDateShowContainer.setVisibility(View.VISIBLE);
            offDateShowView.setText(WorkTimeConverter.formatDates(offDates));
        } else {
            addOffDateView.setVisibility(View.VISIBLE);
            offDateShowContainer.setVisibility(View.GONE);
        }

        if(!isSupportEditWorkTime){
            addOffDateView.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a single-button dialog with no title that can be closed by back or by tapping
     * outside. It is shown through the activity's support fragment manager with this fragment
     * passed along. The given callback handles the single button; the caller here passes null.
     */
    private void showSingleDialog(String text, DialogHandleEvent callback) {
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.SINGLE,
                "aaa");
        builder.setSingleText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_know));
        builder.setDialogContext(text);
        builder.setBackable(true).setSpaceable(true).setHasTitle(false);

        DialogModel exchangeModel = builder.creat();
        DialogCallBackContainer listenContainer = new DialogCallBackContainer();
        listenContainer.singleClickCallBack = callback;
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), exchangeModel,
                listenContainer,
                this,
                null);
    }

    /**
     * Does nothing while the first load has not finished. Conflicting dates stop the save and show
     * a dialog. Otherwise rows are written into workingScheduleInfo, an empty zone becomes
     * "GMT+8", and the schedule is sent. Success shows a toast, posts WorkScheduleUpdateEvent and
     * closes the fragment. Failure shows a toast and keeps the fragment open with its edits.
     */
    private void updateWorkingSchedule() {
        if (workingScheduleInfo == null) {
            return;
        }
        if (processConflictDate(workingScheduleInfo.getWorkdays(), workingScheduleInfo.getOffdays())) {
            return;
        }

        WorkTimeConverter.parseWorkTimeModel(workTimeModelList, workingScheduleInfo);

        if (TextUtils.isEmpty(workingScheduleInfo.getTimeZone())) {
            workingScheduleInfo.setTimeZone("GMT+8");
        }
        IMPlusClient.getService(IMPlusAgentService.class).updateAgentWorkingSchedule(workingScheduleInfo, new ResultCallBack() {
            @Override
            public void onResult(final StatusCode statusCode, Object data, String reason) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == StatusCode.SUCCESS) {
                            ToastUtils.showShortToast(getContext(),
                                    SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_update_success));
                            EventBusManager.post(new WorkScheduleUpdateEvent());
                            dismissSelf();
                        } else {
                            ToastUtils.showShortToast(getContext(),
                                    SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_update_failed));
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true, after showing a dialog, when a date is in both lists. For example, work dates
     * [a, b] and off dates [b, c] give the conflict list [b], and the message is formatted with
     * that list's text "[b]". A null list on either side means no conflict.
     */
    private boolean processConflictDate(List<String> workDates, List<String> offDates) {
        if (workDates == null || offDates == null) {
            return false;
        }
        List<String> conflictWithOffDate = new ArrayList<>();
        // Each work date is compared against the whole off-date list, so a work date listed twice
        // is reported twice.
        for (String date : workDates) {
            if (offDates.contains(date)) {
                conflictWithOffDate.add(date);
            }
        }

        if (conflictWithOffDate.size() > 0) {
            showSingleDialog(String.format(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_work_date_holiday_conflict), conflictWithOffDate), null);
            return true;
        } else {
            return false;
        }
    }

}
