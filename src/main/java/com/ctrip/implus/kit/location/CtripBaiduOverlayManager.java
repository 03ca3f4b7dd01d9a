/*
 * Base for subclasses that supply a batch of overlay options, which this class then places on,
 * replaces on, removes from and frames within one BaiduMap. addToMap clears the previous batch
 * with removeFromMap and asks getOverlayOptions for a fresh list. It then records each created
 * Overlay in mOverlayList, which the zoom methods read to fit the view around the markers. Each of
 * these map operations returns early when no map was given. Being abstract, the class leaves
 * onMarkerClick and onPolylineClick of its two listener interfaces to subclasses.
 */
package com.ctrip.implus.kit.location;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理地图覆盖物。
 * 继承该类并提供覆盖物数据源，然后调用addToMap向地图添加覆盖物。
 */
public abstract class CtripBaiduOverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    BaiduMap mBaiduMap = null;
    /**
     * Stored here for subclasses to use.
     */
    protected BaiduMap.OnPolylineClickListener mPolineClick;
    protected boolean isFromCRN;

    /**
     * Options of the current batch; addToMap fills it and removeFromMap empties it together with
     * mOverlayList.
     */
    private List<OverlayOptions> mOverlayOptionList = null;
    List<Overlay> mOverlayList = null;

    public CtripBaiduOverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
        if (mOverlayOptionList == null) {
            mOverlayOptionList = new ArrayList<OverlayOptions>();
        }
        if (mOverlayList == null) {
            mOverlayList = new ArrayList<Overlay>();
        }
    }

    /**
     * 生成覆盖物列表，子类实现
     *
     * @return 覆盖物列表
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * 获取覆盖物的每个点，子类实现
     * @return 覆盖物的点列表，默认为null
     */
    public List<LatLng> getOverlayStepsLatLng() {
        return null;
    }

    public void setPolineClick(BaiduMap.OnPolylineClickListener click) {
        mPolineClick = click;
    }

    public void setFromCRN(boolean isFromCRN) {
        this.isFromCRN = isFromCRN;
    }

    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        removeFromMap();
        // removeFromMap runs first, so a repeated call replaces the previous batch instead of
        // stacking a second copy on the map. A null list from the subclass leaves the map with no
        // overlays from this manager.
        List<OverlayOptions> overlayOptions = getOverlayOptions();
        if (overlayOptions != null) {
            mOverlayOptionList.addAll(overlayOptions);
        }

        for (OverlayOptions overlayOptions2 : mOverlayOptionList) {
            mOverlayList.add(mBaiduMap.addOverlay(overlayOptions2));
        }
    }

    public final void removeFromMap() {
        if (mBaiduMap == null) {
            return;
        }
        try {
            // If any remove throws, the rest of the loop is skipped, but both lists are still
            // cleared below.
            for (Overlay marker : mOverlayList) {
                marker.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mOverlayOptionList.clear();
        mOverlayList.clear();
    }

    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        try {
            // Only Marker overlays contribute to the bounds; polylines and other shapes are
            // ignored. With no markers the map is left as it is. Any error is printed and
            // swallowed.
            if (mOverlayList.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean isEmptyData = true;
                for (Overlay overlay : mOverlayList) {
                    // 只获取marker的latlng用于zoomToSpan
                    if (overlay instanceof Marker) {
                        isEmptyData = false;
                        builder.include(((Marker) overlay).getPosition());
                    }
                }
                if(!isEmptyData){
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * CRN方法。
     */
    public void zoomToSpanForCRN() {
        if (mBaiduMap == null) {
            return;
        }
        // Frames the points supplied by the subclass instead of the placed markers; a null or
        // empty list changes nothing.
        List<LatLng> latLngList = getOverlayStepsLatLng();
        if (latLngList == null) {
            return;
        }

        try {

            if (latLngList.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : latLngList) {
                    builder.include(latLng);
                }
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void zoomToSpan(int durtion) {
        if (mBaiduMap == null) {
            return;
        }
        // A zero or negative duration falls back to the immediate zoomToSpan. Otherwise the same
        // marker bounds are animated over durtion, without the exception guard that zoomToSpan
        // uses.
        if (durtion <= 0) {
            zoomToSpan();
            return;
        }

        if (mOverlayList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean isEmptyData = true;
            for (Overlay overlay : mOverlayList) {
                // 只获取marker的latlng用于zoomToSpan
                if (overlay instanceof Marker) {
                    isEmptyData = false;
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            if (!isEmptyData) {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()), durtion);
            }
        }
    }
}
