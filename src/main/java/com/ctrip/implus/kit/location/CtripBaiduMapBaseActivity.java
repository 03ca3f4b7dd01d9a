package com.ctrip.implus.kit.location;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ctrip.implus.kit.R;

/**
 * Base of the map screens. onCreate initialises the map SDK and runs initObjects and initView,
 * where the subclass sets mMapProperties, the content view and mMapView; setUpMapView then takes
 * the map from mMapView, opens it at the properties' centre and zoom and forwards the map's load
 * and camera-stop events to onMapLoaded and onMapStatusChangeFinish. A subclass that gets its map
 * view later calls setUpMapView itself.
 */
public abstract class CtripBaiduMapBaseActivity extends AppCompatActivity {

    protected String PageCode;
    protected CtripBaiduMapParamModel mMapProperties;
    protected MapView mMapView;
    protected BaiduMap mBaiduMap;

    /**
     * Sets up state and properties; may already set the content view.
     */
    public abstract void initObjects();

    public abstract void initView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtripBaiduMapUtil.initBaiduSDK(getApplicationContext());
        initObjects();
        initView();
        setUpMapView();
    }

    /**
     * First call with a map view: binds the map and opens it at the properties' centre. Later
     * calls move the camera to that centre.
     */
    public void setUpMapView() {
        if (mMapView == null) {
            return;
        }
        if (mBaiduMap == null) {
            mBaiduMap = mMapView.getMap();
            moveToPropertiesTarget();
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    CtripBaiduMapBaseActivity.this.onMapLoaded();
                }
            });
            mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus status) {
                }

                @Override
                public void onMapStatusChange(MapStatus status) {
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus status) {
                    CtripBaiduMapBaseActivity.this.onMapStatusChangeFinish();
                }
            });
        } else {
            moveToPropertiesTarget();
        }
    }

    private void moveToPropertiesTarget() {
        if (mMapProperties == null) {
            return;
        }
        if (mMapProperties.mTargetLatitude != 0 || mMapProperties.mTargetLongitude != 0) {
            LatLng target = CtripBaiduMapUtil.convertCtripLatLngToBaidu(new CtripLatLng(mMapProperties.mTargetLatitude, mMapProperties.mTargetLongitude));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(target, mMapProperties.mZoom));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mMapProperties.mZoom));
        }
    }

    /**
     * Called once the map has been laid out.
     */
    public void onMapLoaded() {
    }

    /**
     * Called whenever the camera stops, after a gesture or a programmatic move.
     */
    public void onMapStatusChangeFinish() {
    }

    /**
     * Applies the gesture, control and POI switches of mMapProperties to the map.
     */
    protected void setAllProperties() {
        if (mBaiduMap == null || mMapProperties == null) {
            return;
        }
        mBaiduMap.getUiSettings().setCompassEnabled(mMapProperties.mNeedCompass);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(mMapProperties.mNeedOverlookGestures);
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(mMapProperties.mNeedRotateGestures);
        mBaiduMap.getUiSettings().setScrollGesturesEnabled(mMapProperties.mNeedScrollGestures);
        mBaiduMap.getUiSettings().setZoomGesturesEnabled(mMapProperties.mNeedZoomGestures);
        mBaiduMap.showMapPoi(mMapProperties.mNeedMapPoi);
        if (mMapView != null) {
            mMapView.showScaleControl(mMapProperties.mShowScale);
            mMapView.showZoomControls(mMapProperties.mShowZoomControls);
        }
    }

    protected void setMapCenter(CtripLatLng center) {
        setMapCenter(center, true);
    }

    protected void setMapCenter(CtripLatLng center, boolean animate) {
        if (mBaiduMap == null || center == null) {
            return;
        }
        LatLng target = CtripBaiduMapUtil.convertCtripLatLngToBaidu(center);
        if (animate) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(target));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(target));
        }
    }

    /**
     * Pin at point, its tip on the point.
     */
    protected CtripMarker addDefaultLocateMarker(CtripLatLng point, Bundle extraData) {
        return CtripBaiduMapUtil.addNormalMarkerByAnchor(mBaiduMap, point, R.mipmap.implus_chat_media_location, 0.5f, 1.0f, extraData);
    }

    /**
     * Shows view above point, yOffset pixels from it (negative is up); clickListener, if given,
     * handles taps on it.
     */
    protected void addInfoWindow(View view, CtripLatLng point, int yOffset, View.OnClickListener clickListener) {
        if (mBaiduMap == null || view == null || point == null) {
            return;
        }
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        mBaiduMap.showInfoWindow(new InfoWindow(view, CtripBaiduMapUtil.convertCtripLatLngToBaidu(point), yOffset));
    }
}
