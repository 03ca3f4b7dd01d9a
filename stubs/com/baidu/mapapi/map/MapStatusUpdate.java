// Stand-in for the Baidu map SDK, which is not served: a change of the map's camera, applied against the
// current camera and the view size.
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {

    abstract MapStatus apply(MapStatus current, int width, int height);
}
