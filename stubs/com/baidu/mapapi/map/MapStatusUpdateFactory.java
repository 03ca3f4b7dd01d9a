// Stand-in for the Baidu map SDK, which is not served: builds camera changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newLatLng(final LatLng latLng) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(latLng == null ? current.target : latLng, current.zoom);
            }
        };
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(latLng == null ? current.target : latLng, zoom);
            }
        };
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(current.target, zoom);
            }
        };
    }

    /**
     * Moves the camera by the given screen pixels (positive x right, positive y down).
     */
    public static MapStatusUpdate scrollBy(final int xPixel, final int yPixel) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                double x = Projection.worldX(current.target.longitude, current.zoom) + xPixel;
                double y = Projection.worldY(current.target.latitude, current.zoom) + yPixel;
                return new MapStatus(Projection.fromWorld(x, y, current.zoom), current.zoom);
            }
        };
    }

    /**
     * Centres the box and picks the largest zoom at which it fits the view.
     */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                if (bounds == null) {
                    return current;
                }
                float zoom = 21f;
                if (width > 0 && height > 0) {
                    while (zoom > 3f) {
                        double w = Projection.worldX(bounds.northeast.longitude, zoom) - Projection.worldX(bounds.southwest.longitude, zoom);
                        double h = Projection.worldY(bounds.southwest.latitude, zoom) - Projection.worldY(bounds.northeast.latitude, zoom);
                        if (w <= width && h <= height) {
                            break;
                        }
                        zoom -= 1f;
                    }
                }
                return new MapStatus(bounds.getCenter(), zoom);
            }
        };
    }
}
