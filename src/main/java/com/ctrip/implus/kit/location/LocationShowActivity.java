/*
 * Shows one received location on a Baidu map, with a marker and, when there is a real address, an
 * info window. initObjects reads the coordinates, address and country from the launching Intent
 * and sets the map options. initView inflates the Baidu map stub and wires the back button.
 * onMapLoaded then centers the map on the stored point and places the overlays. The fields written
 * in initObjects are the ones read later by initView and onMapLoaded.
 */
package com.ctrip.implus.kit.location;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapFragment;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;

public class LocationShowActivity extends CtripBaiduMapBaseActivity implements View.OnClickListener {

    /**
     * Starts as Baidu, and no branch assigns any other value, so the Baidu setup in initObjects
     * and initView always runs.
     */
    private MapType currentMap = MapType.Baidu;
    private ImageView back;
    private double longitude;
    private double latitude;
    private String address;
    private CtripLatLng currentCenter;

    public static final String LONGITUDE = "Longitude";
    public static final String LATITUDE = "Latitude";
    public static final String ADDRESS = "Address";
    public static final String COUNTRY = "Country";

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id =view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void initObjects() {
        PageCode = "IM_ViewLocation";

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0.0, so an Intent without coordinates centers the map on
            // latitude 0, longitude 0.
            longitude = intent.getDoubleExtra(LONGITUDE, 0.d);
            latitude = intent.getDoubleExtra(LATITUDE, 0.d);
            address = intent.getStringExtra(ADDRESS);
            String country = intent.getStringExtra(COUNTRY);
            // equals is called on the localized China label, so a null country falls to the else
            // branch. The point is tagged COMMON for China and GPS otherwise, and the same numbers
            // are kept in both cases.
            if (SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_china).equals(country)) {
                currentMap = MapType.Baidu;
                currentCenter = new CtripLatLng(latitude, longitude, CtripLatLng.CTLatLngType.COMMON);
            } else {
                currentCenter = new CtripLatLng(latitude, longitude, CtripLatLng.CTLatLngType.GPS);
            }
        }


        if(currentMap == MapType.Baidu) {
            mMapProperties = new CtripBaiduMapParamModel();
            mMapProperties.mNeedCompass = false;
            mMapProperties.mNeedMapPoi = true;
            mMapProperties.mNeedOverlookGestures = false;
            mMapProperties.mNeedRotateGestures = false;
            mMapProperties.mNeedScrollGestures = true;
            mMapProperties.mNeedZoomGestures = true;
            mMapProperties.mShowScale = false;
            mMapProperties.mShowZoomControls = false;
            mMapProperties.mZoom = 16.f;
        }
    }


    @Override
    public void initView() {
        setContentView(R.layout.implus_activity_location_browser);

        if (currentMap == MapType.Baidu) {
            ViewStub stub = (ViewStub) findViewById(R.id.map_stub_baidu);
            if (stub != null) {
                stub.inflate();
                // Relies on the inflated stub containing the map_baidu MapFragment, whose map view
                // becomes mMapView.
                mMapView = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_baidu)).getMapView();
            }
        }

        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_location));
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();

        setAllProperties();
        setMapCenter(currentCenter, false);

        addDefaultLocateMarker(currentCenter, null);
        // The address is shown only when it is non-empty and is not the localized location label
        // wrapped in square brackets.
        if (!TextUtils.isEmpty(address) && !address.equals("[" + SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_location) + "]")) {//地址不为空, 并且不是默认的位置文本
            View infoView = LayoutInflater.from(this).inflate(R.layout.implus_recycle_item_map_info, null);
            ((TextView) infoView.findViewById(R.id.info_detail)).setText(address);
            // The info window is anchored at the same center as the marker.
            addInfoWindow(infoView, currentCenter, -35, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
