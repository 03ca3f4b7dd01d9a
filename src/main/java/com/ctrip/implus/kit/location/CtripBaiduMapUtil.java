/*
 * Static helpers around the Baidu map SDK. They convert CtripLatLng points of type COMMON or GPS
 * into the SDK's coordinate system, convert SDK points back with a closed-form formula, and parse
 * points from strings. They also derive degree spans from distances in metres and add markers to a
 * map. The map-facing helpers first pass each point through convertCtripLatLngToBaidu, so callers
 * can hand in points of any CTLatLngType. Results come back wrapped as CtripLatLng or CtripMarker,
 * and null inputs yield null or no action.
 */
package com.ctrip.implus.kit.location;

import android.common.lib.logcat.L;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图工具类
 */
public class CtripBaiduMapUtil {
    // 地球中心半径
    private static final double EARTH_R = 6378137;
    /**
     * Angular scale used inside the correction terms of convertBaiduToAmap.
     */
    static final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * 按坐标类型转为百度坐标，lat为纬度，lon为经度
     */
    public static LatLng convertCtripLatLngToBaidu(CtripLatLng ctripLatLng) {
        // Null in, null out; the marker helpers rely on this when they check baiduPoint for null.
        if (ctripLatLng == null) {
            return null;
        }
        // Dispatches on the declared type: COMMON and GPS go through the SDK converter with the
        // matching source type. BAIDU, the only remaining value, is copied unchanged below.
        if (ctripLatLng.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON) {
            return convertAmapToBaidu(ctripLatLng);
        } else if (ctripLatLng.mCTLatLngType == CtripLatLng.CTLatLngType.GPS) {
            return convertGPSToBaidu(ctripLatLng);
        }
        return new LatLng(ctripLatLng.latitude, ctripLatLng.longitude);
    }

    /**
     * 高德转百度，lat为纬度，lon为经度
     */
    public static LatLng convertAmapToBaidu(CtripLatLng amapL) {
        if (amapL == null) {
            return null;
        }
        // A point already typed BAIDU is copied as is; any other type, GPS included, is converted
        // as COMMON.
        if (amapL.mCTLatLngType == CtripLatLng.CTLatLngType.BAIDU) {
            return new LatLng(amapL.latitude, amapL.longitude);
        }
        LatLng sourceLatLng = new LatLng(amapL.latitude, amapL.longitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * GPS转百度，lat为纬度，lon为经度
     */
    public static LatLng convertGPSToBaidu(CtripLatLng amapL) {
        if (amapL == null) {
            return null;
        }
        // This check reads the isBaiduLatLng flag, not mCTLatLngType; the two agree only while
        // neither public field is changed after construction.
        if (amapL.isBaiduLatLng) {
            return new LatLng(amapL.latitude, amapL.longitude);
        }
        LatLng sourceLatLng = new LatLng(amapL.latitude, amapL.longitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * 高德转百度，返回string数组，数组第一个值为纬度，第二个为经度
     */
    public static String[] convertAmapStrLatLngToBaiduArray(final String latitude, final String longtitude) {
        CtripLatLng ctripLatLng = convertAmapStrLatLngToBaidu(latitude, longtitude);

        // Index 0 holds the latitude and index 1 the longitude, both as String.valueOf text, for
        // example "31.2".
        return new String[]{String.valueOf(ctripLatLng.latitude), String.valueOf(ctripLatLng.longitude)};
    }

    /**
     * 高德转百度，传纬度、经度字符串
     */
    public static CtripLatLng convertAmapStrLatLngToBaidu(final String latitude, final String longtitude) {
        return convertAmapDoubleLatLngToBaidu(StringUtils.toDouble(latitude), StringUtils.toDouble(longtitude));
    }

    /**
     * 高德转百度，传纬度、经度
     */
    public static CtripLatLng convertAmapDoubleLatLngToBaidu(final Double latitude, final Double longtitude) {
        // A null Double throws NullPointerException here when it is unboxed for LatLng.
        LatLng sourceLatLng = new LatLng(latitude, longtitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(sourceLatLng);
        LatLng latLng = converter.convert();
        // The deprecated boolean constructor marks the result as BAIDU, so passing it through
        // convertCtripLatLngToBaidu again leaves it unchanged.
        return new CtripLatLng(latLng.latitude, latLng.longitude, true);
    }

    /**
     * 百度转高德
     */
    public static CtripLatLng convertBaiduToAmap(LatLng baiduL) {
        // Subtracts a fixed offset on each axis and moves to polar form. It then applies a small
        // sine correction to the radius and a cosine correction to the angle, and converts back to
        // Cartesian.
        double x = baiduL.longitude - 0.0065, y = baiduL.latitude - 0.0060;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double amap_lon = z * Math.cos(theta);
        double amap_lat = z * Math.sin(theta);
        // The two-argument constructor types the result as COMMON.
        return new CtripLatLng(amap_lat, amap_lon);
    }

    /**
     * 两个坐标点之间的距离，返回单位是米
     */
    public static double getDistance(CtripLatLng L1, CtripLatLng L2) {
        // Both points are first brought into the SDK's system, so points of different CTLatLngType
        // can be measured against each other; the SDK gives the result in metres.
        return DistanceUtil.getDistance(convertCtripLatLngToBaidu(L1), convertCtripLatLngToBaidu(L2));
    }

    public static CtripLatLng convertStringToLatLng(String latitude, String longitude) {
        CtripLatLng latLng = null;
        try {
            // If either string fails to parse, the exception is caught below and null is returned;
            // a parsed result is typed COMMON.
            double lat = Double.valueOf(latitude);
            double lng = Double.valueOf(longitude);
            latLng = new CtripLatLng(lat, lng);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return latLng;
    }

    public static CtripLatLng convertStringToLatLng(String position) {
        CtripLatLng latLng = null;
        if (!TextUtils.isEmpty(position)) {
            // split takes a regex, so the pipe is escaped. "31.2|121.4" yields lat 31.2 and lng
            // 121.4. "31.2", "31.2|" (the trailing empty part is dropped) and "1|2|3" fail the
            // length check and return null.
            String[] positions = position.split("\\|");
            if (positions.length == 2) {
                try {
                    double lat = Double.valueOf(positions[0]);
                    double lng = Double.valueOf(positions[1]);
                    latLng = new CtripLatLng(lat, lng);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return latLng;
    }

    public static void refreshMap(BaiduMap baiduMap) {
        if (baiduMap != null) {
            // Scrolls by 1 on each axis, a tiny change that still issues a new map status.
            baiduMap.setMapStatus(MapStatusUpdateFactory.scrollBy(1, 1));
        }
    }

    /**
     * 根据距离和经度，计算纬度
     *
     * @param longitude 经度
     * @param distance  距离（米）
     */
    public static double calcLatitudeAtLongituide(double longitude, double distance) {
        // Converts metres to degrees along a meridian as 180·d/(π·R). For d = 1000 this gives
        // 180000/(π·6378137) ≈ 0.00898 degrees. The longitude argument does not enter the result.
        return (180 * distance / (Math.PI * EARTH_R));
    }

    /**
     * 根据距离和纬度，计算经度
     *
     * @param latitude 纬度
     * @param distance 距离（米）
     */
    public static double calcLongitudeAtLatitude(double latitude, double distance) {
        // sin(90° − |lat|) equals cos(lat), so the span in degrees grows toward the poles. At lat
        // 60, sin(30°) = 0.5 and 1000 m gives about 0.01797 degrees. At lat ±90 the divisor is 0
        // and the double result is Infinity.
        return (180 * distance / (Math.PI * EARTH_R * Math.sin(degreesToRadian(90 - Math.abs(latitude)))));
    }

    private static double degreesToRadian(double degree) {
        return (degree * Math.PI / 180);
    }

    public static void updateMapStatus(BaiduMap baiduMap, CtripMarker marker) {
        if (null != baiduMap && null != marker) {
            // The marker's position comes back typed COMMON from convertBaiduToAmap and is
            // converted again before the map is centred on it.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(convertCtripLatLngToBaidu(marker.getPosition()));
            baiduMap.setMapStatus(u);
        }
    }

    public static void initBaiduSDK(Context context) {
        // A failure is logged with its cause and then swallowed, so the caller carries on whether
        // or not initialization succeeded.
        try {
            SDKInitializer.initialize(context);
        } catch (Exception e) {
            L.e("baiduMapSDK config failed with " + e.getCause());
            L.exception(e);
        }
    }

    public static CtripMarker addNormalMarkerByAnchor(BaiduMap mBaiduMap, CtripLatLng amapPoint, int markerId, float anchorX, float anchorY, Bundle extraData) {
        CtripMarker marker = null;
        if (mBaiduMap != null && amapPoint != null && mBaiduMap != null) {
            // The point is converted according to its CTLatLngType. A null from the conversion or
            // from the resource lookup skips the marker, and null is returned.
            LatLng baiduPoint = convertCtripLatLngToBaidu(amapPoint);
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(markerId);
            if (bitmap != null && baiduPoint != null) {
                // The anchor places the icon relative to the point. extraData, when given, stays
                // attached to the marker and can be read back through CtripMarker.getExtraInfo.
                OverlayOptions option = new MarkerOptions().position(baiduPoint).icon(bitmap).anchor(anchorX, anchorY);
                if (extraData != null) {
                    ((MarkerOptions)option).extraInfo(extraData);
                }
                // The cast holds because the options added here are MarkerOptions.
                Marker normalMarker = (Marker) mBaiduMap.addOverlay(option);
                logMarkerAdd("");
                marker = new CtripMarker(normalMarker);
            }
        }
        return marker;
    }

    public static CtripMarker addSpecialMarkerByAnchor(BaiduMap mBaiduMap, CtripLatLng amapPoint, View view, float anchorX, float anchorY, Bundle extraData) {
        CtripMarker marker = null;
        if (mBaiduMap != null && amapPoint != null && mBaiduMap != null) {
            LatLng baiduPoint = convertCtripLatLngToBaidu(amapPoint);
            // Same path as addNormalMarkerByAnchor, except that the icon is rendered from the
            // given View instead of a drawable resource.
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromView(view);
            if (bitmap != null && baiduPoint != null) {
                OverlayOptions option = new MarkerOptions().position(baiduPoint).icon(bitmap).anchor(anchorX, anchorY);
                if (extraData != null) {
                    ((MarkerOptions)option).extraInfo(extraData);
                }
                Marker normalMarker = (Marker) mBaiduMap.addOverlay(option);
                logMarkerAdd("");
                marker = new CtripMarker(normalMarker);
            }
        }
        return marker;
    }

    public static void logMarkerAdd(String pageCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("maptype", "baidu");
        map.put("BU", pageCode);
    }

}
