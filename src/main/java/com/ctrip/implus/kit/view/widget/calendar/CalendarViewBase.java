/*
 * Shows a vertically scrolling calendar inside a Fragment, as a ListView in which each month is
 * one title row followed by week rows of seven day models. onCreateView reads display settings and
 * preselected dates from a model passed in the arguments (prepareData), builds month data through
 * the CalendarSelectViewHelper singleton (loadData), then refreshCalendarData sets up
 * WeeksAdapter, the floating month title and the initView hook. WeeksAdapter maps each list
 * position to a month and week by searching an array of month start positions; the title text, row
 * types, day slices and scroll targets all derive from that array. Single taps on in-month days
 * toggle dates in the adapter's selection list, and the complete button hands that list to the
 * registered listener. Scroll events keep the floating title pushed up by the next month and
 * report the visible date range to subclasses.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;

import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarViewBase extends Fragment {
    /**
     * Adapter view-type codes: 0 for a month title row and 1 for a week row. getItemViewType
     * returns these, and getViewTypeCount of 2 relies on them being exactly 0 and 1.
     */
    protected static final int MONTHTITLE = 0;
    protected static final int DAYSNUMBER = 1;
    protected static final int WEEKTITLE = 2;
    /**
     * Width used to slice each month's day list: week row w, counted from 1, takes day models
     * (w-1)*7 through (w-1)*7+6.
     */
    protected static final int DAYS_PER_WEEK = 7;

    /**
     * When true, onDestroyView clears the model held by the shared CalendarSelectViewHelper.
     */
    protected boolean isResetDataAtDestroy = true;
    protected boolean mIsDefaultDisable;
    /**
     * Read from the model in prepareData; onCreateView then overwrites it with 1 when the full
     * calendar title bar is shown.
     */
    protected int mTitleBarColor;
    protected CalendarTheme mCalendarTheme;
    CalendarModel mCalendarModel;
    /**
     * Last row view that received a touch in WeeksAdapter.onTouch; cleared when the view is
     * destroyed.
     */
    protected View currenTouchView;

    protected Calendar mMinDate = null;
    protected Calendar mMaxDate = null;

    /**
     * Preselected dates as yyyy-MM-dd strings, taken from the model; the adapter parses them into
     * its initial selection.
     */
    private List<String> dateStrList;

    /**
     * 发放选择结果
     */
    protected OnCalendarSingleSelectListener calendarSingleSelectListener = null;

    protected boolean mIsShowFourLines = false;
    protected boolean bIsLeft = true;
    /**
     * Caps how many months the adapter keeps. It is passed to WeeksAdapter and is separate from
     * the month count that loadData reads from the model.
     */
    protected int nTotalMonth = 12;//总共显示的月份
    /**
     * Read from the arguments; when true, onCreateView skips loadData, so the month data is left
     * as it already is.
     */
    protected boolean bIsJumpFirst = false;

    public boolean mShowVacationIcon = true;
    public boolean mShowHolidayBar = false;
    public boolean mIsShowToday = true;

    protected LinearLayout mContent;
    private ListView mListView;
    private TextView mMonthTitle;//月份标题
    private boolean isUnScrollToDayAfterReload;
    protected WeeksAdapter weeksAdapter;
    /**
     * One list of day models per month, read in 7-day rows. loadData fills it only while it is
     * empty, so a recreated view reuses it.
     */
    protected ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> allDates = new ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>>();

    /**
     * 滚动到某天时的平滑滚动时长
     */
    private int scrollDuration = -1;
    /**
     * 选中日期的气泡视图
     */
    private View selectDayView;

    /**
     * 月份标题高度,默认34dp。
     */
    private int monthTitleHeight = CalendarUtils.getPixelFromDip(34);

    /************************
     * 常规日历控件数据
     ****************************/
    private View mCalendarViewTitle;
    /**
     * Must be set through setOpenViewCalendar before onCreateView, which reads it once to show or
     * hide the title bar.
     */
    private boolean isOpenViewCalendar = false;
    /**
     * True until the end of the first onCreateView; refreshCalendarData re-reads the model only
     * once this is false.
     */
    private boolean isFirstLoad = true;

    /**
     * True only while refreshCalendarData rebuilds, so scrollToDayInternal can skip its jump when
     * the model asks not to scroll after a reload.
     */
    private boolean isFromRefresh = false;

    /**
     * First visible row seen on the previous scroll update; -1 forces the month title text to be
     * set again on the next update.
     */
    private int mLastFirstVisibleItem = -1;

    /**
     * Row targeted by the most recent scrollToDay run.
     */
    private int scrollToDayPosition = -1;

    /**
     * Visible in-month range last reported through onVisiableDateChange, kept so the same range is
     * not reported twice in a row.
     */
    private Calendar lastVisiableStartCalendar = null;

    private Calendar lastVisiableEndCalendar = null;

    /**
     * Hook for subclasses, called from scroll events with the first and last in-month days of the
     * visible week rows, only when that range changes and at least one end is known.
     */
    public void onVisiableDateChange(Calendar beginCalendar,Calendar endCalendar){};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dimension resource replaces the 34dp default; this height drives the floating
        // title's push-up and the offsets used in scrollToDayInternal.
        monthTitleHeight = getResources().getDimensionPixelOffset(R.dimen.implus_calendar_month_title_hight);

        // Runs first because it fills the theme, flags, selected dates and model that the week
        // title view, loadData and refreshCalendarData below depend on.
        prepareData();

        mContent = (LinearLayout)inflater.inflate(R.layout.implus_common_calendar_layout, null);

        mCalendarViewTitle = mContent.findViewById(R.id.view_calendar_title);
        if (isOpenViewCalendar) {
            mCalendarViewTitle.setVisibility(View.VISIBLE);
            mTitleBarColor = 1;
        } else {
            mCalendarViewTitle.setVisibility(View.GONE);
        }
        // Tapping the title bar, like the close icon below, finishes the host activity.
        mCalendarViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mContent.findViewById(R.id.iv_close_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mContent.findViewById(R.id.tv_complete_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the adapter's own selection list, so taps made after this keep
                // changing the list the listener holds.
                if (calendarSingleSelectListener != null) {
                    calendarSingleSelectListener.onCalendarSingleSelected(weeksAdapter.selectedCalendar);
                }
            }
        });

        mListView = (ListView) mContent.findViewById(R.id.calendar_list);
        mMonthTitle = (TextView) mContent.findViewById(R.id.calendar_month_title);
        WeekTitleView weekTitleView = (WeekTitleView) mContent.findViewById(R.id.calendar_week_title_view);
        weekTitleView.setTheme(mCalendarTheme);

        // With the jump-first flag set, month data is not built here and the adapter starts from
        // allDates as it currently stands.
        if (!bIsJumpFirst) {
            loadData();
        }

        // On this first pass the model is not re-read because isFirstLoad is still true. If
        // prepareData found no model, this returns early and no adapter is attached.
        refreshCalendarData(mCalendarModel);
        // Cleared only after the first refresh so later refreshCalendarData calls store and
        // re-read the model they are given.
        isFirstLoad = false;
        return mContent;
    }

    /**
     * 刷新日历的数据源
     *
     * @param mCalendarModel
     */
    public void refreshCalendarData(CalendarModel mCalendarModel) {
        // Does nothing when detached or given no model. After the first load it stores the new
        // model and re-reads its settings, then builds or notifies the adapter, updates the title
        // and runs the initView hook, in that order.
        if (getActivity() == null || mCalendarModel == null) {
            return;
        }

        if (!isFirstLoad) {
            isFromRefresh = true;
            this.mCalendarModel = mCalendarModel;
            prepareData();
        }

        // The adapter must exist before initMonthTitle, which asks it for month positions and
        // title text.
        initWeekApapter();
        initMonthTitle();
        initView();

        isFromRefresh = false;
    }

    /**
     * On first load, sizes the floating title to monthTitleHeight and shows the first month's
     * text. Later calls reset the last-seen row so the title is recomputed for the current scroll
     * position. Each call installs a new scroll listener, replacing the previous one.
     */
    private void initMonthTitle(){
        if (isFirstLoad) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMonthTitle.getLayoutParams();
            int lineTitleHeight = CalendarUtils.getLineHeight() + CalendarUtils.getPixelFromDip(4);
            params.height = monthTitleHeight;
            mMonthTitle.requestLayout();
            String initMonth = weeksAdapter.getCurrentPositionMonth(0);
            if (!TextUtils.isEmpty(initMonth)) {
                mMonthTitle.setText(initMonth);
            }
        } else {
            mLastFirstVisibleItem = -1;
            if(mListView != null) {
                changeTitleWhenScroll(mListView, mListView.getFirstVisiblePosition());
            }
        }

        // Scroll events keep the floating title in step with the rows and report the visible date
        // range; scroll state changes go to the onScrollCalendar hook.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onScrollCalendar();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                changeTitleWhenScroll(view,firstVisibleItem);
                getStartAndEndVisiableDay();
            }
        });
    }

    /**
     * The title text changes only when the first visible row changes, and the title slides up
     * while the next month's title row is the second visible row. Example with month starts {0, 6,
     * 13}: first visible row 5 gives next-month position 6, so if row 5's bottom is 20px and the
     * title is 34px high, the title moves up by 14px.
     */
    private void changeTitleWhenScroll(AbsListView view, int firstVisibleItem){
        int nextMonthPosition = weeksAdapter.getNextMonthPosition(firstVisibleItem);

        if (mLastFirstVisibleItem != firstVisibleItem) {
            int monthPosition = weeksAdapter.getCurrentMonthPosition(firstVisibleItem);
            String initMonth = weeksAdapter.getCurrentPositionMonth(monthPosition);
            // Clears any earlier push-up before the new month text is shown.
            mMonthTitle.setTranslationY(0);
            if (!TextUtils.isEmpty(initMonth)) {
                mMonthTitle.setText(initMonth);
            }
        }
        if (nextMonthPosition == firstVisibleItem + 1) {
            View childView = view.getChildAt(0);
            if (childView != null) {
                int bottom = childView.getBottom();
                if (bottom < monthTitleHeight) {
                    float pushedDistance = bottom - monthTitleHeight;
                    mMonthTitle.setTranslationY(pushedDistance);
                } else {
                    mMonthTitle.setTranslationY(0.0f);
                }

            }
        }
        mLastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Scans the visible children for week rows, skipping title rows and the footer, then takes the
     * first in-month day of the top week row and the last in-month day of the bottom week row. Any
     * exception is logged and no callback fires.
     */
    private void getStartAndEndVisiableDay(){
        Calendar startCalendar = null;
        Calendar endCalendar = null;
        try {
            Integer startPosition = null;
            Integer endPosition = null;

            for(int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++){
                // Children are indexed from the first visible position, so the offset maps an
                // adapter position to its child.
                View tempView = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
                if(tempView instanceof  WeekViewBase){

                    if(startPosition == null){
                        startPosition = i;
                    }
                    endPosition = i;
                }
            }

            if(startPosition != null && endPosition != null){
                ArrayList<CalendarSelectViewHelper.CalendarModel> beginModels = new ArrayList<>();
                weeksAdapter.getArrayListFromPosition(startPosition, beginModels);
                ArrayList<CalendarSelectViewHelper.CalendarModel> endModels = new ArrayList<>();
                weeksAdapter.getArrayListFromPosition(endPosition, endModels);

                for(int i = 0; i < beginModels.size(); i++){
                    CalendarSelectViewHelper.CalendarModel tempModel = beginModels.get(i);
                    if(tempModel.isWithinCurrentMonth()){
                        startCalendar = tempModel.getCalendar();
                        break;
                    }
                }

                // No break here, so the last in-month day found in that row becomes the end date.
                for(int i = 0 ; i < endModels.size(); i++){
                    CalendarSelectViewHelper.CalendarModel tempModel = endModels.get(i);
                    if(tempModel.isWithinCurrentMonth()){
                        endCalendar = tempModel.getCalendar();
                    }
                }
            }

            // Reports only when the range differs from the last reported one and at least one end
            // was found.
            if(!(CalendarUtils.calendarsIsSameDay(startCalendar, lastVisiableStartCalendar) && CalendarUtils.calendarsIsSameDay(endCalendar, lastVisiableEndCalendar))){
                if(startCalendar != null || endCalendar != null){
                    lastVisiableStartCalendar = startCalendar;
                    lastVisiableEndCalendar = endCalendar;
                    onVisiableDateChange(startCalendar, endCalendar);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 适合日历单选
     */
    public interface OnCalendarSingleSelectListener {
        /**
         * Receives the adapter's selection list when the complete button is tapped.
         */
        void onCalendarSingleSelected(List<Calendar> calendars);
    }

    public void setCalendarSingleSelectListener(OnCalendarSingleSelectListener calendarSingleSelectListener) {
        this.calendarSingleSelectListener = calendarSingleSelectListener;
    }

    /**
     * 格外动作
     *
     * @param dates
     */
    protected void onDateSelected(List<Calendar> dates) {
        // Default reaction to a tap: redraws the visible week rows so they show the changed
        // selection.
        refreshListView();
    }
    /**
     * Invalidates only week rows currently attached; rows off screen pick up the selection when
     * getView binds them again.
     */
    public void refreshListView(){
        if(mListView!=null){
            int totalChildCount = mListView.getChildCount();
            for(int i=0;i<totalChildCount;i++){
                View view = mListView.getChildAt(i);
                if(view instanceof WeekViewBase){
                    view.invalidate();
                }
            }

        }
    }


    /**
     * Returns null when detached and throws when prepareData found no theme. Each call builds a
     * new row view with the current display flags and model.
     */
    protected WeekViewBase getCtripWeekView() {
        if (getActivity() == null) {
            return null;
        } else {
            if (mCalendarTheme == null) {
                throw new NullPointerException("calendar theme can not be null");
            }

            return new WeekViewBase(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable, mCalendarModel);
        }
    }

    /**
     * 赋值横条日期下方的文案
     *
     * @param weekView
     */
    protected void setValue(WeekViewBase weekView) {

    }


    protected void onScrollCalendar() {

    }


    /**
     * Re-reads settings from mCalendarModel, falling back to the fragment arguments when the field
     * is null.
     */
    protected void prepareData() {
        prepareData(mCalendarModel);
    }

    /**
     * Falls back to the fragment arguments only when no model is given, and reads the jump-first
     * flag from there as well. If no model is found, every setting keeps its current value.
     */
    private void prepareData(CalendarModel model) {
        if (model == null) {
            if (getArguments() != null) {
                bIsJumpFirst = getArguments().getBoolean("key_calendar_jumpfirst");
                model = (CalendarModel) getArguments().getSerializable("key_CtripCalendarModel");
            }
        }

        if (model != null) {
            mShowVacationIcon = model.getShowVacationIcon();
            mShowHolidayBar = model.getShowHolidayBar();
            mIsShowToday = model.getShowToday();
            mCalendarTheme = model.getCalendarTheme();
            mTitleBarColor = model.getTitleBarColor();
            mIsShowFourLines = model.getIsShowFourLines();
            mIsDefaultDisable = model.getIsDefaultDisable();
            isUnScrollToDayAfterReload = model.isUnScrollToDayAfterReload();
            dateStrList = model.getSelectedDate();
            mCalendarModel = model;
        }
    }

    protected void initView() {
    }

    /**
     * Builds month data only while the fragment is attached and allDates is empty. It reads the
     * model from the arguments, not from mCalendarModel, and its locals shadow the mMinDate and
     * nTotalMonth fields, which it leaves unchanged.
     */
    protected void loadData() {
        if (getActivity() == null) {
            return;
        } else {
            if (allDates.size() == 0) {
                Calendar mMinDate = null;
                Calendar mCurrentDate = null;
                int nTotalMonth = 0;
                if (getArguments() != null) {
                    CalendarModel model = (CalendarModel) getArguments().getSerializable("key_CtripCalendarModel");
                    if (model != null) {
                        mMinDate = model.getmMinDate();
                        model.getmMaxDate();
                        mCurrentDate = model.getCurrentDate();
                        nTotalMonth = model.getnTotalMonth();

                    }
                }
                CalendarSelectViewHelper helper = CalendarSelectViewHelper.getInstance();
                int differenceMonths = 0;
                // Without a current date from the model, today is used as the starting month.
                if (mCurrentDate == null) {
                    mCurrentDate = DateUtils.getCurrentCalendar();
                }
                if (mMinDate != null) {
                    // Months from the minimum date up to the current one, negated below as the
                    // helper's start offset. Example: current March 2024 and minimum November 2023
                    // give (2 - 10) + 1 * 12 = 4, passed as -4. With no minimum date the offset is
                    // 0.
                    differenceMonths = (mCurrentDate.get(Calendar.MONTH) - mMinDate.get(Calendar.MONTH))
                            + (mCurrentDate.get(Calendar.YEAR) - mMinDate.get(Calendar.YEAR)) * 12;
                }
                differenceMonths *= -1;
                // The month count comes from the model, or is 0 when no model was found in the
                // arguments.
                helper.initData(mCurrentDate, differenceMonths, nTotalMonth);
                allDates = CalendarSelectViewHelper.getInstance().getAllDates(mMinDate);
            }
        }
    }

    protected void initWeekApapter() {
        if (mListView != null) {
            if (weeksAdapter == null || mListView.getAdapter() == null) {
                // Built with the nTotalMonth field (default 12), not the month count loadData
                // reads from the model, and that field caps the months shown. A recreated list
                // view gets the existing adapter; otherwise later calls only notify.
                if (weeksAdapter == null) {
                    weeksAdapter = new WeeksAdapter(getActivity(), allDates, nTotalMonth, mIsShowFourLines);
                    // Registered only when the adapter is first built; every data change also
                    // requests a new layout of the list.
                    weeksAdapter.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            mListView.requestLayout();
                        }
                    });
                }
                // A zero-height white footer is added once, before setAdapter. Because of it the
                // list wraps the adapter in a HeaderViewListAdapter, which the scroll methods
                // unwrap.
                if (mListView.getFooterViewsCount() < 1) {
                    View footerView = new View(getActivity());
                    AbsListView.LayoutParams inits = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                    footerView.setLayoutParams(inits);
                    footerView.setBackgroundColor(Color.WHITE);
                    mListView.addFooterView(footerView);
                }
                mListView.setAdapter(weeksAdapter);
            } else {
                weeksAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Notifies the adapter without recomputing its month slice or index; does nothing before the
     * adapter exists.
     */
    public void requestAdapterDataChange() {
        if (weeksAdapter != null) weeksAdapter.notifyDataSetChanged();
    }


    /**
     * Flattens the months into list rows: each month is one title row followed by one row per
     * seven day models, and index holds each month's title row position. The position lookups
     * below search index to find the month and the week within it, where week 0 means the title
     * row. It also owns the tapped-date selection and turns single taps on week rows into toggles.
     */
    protected class WeeksAdapter extends BaseAdapter implements View.OnTouchListener {

        /**
         * Parses preselected dates with the default locale and time zone, so each becomes a
         * Calendar at the start of that day.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        private List<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarModelLists = new ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>>();
        /**
         * Total number of rows, title rows included, computed in setContentData.
         */
        private int mTotalWeekCount;

        private GestureDetector mGestureDetector;

        private boolean mIsShowfourLines;

        /**
         * 存放当前选择的日期
         */
        private List<Calendar> selectedCalendar;

        /**
         * May be a subList view backed by the fragment's allDates.
         */
        public List<ArrayList<CalendarSelectViewHelper.CalendarModel>> getCalendarModelLists() {
            return calendarModelLists;
        }

        /**
         * The selection list must exist before parseDateStrList adds to it, so this order matters.
         */
        public WeeksAdapter(Context context, ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> allDates, int TotalMonth,
                            boolean isShowfourLines) {
            mGestureDetector = new GestureDetector(context, new CalendarGestureListener());
            setContentData(allDates, TotalMonth);
            this.mIsShowfourLines = isShowfourLines;
            selectedCalendar = new ArrayList<>();
            parseDateStrList();
        }

        /**
         * Entries that fail to parse are skipped after their stack trace is printed; a null list
         * leaves the selection empty.
         */
        private void parseDateStrList(){
            if(dateStrList == null)
                return;
            for(String date: dateStrList){
                try {
                    Date tempDate = dateFormat.parse(date);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(tempDate);
                    selectedCalendar.add(calendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Keeps at most TotalMonth months, as a view over allDates, then records where each
         * month's title row starts. Example: months of 35 and 42 day models give index {0, 6} and
         * 13 rows in all, with titles at 0 and 6 and week rows 1 to 5 and 7 to 12.
         */
        private void setContentData(ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> allDates, int TotalMonth) {
            if (allDates != null && allDates.size() >= TotalMonth)
                calendarModelLists = allDates.subList(0, TotalMonth);
            else
                calendarModelLists = allDates;

            mTotalWeekCount = 0;
            index = new int[calendarModelLists.size()];
            for (int i = 0; i < calendarModelLists.size(); i++) {
                index[i] = mTotalWeekCount;
                // Integer division: a month contributes size/7 week rows plus its title row.
                mTotalWeekCount += (calendarModelLists.get(i).size() / DAYS_PER_WEEK + 1);
            }

        }

        @Override
        public int getCount() {
            return mTotalWeekCount;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position only; getView looks up the data itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Title row position of each month, ascending; set by setContentData and replaceable
         * through setIndex.
         */
        private int[] index;

        public int[] getIndex() {
            return index;
        }

        public void setIndex(int[] index) {
            this.index = index;
        }

        /**
         * ListView hands back only a convertView of the same item type, which is why the tag
         * lookup and the cast below hold.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArrayList<CalendarSelectViewHelper.CalendarModel> dates = new ArrayList<CalendarSelectViewHelper.CalendarModel>();
            int viewType = getArrayListFromPosition(position, dates);
            // Non-empty only for title rows, since the text is built only for week 0 of a month.
            String currentMonth = getCurrentPositionMonth(position);
            if (viewType == MONTHTITLE) {
                MonthTitleHolder holder = null;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(R.layout.implus_calendar_month_title_layout, null);
                    holder = new MonthTitleHolder();
                    holder.monthTitleTv = (TextView) convertView.findViewById(R.id.calendar_month_title);
                    convertView.setTag(holder);
                } else {
                    holder = (MonthTitleHolder) convertView.getTag();
                }
                holder.monthTitleTv.setText(currentMonth);
            } else {
                WeekViewBase view = null;
                if (convertView == null) {
                    view = getCtripWeekView();
                    if (view != null) {
                        // New week rows get a back-reference to this fragment.
                        view.setCalendarViewBase(CalendarViewBase.this);
                    }
                } else {
                    view = (WeekViewBase) convertView;
                }
                convertView = view;
                // The subclass hook runs before binding and may receive a null view.
                setValue(view);
                if (view != null) {
                    ((WeekViewForSingle)view).setSelectedDate(selectedCalendar);
                    // Binds the row to its position, its seven day models and the month text,
                    // which is empty for week rows.
                    view.init(position, dates, viewType, currentMonth);
                    view.setOnTouchListener(this);
                    view.setClickable(true);
                }
                // The first week row ever built is kept as the reference for row height in
                // scrollToDayInternal.
                if (mTmpView == null) {
                    mTmpView = view;
                }
            }


            return convertView;
        }

        private WeekViewBase mTmpView;

        public WeekViewBase getTmpView() {
            return mTmpView;
        }

        /**
         * The type of views that are used in this adapter.
         *
         * @return the type of views that are used in this adapter.
         */
        @Override
        public int getViewTypeCount() {
            // Two types, matching MONTHTITLE (0) and DAYSNUMBER (1), the range ListView requires
            // for getItemViewType.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getTypeFromPosition(position);
        }

        /**
         * 获取scroll到某个position时对应的月份下一月的起始position
         *
         * @param position
         * @return
         */
        private int getNextMonthPosition(int position) {
            // Returns the title position of the month after the one containing position, or 0 when
            // there is one month or position is the first row. With index {0, 6, 13}: 3 gives 6, 6
            // gives 6 because a title row is treated as part of the previous month, and 7 gives
            // 13.
            int month = 0;
            if (index.length == 1) {
                return month;
            }
            for (int i = index.length - 2; i >= 0; i--) {
                if (position > index[i]) {
                    month = index[i + 1];
                    break;
                }

            }

            return month;
        }

        /**
         * 获取scroll到某个position时，顶部position对应monthTitle所在的position
         *
         * @param position
         * @return
         */
        private int getCurrentMonthPosition(int position) {
            // Largest month start not above position, which is the title row of the month shown at
            // that row; 0 if none matches. With index {0, 6, 13}, 9 gives 6.
            int monthPosition = 0;
            for (int i = index.length - 1; i >= 0; i--) {
                if (position >= index[i]) {
                    monthPosition = index[i];
                    break;
                }

            }

            return monthPosition;
        }

        /**
         * Text is returned only for a month's title row whose month has more than seven day
         * models. It is the year and one-based month of that month's eighth model, so year 2024
         * with Calendar.MONTH 2 gives "2024-3". Week rows yield an empty string.
         */
        private String getCurrentPositionMonth(int position) {
            int num = 0;
            int firstDay = 0;
            int week = 0;
            int daysPerWeek = 7;
            for (int i = 0; i < index.length; i++) {
                // index[0] is 0, so for non-negative positions this branch first matches at the
                // month after the target; the else-if catches positions in the last month. With
                // index {0, 6, 13}, position 8 gives month 1 and week 2.
                if (position < index[i]) {
                    num = i - 1;
                    if (num >= 0) {
                        week = position - index[num];
                    } else {
                        num = 0;
                        week = position;
                    }

                    break;
                } else if (position >= index[index.length - 1]) {
                    num = index.length - 1;
                    if (num >= 0) {
                        week = position - index[num];
                    } else {
                        num = 0;
                        week = position;
                    }

                    break;
                }
            }
            if (week == 0 && calendarModelLists.get(num).size() > daysPerWeek)
                return calendarModelLists.get(num).get(firstDay + daysPerWeek).getCalendar().get(Calendar.YEAR) + "-"
                        + (calendarModelLists.get(num).get(firstDay + daysPerWeek).getCalendar().get(Calendar.MONTH) + 1);
            else
                return "";
        }

        /**
         * 获取item的类型：0表示月份，1表示日历视图
         *
         * @param position
         * @return
         */
        private int getTypeFromPosition(int position) {
            // Same month lookup as getCurrentPositionMonth; only the week offset matters here, 0
            // meaning a title row.
            int num = 0;
            int week = 0;
            for (int i = 0; i < index.length; i++) {
                if (position < index[i]) {
                    num = i - 1;
                    if (num >= 0) {
                        week = position - index[num];
                    } else {
                        week = position;
                    }
                    break;
                } else if (position >= index[index.length - 1]) {
                    num = index.length - 1;
                    if (num >= 0) {
                        week = position - index[num];
                    } else {
                        week = position;
                    }
                    break;
                }
            }

            if (week == 0)
                return MONTHTITLE;
            else {
                return DAYSNUMBER;
            }
        }


        /**
         * For a week row, appends that week's seven day models to cm and returns DAYSNUMBER; for a
         * title row it adds nothing and returns MONTHTITLE. Example with index {0, 6}: position 8
         * is month 1, week 2, so models 7 to 13 of that month are added.
         */
        private int getArrayListFromPosition(int position, ArrayList<CalendarSelectViewHelper.CalendarModel> cm) {
            int num = 0;
            int week = 0;
            for (int i = 0; i < index.length; i++) {
                if (position < index[i]) {
                    num = i - 1;
                    if (num >= 0) {
                        week = position - index[num];
                    } else {
                        num = 0;
                        week = position;
                    }
                    break;
                } else if (position >= index[index.length - 1]) {
                    num = index.length - 1;
                    if (num >= 0) {
                        week = position - index[num];
                    } else {
                        num = 0;
                        week = position;
                    }
                    break;
                }
            }
            if (week >= 1) {
                ArrayList<CalendarSelectViewHelper.CalendarModel> temp = new ArrayList<CalendarSelectViewHelper.CalendarModel>();
                for (int i = 0; i < DAYS_PER_WEEK; i++) {
                    temp.add(calendarModelLists.get(num).get((week - 1) * DAYS_PER_WEEK + i));
                }
                cm.addAll(temp);
            } else if (week == 0) {
                return MONTHTITLE;
            }

            return DAYSNUMBER;

        }

        /**
         * Bubble view for the most recently tapped day, set in onTouch.
         */
        public View getSelectDayView() {
            return selectDayView;
        }

        /**
         * Only single taps count: the gesture listener reports tap-up and declines scrolls and
         * flings, and returning false then leaves scrolling to the list. A tap on an in-month day
         * toggles it in the selection and calls onDateSelected.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean handled = false;
            currenTouchView = view;
            handled = mGestureDetector.onTouchEvent(motionEvent);
            if (mListView == null || !mListView.isEnabled() || !handled) {
                return false;
            }
            WeekViewBase weekView = (WeekViewBase) view;
            if (weekView.getType() == DAYSNUMBER) {
                CalendarSelectViewHelper.CalendarModel itemDate = weekView.getDateFromOffset(motionEvent.getX());
                selectDayView = weekView.getSelectDayPopView(motionEvent.getX());
                int width = weekView.getItemWidth();
                // Snaps the tap to the left edge of its column. Example: x of 130 with columns
                // 50px wide gives left 100.
                int left = (int) (motionEvent.getX() / width) * width;
                int[] clickPoint = new int[2];
                weekView.getLocationOnScreen(clickPoint);
                // The tag holds the row's top on screen, with x replaced by the column's left edge
                // measured inside the row.
                clickPoint[0] = left;
                selectDayView.setTag(clickPoint);
                if (itemDate != null && itemDate.isWithinCurrentMonth()) {
                    // contains and remove use Calendar.equals, which compares the instant and the
                    // calendar settings, so a preselected date matches a cell only when both
                    // Calendars agree on these.
                    if (selectedCalendar.contains(itemDate.getCalendar())) {
                        selectedCalendar.remove(itemDate.getCalendar());
                    } else {
                        selectedCalendar.add(itemDate.getCalendar());
                    }
                    onDateTapped(selectedCalendar);
                }
            }

            return handled;
        }

        private void onDateTapped(List<Calendar> day) {
            onDateSelected(day);
        }

        /**
         * 手势类，只把单击当作点击处理。
         *
         */
        class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes GestureDetector.onTouchEvent report a tap-up, the only
                // event onTouch acts on.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                return false;
            }
        }

        /**
         * Caches the title TextView of a recycled title row so it is not looked up again.
         */
        class MonthTitleHolder {
            TextView monthTitleTv;

        }

    }

    /**
     * 滚动到指定日期所在的月份
     *
     * @param calendar
     */
    protected void scrollTo(Calendar calendar) {
        // Jumps without animation to the title row of calendar's month. The base month is the
        // first month's eighth model, so the first month needs more than eight models. Months
        // before the first or after the last fall back to row 0. Example: base January 2024 and
        // target March 2024 give count 2 and position index[2].
        try {
            if (calendar == null || mListView == null || mListView.getAdapter() == null) {
                return;
            }
            // Unwraps the footer wrapper to reach WeeksAdapter.
            final HeaderViewListAdapter wrapped = (HeaderViewListAdapter) mListView.getAdapter();
            final WeeksAdapter weeksAdp = (WeeksAdapter) wrapped.getWrappedAdapter();
            final List<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarLists = weeksAdp.getCalendarModelLists();
            if (calendarLists.size() <= 0) {
                return;
            }
            if (calendarLists.get(0).size() <= 8) {

                return;
            }
            int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            Calendar scrollToCalendar = calendarLists.get(0).get(7).getCalendar();
            int posMonth = 0;
            int counts = month - (scrollToCalendar.get(Calendar.YEAR) * 12 + scrollToCalendar.get(Calendar.MONTH));
            int[] tmp = weeksAdp.getIndex();
            if (counts < 0 || counts >= tmp.length) {
                posMonth = 0;
            } else {
                posMonth = tmp[counts];
            }

            Calendar today = DateUtils.getCurrentCalendar();
            int currentTodayMonth = today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH);
            // When today is the last day of its month and the target is next month, the position
            // steps back one row, onto the row just above that month's title.
            if ((month - currentTodayMonth) == 1 && today.get(Calendar.DAY_OF_MONTH) >= today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                posMonth--;
            }

            if (posMonth >= 0)
                mListView.setSelection(posMonth);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * scroll to a specific day with a month offset
     *
     * @param calendar
     */
    protected void scrollToDay(final Calendar calendar) {
        // Scrolls smoothly to the row for calendar's day: its month title position, found as in
        // scrollTo, plus the day's grid row from MonthDisplayHelper, which starts weeks on Sunday
        // by default. Example: title at 6 and grid row 2 give position 8.
        if (calendar == null || mListView == null || mListView.getAdapter() == null) {
            return;
        }
        final HeaderViewListAdapter wrapped = (HeaderViewListAdapter) mListView.getAdapter();
        final WeeksAdapter weeksAdp = (WeeksAdapter) wrapped.getWrappedAdapter();
        List<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarLists = weeksAdp.getCalendarModelLists();
        if (calendarLists.size() <= 0) {
            return;
        }
        if (calendarLists.get(0).size() <= 8) {

            return;
        }
        int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
        Calendar scrollToCalendar = calendarLists.get(0).get(7).getCalendar();
        int posMonth = 0;
        int counts = month - (scrollToCalendar.get(Calendar.YEAR) * 12 + scrollToCalendar.get(Calendar.MONTH));
        int[] tmp = weeksAdp.getIndex();
        if (counts < 0 || counts >= tmp.length) {
            posMonth = 0;
        } else {
            posMonth = tmp[counts];
        }


        // 加上该日在月内所在的行
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        MonthDisplayHelper helper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

        posMonth += helper.getRowOf(day);
        if (posMonth >= 0) {
            final int position = posMonth;
            // Posted so it runs after pending layout; the null check covers a view destroyed in
            // the meantime, since onDestroyView clears mListView.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mListView == null) {
                        return;
                    }
                    scrollToDayPosition = position;
                    int type = weeksAdapter.getTypeFromPosition(position);
                    int offset = 0;
                    // Week rows are placed 26dp minus the line height from the top; title rows go
                    // flush with the top.
                    if (type != MONTHTITLE) {
                        offset = CalendarUtils.getPixelFromDip(26) - CalendarUtils.getLineHeight();
                    }
                    // A duration set through setScrollDuration replaces the default smooth-scroll
                    // duration.
                    if (scrollDuration > 0) {
                        mListView.smoothScrollToPositionFromTop(position, offset, scrollDuration);
                    } else {
                        mListView.smoothScrollToPositionFromTop(position, offset);
                    }
                }
            });
        }
    }

    /**
     * 完成动画
     */
    protected void finishAnimation() {

    }

    /**
     * Same position math as scrollToDay, but it jumps without animation after 100 ms. During a
     * refresh it does nothing when the model asks not to scroll after a reload.
     */
    void scrollToDayInternal(final Calendar calendar) {
        if (isFromRefresh && isUnScrollToDayAfterReload) {
            return;
        }

        if (calendar == null || mListView == null || mListView.getAdapter() == null) {
            return;
        }
        final HeaderViewListAdapter wrapped = (HeaderViewListAdapter) mListView.getAdapter();
        final WeeksAdapter weeksAdp = (WeeksAdapter) wrapped.getWrappedAdapter();
        List<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarLists = weeksAdp.getCalendarModelLists();
        if (calendarLists.size() <= 0) {
            return;
        }
        if (calendarLists.get(0).size() <= 8) {

            return;
        }
        int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
        Calendar scrollToCalendar = calendarLists.get(0).get(7).getCalendar();
        int posMonth = 0;
        int counts = month - (scrollToCalendar.get(Calendar.YEAR) * 12 + scrollToCalendar.get(Calendar.MONTH));
        int[] tmp = weeksAdp.getIndex();
        if (counts < 0 || counts >= tmp.length) {
            posMonth = 0;
        } else {
            posMonth = tmp[counts];
        }


        // 加上该日在月内所在的行
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        MonthDisplayHelper helper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

        posMonth += helper.getRowOf(day);
        if (posMonth >= 0) {
            final int position = posMonth;
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListView == null || weeksAdapter == null) {
                        return;
                    }
                    int type = weeksAdapter.getTypeFromPosition(position);
                    // Title rows go flush with the top. Week rows are placed monthTitleHeight
                    // minus a row's height from the top, measured on the first week view built;
                    // with a 34px title and 50px rows, the row's top sits 16px above the list. If
                    // no week view has been built yet, nothing happens.
                    if (type == MONTHTITLE) {
                        mListView.setSelectionFromTop(position, 0);
                    } else {
                        if (weeksAdp.getTmpView() != null) {
                            mListView.setSelectionFromTop(position, monthTitleHeight - weeksAdp.getTmpView().getItemHeight());
                        }
                    }
                }
            }, 100);

        }
    }

    private void stopScroll() {
        // Ends the list's fling through reflection on AbsListView internals
        Field field = null;
        Method method = null;
        try {
            field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            method = field.getType().getDeclaredMethod("endFling");
            method.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup clears method so no call is tried.
            method = null;
        }

        if (method != null) {
            try {
                // Any failure while invoking is only printed.
                method.invoke(field.get(mListView));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Clears the shared helper's model when isResetDataAtDestroy is set, then drops the view
        // references. allDates and the adapter are kept, so a recreated view reuses them, and
        // posted scroll runnables stop once mListView is null.
        if (isResetDataAtDestroy) {
            CalendarSelectViewHelper.getInstance().resetCalendarModel();
        }

        currenTouchView = null;
        mCalendarViewTitle = null;
        mContent = null;
        mListView = null;
        mMonthTitle = null;
        selectDayView = null;
        super.onDestroyView();
    }

    /**
     * Values of 0 or below keep the default smooth-scroll duration in scrollToDay.
     */
    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }

    /**
     * Takes effect only if called before onCreateView, which reads it once.
     */
    public void setOpenViewCalendar(boolean openViewCalendar) {
        isOpenViewCalendar = openViewCalendar;
    }

    protected void finishActivity() {
        // Does nothing when the fragment is not attached to an activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
