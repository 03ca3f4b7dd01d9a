/*
 * Location payload holding coordinates, place names and a thumbnail url; it is read from JSON and
 * can be printed for logs.
 */
package com.ctrip.implus.kit.location;

import com.alibaba.fastjson.JSON;

/**
 * 位置节点参数
 */
public class LocationParams {

    /* 经度 */
    public double lng;
    /* 纬度 */
    public double lat;
    /* 地址名 */
    public String address;
    /* 国家名 */
    public String country;
    /* 城市名 */
    public String city;
    /* 图片地址 */
    public String thumburl;
    /* POI名 */
    public String poiname;

    /**
     * 从Json字符串转换为制定{@link LocationParams}
     *
     * @param jsonStr Json字符串
     * @return 转换结果
     */
    public static LocationParams parseFormJsonStr(String jsonStr) {
        // fastjson fills the public fields whose names match the JSON keys, such as lng, lat and
        // poiname.
        return JSON.parseObject(jsonStr, LocationParams.class);
    }

    @Override
    public String toString() {
        // String fields are quoted and the two doubles are left bare, for example lng=121.4,
        // city='x'.
        return "LocationParams{" +
                "lng=" + lng +
                ", lat=" + lat +
                ", address='" + address + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", thumburl='" + thumburl + '\'' +
                ", poiname='" + poiname + '\'' +
                '}';
    }
}
