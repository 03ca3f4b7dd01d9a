/*
 * Draws the row of seven weekday labels above the calendar grid. Each label is centred in one of
 * seven equal columns; indexes 0 and 6 use the theme's primary colour, or a fixed blue when no
 * theme is set, and the other indexes use dark grey. The paints are configured once in the
 * constructor, and onDraw redraws the labels from the current size.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WeekTitleView extends View {

    protected int mWidth;
    protected int mHeight;
    /**
     * Fixed default; the drawing code reads the real width from getWidth instead.
     */
    protected int mScreenWidth = 1080;
    private final int TEXT_SIZE_12 = 12;
    private Paint mWeekDrawPaint = new Paint(); //week paint
    private Paint linePaint = new Paint();//分割线
    protected float lineSize = 1; //分割线像素
    private final int WORK_DAY = 0xff333333;
    private final int REST_DAY = 0xff0086F6;
    private CalendarTheme mTheme;

    /**
     * Index order matters: drawWeek colours indexes 0 and 6 as rest days.
     */
    private String weeks[] = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    private float size;

    private WeekTitleView(Context context) {
        this(context, null);
    }

    public WeekTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixels per dip, so that sizes scale with screen density.
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
                getContext().getResources().getDisplayMetrics());
        setUpPaints();
    }

    public void setTheme(CalendarTheme calendarTheme) {
        mTheme = calendarTheme;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWeek(canvas);
    }

    private void drawWeek(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();
        float TEXT_SIZE_PIXELS = mWeekDrawPaint.getTextSize();
        // Places the baseline at half of the height plus the text size, which roughly centres the
        // glyphs vertically.
        int y_pos = (int) ((mHeight + TEXT_SIZE_PIXELS) / 2);
        int change = 7 * 2;
        for (int i = 0; i < 7; i++) {
            // Centre of column i is (2i+1)/14 of the width; for example, a width of 1050 gives 75
            // for i=0 and 975 for i=6.
            int x_pos = (2 * i + 1) * mWidth / change;
            int color;
            if(i == 0 || i == 6) {
                // A theme, if one is set, overrides only the weekend colour; weekdays stay
                // WORK_DAY.
                if (mTheme != null) {
                    color = mTheme.getPrimaryColor();
                } else {
                    color = REST_DAY;
                }
            } else {
                color = WORK_DAY;
            }
            mWeekDrawPaint.setColor(color);
            canvas.drawText(weeks[i], x_pos, y_pos, mWeekDrawPaint);
        }
    }

    private void drawXLines(Canvas canvas) {
        //画横线分割线
        canvas.drawLine(0, mHeight - lineSize, mWidth, mHeight - lineSize, linePaint);
    }

    private void setUpPaints() {
        mWeekDrawPaint.setFakeBoldText(false);
        mWeekDrawPaint.setAntiAlias(true);
        // 12 dip converted to pixels; centre alignment makes x_pos the middle of each label.
        mWeekDrawPaint.setTextSize(size*TEXT_SIZE_12);
        mWeekDrawPaint.setStyle(Paint.Style.FILL);
        mWeekDrawPaint.setTextAlign(Paint.Align.CENTER);

        //week 框分割线
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineSize);
        linePaint.setColor(Color.parseColor("#111111"));
        linePaint.setAntiAlias(true);
    }
}
