// Stand-in for the Baidu map SDK, which is not served: the map's camera: the point at the view's centre and
// the zoom level (3..21, each level doubling the scale).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(3f, Math.min(21f, zoom));
    }
}
