// Stand-in for the Baidu map SDK, which is not served: the description an overlay is created from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
