/*
 * Wraps an SDK Marker and exposes it in CtripLatLng terms. Positions are converted into the SDK's
 * system on the way in and come back as COMMON-typed points on the way out. The wrapped marker may
 * be null; then setters do nothing and getters return null, -1 or false.
 */
package com.ctrip.implus.kit.location;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

public class CtripMarker {
    private Marker marker;

    public CtripMarker(Marker baiduMarker) {
        marker = baiduMarker;
    }

    public void setPosition(CtripLatLng position) {
        // The conversion runs before the null check. A BAIDU point is copied, and any other type
        // is treated as COMMON.
        LatLng positionB = CtripBaiduMapUtil.convertAmapToBaidu(position);

        if (marker != null) {
            marker.setPosition(positionB);
        }
    }

    public CtripLatLng getPosition() {
        if (marker != null) {
            // convertBaiduToAmap builds the result and types it COMMON, so it can be passed back
            // to setPosition or to convertCtripLatLngToBaidu.
            return CtripBaiduMapUtil.convertBaiduToAmap(marker.getPosition());
        }

        return null;
    }

    public void removeMarker() {
        if (marker != null) {
            marker.remove();
        }
    }

    public void setExtraInfo(Bundle bundle) {
        if (marker != null) {
            marker.setExtraInfo(bundle);
        }
    }

    public Bundle getExtraInfo() {
        if (marker != null) {
            return marker.getExtraInfo();
        }
        return null;
    }

    public void setAnchor(float x, float y) {
        if (marker != null) {
            marker.setAnchor(x, y);
        }
    }

    public float getAnchorX() {
        if (marker != null) {
            return marker.getAnchorX();
        }

        // -1 signals that there is no wrapped marker.
        return -1;
    }

    public float getAnchorY() {
        if (marker != null) {
            return marker.getAnchorY();
        }

        return -1;
    }

    public void setTitle(String title) {
        if (marker != null) {
            marker.setTitle(title);
        }
    }

    public String getTitle() {
        if (marker != null) {
            return marker.getTitle();
        }

        return null;
    }

    public void setIcon(int drawableId) {
        if (marker != null) {
            // Each call creates a new descriptor from the resource.
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(drawableId);
            marker.setIcon(bitmap);
        }
    }

    public void setToTop() {
        if (marker != null) {
            marker.setToTop();
        }
    }

    public void setIcon(View view) {
        if (marker != null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromView(view);
            marker.setIcon(bitmap);
        }
    }

    public boolean innerMarkerEquals(CtripMarker other) {
        if (marker != null) {
            // other must not be null, because other.marker is read directly. A wrapper with no
            // marker returns false here, even when compared with another empty wrapper.
            return marker.equals(other.marker);
        }

        return false;
    }

    public void setZIndex(int index) {
        if (marker != null) {
            marker.setZIndex(index);
        }
    }

}
