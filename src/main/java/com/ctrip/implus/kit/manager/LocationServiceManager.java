/*
 * Lazily created singleton wrapping two network requests for location screens: a nearby place
 * search and a signed static map image URL. getNearbyPOI sends the center point, keyword, radius
 * and paging cursors read from LocationChooseActivity. It turns the JSON reply into a POIInfo list
 * with the current position first and stores the next paging state back in LocationChooseActivity
 * before handing the list over. getGoogleStaticMap asks the service to sign a Google Maps static
 * image path and falls back to the unsigned URL when needed. Results go only through the supplied
 * callback, which may be null.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.location.CtripLatLng;
import com.ctrip.implus.kit.location.LocationChooseActivity;
import com.ctrip.implus.kit.location.POIInfo;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.network.request.GetGoogleStaticMap;
import com.ctrip.implus.lib.network.request.GetLocationNearByPOI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServiceManager {
    private static LocationServiceManager mInstance;

    /**
     * Double-checked locking builds the instance on first use; the private constructor makes this
     * the only way to get it.
     */
    public static LocationServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (LocationServiceManager.class) {
                if (mInstance == null) {
                    mInstance = new LocationServiceManager();
                }
            }
        }

        return mInstance;
    }

    private LocationServiceManager() {
    }

    /**
     * 获取附近的 poi 数据
     * @param center 请求 poi 的中心点
     * @param searchKey 搜索的关键词
     * @param callBack 请求完成后的回调函数
     */
    public void getNearbyPOI(final CtripLatLng center, String searchKey, String cityName, String currentName, String currentAddress, final ResultCallBack<List<POIInfo>> callBack) {
        // A null center, or a coordinate type other than COMMON or GPS, ends the call with no
        // request and no callback, so the caller gets no answer at all.
        if (center == null || (center.mCTLatLngType != CtripLatLng.CTLatLngType.COMMON && center.mCTLatLngType != CtripLatLng.CTLatLngType.GPS)) {
            return;
        }

        final GetLocationNearByPOI request = new GetLocationNearByPOI();
        final String keyWord = searchKey;
        Map<String, Object> requestParams = new HashMap<>();

        requestParams.put("latitude", center.latitude);
        requestParams.put("longitude", center.longitude);
        requestParams.put("cityName", cityName);
        // 1:GCJ 2:WGS84
        requestParams.put("type", center.mCTLatLngType == CtripLatLng.CTLatLngType.GPS ? 2 : 1);
        requestParams.put("radius", 4000); // 搜索半径
        requestParams.put("keyword", searchKey); // 搜索的关键词
        // The paging cursors are static fields that the reply handler updates through
        // setServiceTag, so each call continues from the state the previous reply stored.
        requestParams.put("baiduPageNo", LocationChooseActivity.BAIDU_PAGE_NO);
        requestParams.put("gooleNextPageToken", LocationChooseActivity.GOOGLE_TOKEN);
        requestParams.put("language", "zh-CN");
        requestParams.put("buName", "basebiz");
        // The head is an org.json object, unlike the fastjson objects used to read replies.
        requestParams.put("head", buildNullRequestHead());
        request.setRequestParams(requestParams);

        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object o, String s) {

                LogTraceUtils.logHttpRequest(request, statusCode, s, "");

                if (statusCode == StatusCode.SUCCESS && o instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) o;

                    List<POIInfo> poiInfos = new ArrayList<>();
                    // 当前位置
                    POIInfo current = new POIInfo();
                    current.from = center.mCTLatLngType;
                    if (!TextUtils.isEmpty(currentName) && !TextUtils.isEmpty(currentAddress)) {
                        current.latitude = center.latitude;
                        current.longitude = center.longitude;
                        current.title = currentName;
                        current.subTitle = currentAddress;
                    } else {
                        JSONObject currentTipOb = jsonObject.getJSONObject("currentAddress");
                        if (currentTipOb != null) {
                            current.latitude = currentTipOb.getDoubleValue("lat");
                            current.longitude = currentTipOb.getDoubleValue("lon");
                            current.placeID = currentTipOb.getString("placeId");
                            current.title = currentTipOb.getString("formattedAddress");      // 中文
                            current.vicinity = currentTipOb.getString("vicinity");
                        }
                    }
                    if (!TextUtils.isEmpty(current.title)) {
                        poiInfos.add(current);
                    }

                    // 附近的位置信息
                    JSONArray tipArray = jsonObject.getJSONArray("poiList");
                    // Each non-null poiList element becomes one POIInfo tagged with the center's
                    // coordinate type; missing numeric fields read as 0 through getDoubleValue.
                    if (tipArray != null && tipArray.size() > 0) {
                        for(int i = 0; i < tipArray.size(); ++i) {
                            JSONObject tipOb = tipArray.getJSONObject(i);
                            if (tipOb != null) {
                                POIInfo poi = new POIInfo();
                                poi.latitude = tipOb.getDoubleValue("lat");
                                poi.longitude = tipOb.getDoubleValue("lon");
                                poi.placeID = tipOb.getString("placeId");
                                poi.title = tipOb.getString("name"); // 中文
                                poi.subTitle = tipOb.getString("formattedAddress");
                                poi.url = tipOb.getString("url");
                                poi.vicinity = tipOb.getString("vicinity");
                                poi.from = center.mCTLatLngType;
                                poiInfos.add(poi);
                            }
                        }
                    }

                    // 分页信息
                    boolean hasBaiduNext = jsonObject.getBooleanValue("haveNextPage");
                    // The next page is the reply's baiduPageNo plus one, e.g. 2 gives 3; a missing
                    // field reads as 0 and gives 1.
                    int nextPage = jsonObject.getIntValue("baiduPageNo")+1;

                    String nextToken = jsonObject.getString("googleNextPageToken");
                    // COMMON searches go by the haveNextPage flag, while GPS searches have more
                    // only when a non-empty googleNextPageToken came back; e.g. a GPS reply with
                    // haveNextPage true but no token gives false.
                    boolean hasNextPage = (hasBaiduNext && center.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON) || (!TextUtils.isEmpty(nextToken) && center.mCTLatLngType == CtripLatLng.CTLatLngType.GPS);
                    LocationChooseActivity.setServiceTag(keyWord, nextPage, nextToken, hasNextPage);

                    // 回调
                    if (callBack != null) {
                        // The list can be empty if the reply had neither a current address title
                        // nor places; a failed request or non-JSON body goes out as FAILED with a
                        // null list and the message s.
                        callBack.onResult(StatusCode.SUCCESS, poiInfos, null);
                    }

                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, s);
                    }
                }
            }
        });
        request.makeRequest();
    }

    /**
     * All fields are empty strings; org.json put throws a checked JSONException, which is logged,
     * so a partly filled object could be returned.
     */
    public org.json.JSONObject buildNullRequestHead() {
        org.json.JSONObject headObject = new org.json.JSONObject();
        try {
            headObject.put("syscode", "");
            headObject.put("lang", "");
            headObject.put("auth", "");
            headObject.put("cid", "");
            headObject.put("ctok", "");
            headObject.put("cver", "");
            headObject.put("sid", "");
            headObject.put("appid", "");
            headObject.put("sauth", "");
        } catch (Exception exception) {
            L.exception(exception);
        }
        return headObject;
    }

    public void getGoogleStaticMap(double lat, double lng, final ResultCallBack<String> callBack) {
        GetGoogleStaticMap request = new GetGoogleStaticMap();
        HashMap<String, Object> requestParams = new HashMap<>();
        //原始GoogleUrl
        String staticUrl = "/maps/api/staticmap?size=400x240&maptype=roadmap&center="+lat+","+lng+"&zoom=16&format=png&markers=icon:http://pic.vendor.example/platform/h5/service/map_address3.png|"+lat+","+lng+"&language=zh-CN";
        final String defaultUrl = "https://maps.google.com" + staticUrl;

        requestParams.put("type", "staticmap");
        requestParams.put("channel", "BASEBIZ_B");
        requestParams.put("staticUrl", staticUrl);
        request.setRequestParams(requestParams);

        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object o, String s) {
                LogTraceUtils.logHttpRequest(request, statusCode, s, "");

                if (statusCode == StatusCode.SUCCESS && o instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject)o;
                    // Service status 200 gives SUCCESS with the signed URL, or the fallback if it
                    // is empty; any other status gives FAILED but still carries the fallback URL.
                    int queryCode = jsonObject.getIntValue("statusCode");
                    if (queryCode == 200) {
                        String url = jsonObject.getString("signatureUrl");
                        if (TextUtils.isEmpty(url)) {
                            url = defaultUrl;
                        }
                        if (callBack != null) {
                            callBack.onResult(StatusCode.SUCCESS, url, null);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(StatusCode.FAILED, defaultUrl, null);
                        }
                    }
                } else {
                    // A transport failure or non-JSON body gives FAILED with a null URL and the
                    // error string.
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, s);
                    }
                }
            }
        });
        request.makeRequest();

    }
}
