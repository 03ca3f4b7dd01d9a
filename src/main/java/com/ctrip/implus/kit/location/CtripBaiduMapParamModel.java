package com.ctrip.implus.kit.location;

/**
 * 百度地图显示参数: gestures, controls, POI labels, zoom and the centre the map opens at (0 means
 * not set).
 */
public class CtripBaiduMapParamModel {
    public boolean mNeedCompass = true;
    public boolean mNeedMapPoi = true;
    public boolean mNeedOverlookGestures = true;
    public boolean mNeedRotateGestures = true;
    public boolean mNeedScrollGestures = true;
    public boolean mNeedZoomGestures = true;
    public boolean mShowScale = true;
    public boolean mShowZoomControls = true;
    public float mZoom = 16;
    public double mTargetLatitude;
    public double mTargetLongitude;
}
