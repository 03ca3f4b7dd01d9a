// Stand-in for the Baidu map SDK, which is not served: a line overlay (this stand-in draws none; the type
// exists for the click listener).
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
}
