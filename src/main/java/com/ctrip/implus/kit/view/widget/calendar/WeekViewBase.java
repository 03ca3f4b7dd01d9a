/*
 * Draws one row of a month list: either a grey month-title strip or a week of seven day cells,
 * depending on the type set by init. The base class supplies sizing, cell hit-testing by x offset,
 * the colour rules for a day, a bitmap snapshot of one cell, and a blinking highlight for a chosen
 * date; subclasses fill in drawDays and may call drawSingleDay for each cell. The row height comes
 * from CalendarUtils.getLineHeight, plus extra room for two lines of price text when four lines
 * are shown, and it is recomputed in the constructor, onMeasure and onSizeChanged. mDayNumbers
 * holds the day models in column order, so a model's list index is also its column.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class WeekViewBase extends View {
    /**
     * Compared in onDraw against CalendarViewBase.MONTHTITLE and CalendarViewBase.DAYSNUMBER; any
     * other value draws nothing.
     */
    private int type; // 0:month 1: day
    public static final int LABEL_DEFAULT = 0xFF999999;//默认价格标签口的字体颜色
    public static final int PRICE_DEFAULT = 0xFFFF3513;// 默认的价格颜色
    /**
     * Values for the status argument of getPaintDateColor; any other value makes it throw.
     */
    protected final static int STATUS_CHOOSE = 1;  //choose 已选择
    protected final static int STATUS_DISABLE = 2;   //Disable
    protected final static int STATUS_NORMAL = 0;  // Normal mode
    public final int NO_ENABLE_DAY = 0xFFCCCCCC;
    public final int WORK_DAY = 0xFF333333;
    public final int REST_DAY = 0xFF52BCE8;
    private final int TEXT_SIZE_10 = 10;
    private final int TEXT_SIZE_12 = 12;
    private final int TEXT_SIZE_14 = 14;
    private final int TEXT_SIZE_15 = 15;
    private final int TEXT_SIZE_17 = 17;
    private final int TEXT_SIZE_18 = 18;

    protected CalendarViewBase calendarViewBase;

    /**
     * List index equals the column (0-6), which getDateFromOffset and drawAnimateBg rely on.
     */
    protected ArrayList<CalendarSelectViewHelper.CalendarModel> mDayNumbers = new ArrayList<>(); // Day 数据

    protected int itemWidth; //item的宽度
    protected int itemHeight;//item的高度
    private String month; // 月的显示信息
    protected Paint mDayNumPaint = new Paint(); // 显示日期的paint
    protected Paint mDayTextPaint = new Paint(); // 显示“今天”Paint
    private Paint mMonthDrawPaint = new Paint(); // 绘制月份文字的paint
    protected Paint mPricePaint = new Paint(); //价格文字Paint
    protected Paint mLabelPaint = new Paint(); //价格标签Paint
    protected Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //天数的背景
    protected Paint mIntervalBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float size;
    protected CalendarTheme mCalendarTheme; //导入外部的颜色格式 - 带有很多颜色；
    protected boolean mIsShowFourLines;
    protected boolean mIsDefaultDisable;
    protected CalendarModel mCalendarModel; //额外的calendar数据
    protected final float mDp2;
    private Matrix normalMatrix;
    private Paint mLinePaint = new Paint();
    protected RectF mDayBgRectF = new RectF();
    private int workRestWidth;
    private int workRestHeight;
    protected float lineSize = 1; //分割线像素
    private final int SELECTED_BACKGROUND_COLOR = Color.parseColor("#2C7AFF");
    private Calendar animateCalendar;
    /**
     * An RGB value with no alpha; the animator supplies the alpha byte in the top 8 bits.
     */
    private int animateBgColor = 0x199FDE; //动效color
    private int cellBgColor = 0xFFFFFFFF; //默认的背景 - 白色
    /**
     * True only while the animation started by animateDate is running.
     */
    private boolean drawAnimateBg = false; //选择 - 动效
    protected int labelMargin;
    protected int mHeight;
    protected int mWidth;

    /**
     * The constructor needs a non-null theme for status colours, since getPaintDateColor calls
     * mCalendarTheme without a check.
     */
    protected WeekViewBase(Context context, CalendarTheme theme, boolean showFourLines, boolean isDefaultDisable, CalendarModel calendarModel) {
        super(context);
        mCalendarTheme = theme;
        mIsShowFourLines = showFourLines;
        mIsDefaultDisable = isDefaultDisable;
        mCalendarModel = calendarModel;
        mDp2 = CalendarUtils.getPixelFromDip(2);
        if (getResources() != null) {
            size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getContext().getResources().getDisplayMetrics());
            // size is truncated to an int before the multiplication; for example, density 2.75
            // gives 2*5 = 10 px, not 13.
            labelMargin = (int) size * 5;
            lineSize = 1;
            setUpPaints();
            if (mIsShowFourLines) {
                // Example: line height 169, price text 10 dip at density 3 = 30 px, times 2 = 60,
                // minus 5 dip = 15, giving a height of 214 px.
                mHeight = CalendarUtils.getLineHeight() + ((int) Math.ceil(mPricePaint.getTextSize()) * 2) - CalendarUtils.getPixelFromDip(5);
            } else {
                mHeight = CalendarUtils.getLineHeight() + CalendarUtils.getPixelFromDip(4);
            }
            workRestWidth = CalendarUtils.getPixelFromDip(11);
            workRestHeight = CalendarUtils.getPixelFromDip(11);
        }
    }


    /**
     * Empty hook; subclasses draw the day cells here.
     */
    protected void drawDays(Canvas canvas) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // On the first pass, nothing is measured yet, so the constructor's mHeight is used and
        // itemWidth stays unset.
        if (getMeasuredWidth() == 0) {
            setMeasuredDimension(specWidth, mHeight);
        } else if (specWidth < DensityUtils.getScreenWidth() * 2) {
            itemWidth = specWidth / 7;
            if (mIsShowFourLines) {
                itemHeight = CalendarUtils.getLineHeight() + ((int) Math.ceil(mPricePaint.getTextSize()) * 2) - CalendarUtils.getPixelFromDip(5);
            } else {
                itemHeight = CalendarUtils.getLineHeight() + CalendarUtils.getPixelFromDip(4);
            }
            // A zero height leaves setMeasuredDimension uncalled on this branch.
            if (itemHeight != 0) {
                setMeasuredDimension(specWidth, itemHeight);
            }
        } else {
            setMeasuredDimension(specWidth, mHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Applies the same width guard as onMeasure, then recomputes the cell width and height.
        if (w < DensityUtils.getScreenWidth() * 2) {
            mWidth = w;
            itemWidth = mWidth / 7;
            if (mIsShowFourLines) {
                itemHeight = CalendarUtils.getLineHeight() + ((int) Math.ceil(mPricePaint.getTextSize()) * 2) - CalendarUtils.getPixelFromDip(5);
                mHeight = CalendarUtils.getLineHeight() + ((int) Math.ceil(mPricePaint.getTextSize()) * 2) - CalendarUtils.getPixelFromDip(5);
            } else {
                itemHeight = CalendarUtils.getLineHeight() + CalendarUtils.getPixelFromDip(4);
                mHeight = CalendarUtils.getLineHeight() + CalendarUtils.getPixelFromDip(4);
            }
            // When the computed height differs from the height just given, the view lays itself
            // out again at that height and redraws.
            if (mHeight != oldh) {
                layout(getLeft(), getTop(), getLeft() + mWidth, getTop() + mHeight);
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (type) {
            case CalendarViewBase.MONTHTITLE:
                canvas.drawARGB(255, 247, 247, 247);
                drawXLines(canvas);
                drawMonth(canvas);
                break;
            case CalendarViewBase.DAYSNUMBER:
                canvas.drawARGB(255, 255, 255, 255);
                // The animated highlight is painted before drawDays, so the day text stays on top
                // of it.
                if (drawAnimateBg) {
                    drawAnimateBg(animateCalendar, canvas);
                }
                drawDays(canvas);
                break;
        }
    }

    public CalendarViewBase getCalendarViewBase() {
        return calendarViewBase;
    }

    public void setCalendarViewBase(CalendarViewBase calendarViewBase) {
        this.calendarViewBase = calendarViewBase;
    }

    protected CalendarSelectViewHelper.CalendarModel getDateFromOffset(final float offset) {
        // Maps an x offset to a column; for example, an itemWidth of 154 and an offset of 400 give
        // index 2. Offsets outside the list return null.
        int index = (int) (offset / itemWidth);
        if (mDayNumbers != null && index >= 0 && index < mDayNumbers.size()) {
            return mDayNumbers.get(index);
        }
        return null;
    }

    protected View getSelectDayPopView(float offset) {
        int index = (int) (offset / itemWidth);
        // A cell-sized bitmap; shifting the canvas left by index*itemWidth makes draw() render
        // only that column into it.
        Bitmap bitmap = Bitmap.createBitmap(itemWidth, mHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-index * itemWidth, 0);
        draw(canvas);
        ImageView imagePop = new ImageView(getContext());
        imagePop.setImageBitmap(bitmap);
        return imagePop;
    }

    //init data
    protected void init(int week, ArrayList<CalendarSelectViewHelper.CalendarModel> days, int type, String month) {
        // The days list is stored by reference, not copied, so later changes by the caller show up
        // in drawing.
        mDayNumbers = days;
        this.type = type;
        this.month = month;
    }

    protected ArrayList<CalendarSelectViewHelper.CalendarModel> getmDayNumbers() {
        return mDayNumbers;
    }

    protected void setmDayNumbers(ArrayList<CalendarSelectViewHelper.CalendarModel> mDayNumbers) {
        this.mDayNumbers = mDayNumbers;
    }

    protected int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }

    private void drawMonth(Canvas canvas) {
        //绘制月份
        float TEXT_SIZE_PIXELS = mMonthDrawPaint.getTextSize();
        // Subtracting half of (descent + ascent) moves the baseline so the text is centred
        // vertically; ascent is negative, so this usually pushes the baseline down.
        int y_pos = (int) (mHeight / 2 - (mMonthDrawPaint.descent() + mMonthDrawPaint.ascent()) / 2);
        //画月
        int x_pos = mWidth * 7 / 14;
        canvas.drawText(month, x_pos, y_pos, mMonthDrawPaint);
    }

    protected boolean isWeekend(int weekday) {
        // Weekday is the column index, where 0 and 6 are the first and last columns.
        return weekday == 0 || weekday == 6;
    }

    /**
     * xIndex is the cell's centre x; yText is the baseline for the today label and yNum the
     * baseline for the day number.
     */
    protected void drawSingleDay(CalendarSelectViewHelper.CalendarModel date, int weekday, Canvas canvas, int xIndex, int yText, int yNum, int status) {
        //把每个日期格子加上颜色
        int color = getPaintDateColor(date, weekday, status);
        boolean isShowIcon = isShowIcon(date);
        Rect textLabelRect = new Rect();
        // The today label replaces the day number only when the extra model asks for it; otherwise
        // today shows its number like any other day.
        if (date.isToday() && mCalendarModel != null && mCalendarModel.getShowToday()) {
            String todayStr = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_today);
            mDayTextPaint.setColor(color);

            // An icon of type 1 suppresses the today label, and no number is drawn in that case
            // either.
            if (!isShowIcon) { //显示图标时不绘制“今天”
                canvas.drawText(todayStr, xIndex, yText, mDayTextPaint);
            }

            mDayTextPaint.getTextBounds(todayStr, 0, todayStr.length(), textLabelRect);
        } else {
            mDayNumPaint.setColor(color);
            int dayOfMonth = date.getCalendar().get(Calendar.DAY_OF_MONTH);
            String DateStr = String.valueOf(dayOfMonth);
            canvas.drawText(DateStr, xIndex, yNum, mDayNumPaint);
            mDayNumPaint.getTextBounds(DateStr, 0, DateStr.length(), textLabelRect);
        }
    }

    protected int getPaintDateColor(CalendarSelectViewHelper.CalendarModel date, int weekDay, int status) {
        int color;
        // Disabled and chosen statuses take theme colours whatever the day is.
        if (status == STATUS_DISABLE) {
            color = mCalendarTheme.getDisableTextColor();
        } else if (status == STATUS_CHOOSE) {
            color = mCalendarTheme.getChooseTextColor();
        } else if (status == STATUS_NORMAL) {
            // A dateType of 2 always uses the primary colour; a weekend column uses it too unless
            // its dateType is 1, which forces WORK_DAY.
            if (date.getDateType() == 2 || (isWeekend(weekDay) && date.getDateType() != 1)) {
                color = mCalendarTheme.getPrimaryColor();
            } else {
                color = WORK_DAY;
            }
        } else {
            throw new IllegalStateException("status not support");
        }
        return color;
    }

    private void drawXLines(Canvas canvas) {
        //画横线分割线
        canvas.drawLine(0, 0, mWidth, 0, mLinePaint);
    }

    protected boolean isShowIcon(CalendarSelectViewHelper.CalendarModel date) {
        // Only an info icon type of 1 counts as showing an icon.
        boolean isShowOffShelf = 1 == date.getInfoIconType();

        return isShowOffShelf;
    }

    private void setUpPaints() {
        // Month
        mMonthDrawPaint.setAntiAlias(true);
        // All text sizes are dip values multiplied by size, so they scale with density.
        mMonthDrawPaint.setTextSize(size * TEXT_SIZE_15);
        mMonthDrawPaint.setStyle(Paint.Style.FILL);
        mMonthDrawPaint.setColor(getResources().getColor(R.color.implus_month_tv_color));
        mMonthDrawPaint.setTextAlign(Paint.Align.CENTER);
        // Calendar Day number
        mDayNumPaint.setAntiAlias(true);
        mDayNumPaint.setTextSize(size * TEXT_SIZE_17);
        mDayNumPaint.setStyle(Paint.Style.FILL);
        mDayNumPaint.setTextAlign(Paint.Align.CENTER);
        // Calendar day text
        mDayTextPaint.setAntiAlias(true);
        mDayTextPaint.setTextSize(size * TEXT_SIZE_14);
        mDayTextPaint.setStyle(Paint.Style.FILL);
        mDayTextPaint.setTextAlign(Paint.Align.CENTER);
        //分割线
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(lineSize);
        mLinePaint.setColor(getResources().getColor(R.color.implus_calendar_divider));
        mLinePaint.setAntiAlias(true);
        // Background
        mBgPaint.setColor(SELECTED_BACKGROUND_COLOR);
        // Price
        mPricePaint.setTextSize(size * TEXT_SIZE_10);
        mPricePaint.setAntiAlias(true);
        mPricePaint.setStyle(Paint.Style.FILL);
        mPricePaint.setTextAlign(Paint.Align.CENTER);
        // general text
        mPaint.setTextSize(size * TEXT_SIZE_10);
        mPaint.setTextAlign(Paint.Align.CENTER);
        //label text
        mLabelPaint.setTextSize(size * TEXT_SIZE_10);
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void animateDate(Calendar calendar) {
        if (calendar != null) {
            animateCalendar = calendar;
            // Alpha runs 0→255 over 350 ms and repeats 3 times in reverse, giving four passes (up,
            // down, up, down), about 1.4 s in total, ending at 0.
            ValueAnimator va = ValueAnimator.ofInt(0, 255);
            va.setDuration(350);
            va.setRepeatCount(3);
            va.setRepeatMode(ValueAnimator.REVERSE);
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The flag lets onDraw paint the highlight only while the animation runs.
                    drawAnimateBg = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both end and cancel restore a white cell and stop the highlight, so no stale
                    // colour stays behind.
                    cellBgColor = 0xFFFFFFFF;
                    drawAnimateBg = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cellBgColor = 0xFFFFFFFF;
                    drawAnimateBg = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // Puts the animated value into the alpha byte; for example, 128 gives
                    // 0x80199FDE.
                    cellBgColor = value << 24 | animateBgColor;
                    invalidate();
                }
            });
            va.start();
        }
    }

    /**
     * 绘制背景图时的动效
     *
     * @param calendar date
     * @param canvas   画布的显示图层
     */
    private void drawAnimateBg(Calendar calendar, Canvas canvas) {
        if (calendar != null) {
            int position = -1;
            // Matching uses Calendar.equals, so the calendar must agree with the cell's calendar
            // in its time fields as well as its date; if several cells match, the last one wins.
            for (CalendarSelectViewHelper.CalendarModel dateItem : mDayNumbers) {
                if (dateItem.getCalendar().equals(calendar)) {
                    position = mDayNumbers.indexOf(dateItem);
                }
            }
            if (position >= 0) {
                Rect rect = new Rect();
                Paint paint = new Paint();
                paint.setColor(cellBgColor);
                // The highlight spans the whole column, from the top of the row to mHeight.
                rect.left = itemWidth * position;
                rect.right = itemWidth * position + itemWidth;
                rect.bottom = mHeight;
                rect.top = 0;
                canvas.drawRect(rect, paint);
            }
        }
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }
}
