/*
 * Paints a translucent black layer over the image while the view is pressed, and redraws on each
 * state change so the layer appears and disappears.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image bubble that darkens itself while pressed, so a tap on an image shows feedback.
 */
public class OverlayImageView extends ImageView {

    /**
     * ARGB black at alpha 0x33, about 20% opacity.
     */
    private static final int PRESSED_OVERLAY = 0x33000000;

    public OverlayImageView(Context context) {
        super(context);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) {
            canvas.drawColor(PRESSED_OVERLAY);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw, so onDraw adds or drops the overlay at once.
        invalidate();
    }
}
