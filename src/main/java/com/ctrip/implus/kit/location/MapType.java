/*
 * Lists the supported map providers; Baidu is the only value.
 */
package com.ctrip.implus.kit.location;

/**
 * 地图类型
 */
public enum MapType {
    Baidu
}
