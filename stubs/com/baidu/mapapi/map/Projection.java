// Stand-in for the Baidu map SDK, which is not served: Web Mercator pixel coordinates (256-pixel tiles) used
// to place the map's content on screen.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

final class Projection {

    private Projection() {
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double latitude, float zoom) {
        double lat = Math.max(-85.0511, Math.min(85.0511, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static LatLng fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double longitude = x / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
