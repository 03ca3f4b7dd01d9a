/*
 * Draws a round button: a filled circle with a white, almost closed ring and an arrowhead, sized
 * from the view's bounds on each draw. A press changes the fill color, and drawableStateChanged
 * asks for a redraw so the change shows at once.
 */
package com.nornetec.android.srm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The floating reload button of the debug tools: a circle holding a circular arrow.
 */
public class FreshView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private final Path mArrow = new Path();

    public FreshView(Context context) {
        this(context, null);
    }

    public FreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side keeps the circle inside the view. For example, a 100x60 view gives
        // center (50,30), radius 30, ring radius 15 and stroke 3.6.
        float radius = Math.min(cx, cy);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isPressed() ? 0xFF1565C0 : 0xFF1E88E5);
        canvas.drawCircle(cx, cy, radius, mPaint);

        float r = radius * 0.5f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius * 0.12f);
        mPaint.setColor(Color.WHITE);
        mArc.set(cx - r, cy - r, cx + r, cy + r);
        // Angles run clockwise from three o'clock, so the ring spans -60° to 240° and leaves a 60°
        // gap at the top.
        canvas.drawArc(mArc, -60, 300, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        float ax = cx + r * 0.5f;
        // (ax, ay) is the ring's start point at -60°, since cos 60° is 0.5 and sin 60° is about
        // 0.866.
        float ay = cy - r * 0.866f;
        mArrow.reset();
        mArrow.moveTo(ax + r * 0.35f, ay);
        mArrow.lineTo(ax - r * 0.25f, ay - r * 0.35f);
        mArrow.lineTo(ax - r * 0.25f, ay + r * 0.35f);
        mArrow.close();
        canvas.drawPath(mArrow, mPaint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
