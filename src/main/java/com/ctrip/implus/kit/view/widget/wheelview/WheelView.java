/*
 * Draws up to seven items around selectedPosition, centered vertically, with the selected slot
 * framed by two lines and text fading with distance from the center. Touch moves change
 * scrollOffset, and moveByOffset turns each half row or more of drag into a change of
 * selectedPosition, wrapping when cyclic and stopping at the ends otherwise. On release the
 * leftover offset is dropped, so the wheel snaps onto the selected item without animation.
 * Selection is only a position into data; no listener is told of changes.
 */
package com.ctrip.implus.kit.view.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows the items around the selected one, the selected one in the middle
 * between two lines. Dragging scrolls the items and the wheel settles on the nearest one. When
 * cyclic, the list wraps around.
 */
public class WheelView extends View {

    /**
     * Row count used to size the height; onDraw paints one more row on each side so items
     * scrolling in are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<Object> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean cyclic = true;
    private int selectedPosition;
    /**
     * Pixel shift of all items from their rest positions, kept within half a row by moveByOffset
     * during a drag.
     */
    private float scrollOffset;
    private float lastY;
    private final float textSize;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 17sp converted to pixels; row height follows from it.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    public void setData(List<?> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // A new list resets the selection to the first item.
        selectedPosition = 0;
        scrollOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            return;
        }
        // Clamped into the data range: with 10 items, -3 becomes 0 and 12 becomes 9.
        selectedPosition = Math.max(0, Math.min(data.size() - 1, position));
        scrollOffset = 0;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public Object getSelectedItemData() {
        return data.isEmpty() ? null : data.get(selectedPosition);
    }

    private float itemHeight() {
        // Row height is 2.2 text sizes: 34 px text gives 74.8 px rows and a 374 px tall wheel
        // before padding.
        return textSize * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows plus padding, resolved against the parent's height constraint.
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        // half is 3, so i runs from -3 to 3, covering 7 items.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selectedPosition + i;
            if (cyclic) {
                // Floor modulo for wrapping: with 10 items, index -2 becomes ((-2 % 10) + 10) % 10
                // = 8.
                index = ((index % data.size()) + data.size()) % data.size();
            } else if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * h + scrollOffset;
            // distance is 0 at the center and 1 three rows away; alpha is 255 times (1 - distance)
            // but never below 0.2 of full, so one row away it is 170.
            float distance = Math.abs(y - centerY) / (h * half);
            // The middle item turns grey once the drag moves it half a row off center.
            textPaint.setColor(i == 0 && Math.abs(scrollOffset) < h / 2 ? 0xff333333 : 0xff999999);
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance)));
            // Subtracting half of descent plus ascent centers the text vertically on y.
            canvas.drawText(String.valueOf(data.get(index)), centerX, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Asks the parent not to take over the gesture, so an enclosing scroller doesn't
                // claim the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down, which brings earlier items to the center.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                moveByOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel drops the leftover offset, so the wheel jumps onto the
                // selected item with no fling.
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Turns whole item heights of drag into position steps; dragging down shows earlier items.
     */
    private void moveByOffset() {
        float h = itemHeight();
        // Steps while more than half a row is off center: with a 75 px row, an offset of 120 steps
        // twice toward earlier items, the offset going 120, 45, -30.
        while (Math.abs(scrollOffset) > h / 2) {
            int step = scrollOffset > 0 ? -1 : 1;
            int next = selectedPosition + step;
            if (cyclic) {
                next = ((next % data.size()) + data.size()) % data.size();
            } else if (next < 0 || next >= data.size()) {
                scrollOffset = 0;
                return;
            }
            selectedPosition = next;
            scrollOffset += step * h;
        }
    }
}
