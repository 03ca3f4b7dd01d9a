// Stand-in for the Baidu map SDK, which is not served: the map's state behind a MapView: camera, overlays,
// info window and listeners. Every camera change, programmatic or by gesture, is reported to the
// status listener (start, change, finish).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private InfoWindow infoWindow;
    private boolean showMapPoi = true;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(mapStatus);
        }
        mapStatus = update.apply(mapStatus, mapView.getWidth(), mapView.getHeight());
        mapView.onStatusChanged();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(mapStatus);
            statusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    /**
     * This map does not animate: the change is applied at once.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The duration is ignored in this stub, which applies the change at once; the Baidu SDK
     * animates the camera over that many milliseconds.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    /**
     * Moves the camera during a gesture; the finish event comes with gestureFinished.
     */
    void moveBy(float dx, float dy, float zoomDelta, boolean first) {
        if (first && statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(mapStatus);
        }
        float zoom = mapStatus.zoom + zoomDelta;
        double x = Projection.worldX(mapStatus.target.longitude, mapStatus.zoom) + dx;
        double y = Projection.worldY(mapStatus.target.latitude, mapStatus.zoom) + dy;
        LatLng target = Projection.fromWorld(x, y, mapStatus.zoom);
        mapStatus = new MapStatus(target, zoom);
        mapView.onStatusChanged();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(mapStatus);
        }
    }

    void gestureFinished() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        overlayChanged();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        mapView.invalidate();
    }

    void bringToTop(Overlay overlay) {
        int max = 0;
        for (Overlay o : overlays) {
            max = Math.max(max, o.zIndex);
        }
        overlay.zIndex = max + 1;
        overlayChanged();
    }

    void overlayChanged() {
        Collections.sort(overlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay o1, Overlay o2) {
                return o1.zIndex - o2.zIndex;
            }
        });
        mapView.invalidate();
    }

    List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        mapView.invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.showInfoView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeInfoView(infoWindow.view);
            infoWindow = null;
        }
    }

    InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void showMapPoi(boolean show) {
        showMapPoi = show;
        mapView.invalidate();
    }

    boolean isShowMapPoi() {
        return showMapPoi;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        mapView.notifyLoadedIfReady();
    }

    OnMapLoadedCallback getMapLoadedCallback() {
        return mapLoadedCallback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

}
