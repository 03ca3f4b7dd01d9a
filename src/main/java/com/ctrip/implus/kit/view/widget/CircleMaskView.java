/*
 * Paints an opaque mask over the whole view except a centered circle, then strokes a white ring
 * along the circle's edge. Each onDraw recomputes the center and radius from the current size,
 * stores them for the getters, and then calls the single registered DrawCompleteListener. For a
 * 300x200 view the center is (150,100) and the radius is 100, half the shorter side.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class CircleMaskView extends View {
    /**
     * Left at Paint defaults, so the mask is drawn in opaque black.
     */
    private Paint paint = new Paint();
    private Paint borderPaint = new Paint();
    private float radius;
    private float circleCenterPX;
    private float circleCenterPY;

    /**
     * Stroke width of the white ring, in pixels.
     */
    float clipBorderWidth = 2;
    private CircleMaskView.DrawCompleteListener listener;

    public CircleMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // used to restrict canvas drawing range
        canvas.clipRect(0, 0, width, height);

        // get min side between width and height
        int minSide;
        if (width < height) {
            minSide = width;
        } else {
            minSide = height;
        }

        // clip path with shape
        Path path = new Path();
        // add circle in center of view
        circleCenterPX = width / 2f;
        circleCenterPY = height / 2f;

        radius = minSide / 2f;

        // add circle shape
        path.addCircle(circleCenterPX, circleCenterPY, radius, Path.Direction.CCW);

        // clip with xor option
        canvas.clipPath(path, Region.Op.XOR);

        // draw mask background
        canvas.drawRect(0, 0, width, height, paint);

        canvas.save();
        canvas.restore();

        // draw border
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(clipBorderWidth);

        // The XOR clip is still active here, so only the part of the stroke that lies outside the
        // circle is painted.
        canvas.drawCircle(circleCenterPX, circleCenterPY, radius, borderPaint);

        if (listener != null) {
            listener.onDrawComplete();
        }
    }

    /**
     * Returns 0 until the first onDraw has run, and the same holds for both center getters.
     */
    public float getRadius() {
        return radius;
    }

    public float getCircleCenterPX() {
        return circleCenterPX;
    }

    public float getCircleCenterPY() {
        return circleCenterPY;
    }

    public interface DrawCompleteListener {
        void onDrawComplete();
    }

    public void addDrawCompleteListener(CircleMaskView.DrawCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the stored listener whatever argument is passed.
     */
    public void removeDrawCompleteListener(CircleMaskView.DrawCompleteListener listener) {
        this.listener = null;
    }
}
