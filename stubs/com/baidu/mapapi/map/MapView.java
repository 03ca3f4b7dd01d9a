// Stand-in for the Baidu map SDK, which is not served: a plain map view. It draws a light background with a
// grid of 256-pixel tiles, the marker icons at their points and the info window; it pans with
// one finger and zooms with two (when the UiSettings allow), and reports the map as loaded once
// it has a size.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap baiduMap;
    private final Paint gridPaint = new Paint();
    private final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private View infoView;
    private LinearLayout zoomControls;
    private boolean loaded;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xfff2efe9);
        gridPaint.setColor(0xffdedad2);
        gridPaint.setStrokeWidth(1);
        baiduMap = new BaiduMap(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!baiduMap.getUiSettings().isZoomGesturesEnabled()) {
                    return false;
                }
                float delta = (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                baiduMap.moveBy(0, 0, delta, !dragging);
                dragging = true;
                return true;
            }
        });
    }

    public final BaiduMap getMap() {
        return baiduMap;
    }

    public void onResume() {
        invalidate();
    }

    /**
     * Does nothing in this stub; in the Baidu SDK this pauses the map's rendering while the host
     * is paused.
     */
    public void onPause() {
    }

    /**
     * Only clears the overlays and the info window in this stub; in the Baidu SDK this releases
     * the map's resources.
     */
    public void onDestroy() {
        baiduMap.clear();
    }

    /**
     * Ignored in this stub, which draws no scale bar; in the Baidu SDK this shows or hides the
     * map's scale control.
     */
    public void showScaleControl(boolean show) {
    }

    /**
     * Plus and minus buttons at the bottom right that change the zoom by one level.
     */
    public void showZoomControls(boolean show) {
        if (show && zoomControls == null) {
            zoomControls = new LinearLayout(getContext());
            zoomControls.setOrientation(LinearLayout.VERTICAL);
            zoomControls.addView(zoomButton("+", 1));
            zoomControls.addView(zoomButton("-", -1));
            addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        } else if (!show && zoomControls != null) {
            removeView(zoomControls);
            zoomControls = null;
        }
    }

    private TextView zoomButton(String text, final int delta) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(0xffffffff);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom + delta));
            }
        });
        return button;
    }

    void onStatusChanged() {
        positionInfoView();
        invalidate();
    }

    void showInfoView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        infoView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        positionInfoView();
    }

    void removeInfoView(View view) {
        removeView(view);
        if (infoView == view) {
            infoView = null;
        }
    }

    private float[] toScreen(LatLng point) {
        MapStatus status = baiduMap.getMapStatus();
        double cx = Projection.worldX(status.target.longitude, status.zoom);
        double cy = Projection.worldY(status.target.latitude, status.zoom);
        float x = (float) (Projection.worldX(point.longitude, status.zoom) - cx + getWidth() / 2.0);
        float y = (float) (Projection.worldY(point.latitude, status.zoom) - cy + getHeight() / 2.0);
        return new float[]{x, y};
    }

    private void positionInfoView() {
        InfoWindow window = baiduMap.getInfoWindow();
        if (infoView == null || window == null) {
            return;
        }
        float[] p = toScreen(window.position);
        infoView.setX(p[0] - infoView.getWidth() / 2f);
        infoView.setY(p[1] - infoView.getHeight() + window.yOffset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionInfoView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyLoadedIfReady();
    }

    void notifyLoadedIfReady() {
        if (!loaded && getWidth() > 0 && getHeight() > 0 && baiduMap.getMapLoadedCallback() != null) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    baiduMap.getMapLoadedCallback().onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = baiduMap.getMapStatus();
        double cx = Projection.worldX(status.target.longitude, status.zoom) - getWidth() / 2.0;
        double cy = Projection.worldY(status.target.latitude, status.zoom) - getHeight() / 2.0;
        for (double x = -(cx % 256); x < getWidth(); x += 256) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), gridPaint);
        }
        for (double y = -(cy % 256); y < getHeight(); y += 256) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, gridPaint);
        }
        for (Overlay overlay : baiduMap.getOverlays()) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Bitmap bitmap = marker.icon == null ? null : marker.icon.getBitmap();
                if (bitmap == null || marker.position == null) {
                    continue;
                }
                float[] p = toScreen(marker.position);
                canvas.drawBitmap(bitmap, p[0] - bitmap.getWidth() * marker.anchorX, p[1] - bitmap.getHeight() * marker.anchorY, iconPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && baiduMap.getUiSettings().isScrollGesturesEnabled()) {
                    float dx = lastX - event.getX();
                    float dy = lastY - event.getY();
                    if (dx != 0 || dy != 0) {
                        baiduMap.moveBy(dx, dy, 0, !dragging);
                        dragging = true;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    baiduMap.gestureFinished();
                }
                return true;
            default:
                return true;
        }
    }
}
