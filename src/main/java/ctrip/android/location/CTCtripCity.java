/*
 * Holds the city, district, time zone and recommended-place data for a located position, built
 * from a JSON object by createV2 and written back out by toJSONObject. createV2 reads lowerCamel
 * keys and fills each nested part through the private JSON-to-model helpers. toJSONObject writes
 * capitalized keys through the model-to-JSON overloads of the same helper names, so its output is
 * not in the form createV2 reads. clone makes a deep copy of the nested objects and lists, so a
 * copy can be changed without touching the original. Both conversions catch any exception, log it
 * and return null.
 */
package ctrip.android.location;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTCtripCity implements Cloneable {

    /**
     * Chosen in createV2 from the integer lbsType. 1 and 2 map to the two named kinds. Any other
     * value, including a missing key read as 0, leaves CTLBSTypeUnknown: for example, lbsType 3
     * stays Unknown.
     */
    public enum CTLBSType {
        CTLBSTypeUnknown, //0
        CTLBSTypeHotel,  //1
        CTLBSTypeDestination // 2
    }

    public static class TimeZoneInfo implements Cloneable {
        public int timeZoneID;
        public String timeZoneName;
        public String timeZoneCName;
        public int utcOffSet;
        public int utcOffSetWithDst;

        /**
         * Every field is an int or a String, and a String cannot be changed, so the shallow copy
         * made by super.clone already shares nothing mutable with the original.
         */
        @Override
        protected TimeZoneInfo clone() {
            TimeZoneInfo model = null;
            try {
                model = (TimeZoneInfo) super.clone();
            }catch (CloneNotSupportedException e) {
                model = new TimeZoneInfo();
                model.timeZoneID = this.timeZoneID;
                model.timeZoneName = this.timeZoneName;
                model.timeZoneCName = this.timeZoneCName;
                model.utcOffSet = this.utcOffSet;
                model.utcOffSetWithDst = this.utcOffSetWithDst;
            }
            return model;
        }
    }


    public static class DistrictPosition implements Cloneable{
        /**
         * Boxed so it can be null. parseDisPosition leaves it null when no districtPosition object
         * is present, and toJSONObject then drops the DistrictID key, because org.json's put
         * removes a key that is given null.
         */
        public Integer districtID;
        public String districtCName;
        public String districtEName;

        /**
         * The fields are immutable values, so the shallow super.clone copy is independent of the
         * source.
         */
        @Override
        protected DistrictPosition clone() {
            DistrictPosition model = null;
            try {
                model = (DistrictPosition)super.clone();
            }catch (CloneNotSupportedException e) {
                model = new DistrictPosition();
                model.districtID = this.districtID;
                model.districtCName = this.districtCName;
                model.districtEName = this.districtEName;
            }
            return model;
        }
    }


    public static class RecommendPosition implements Cloneable{
        public int geoID;
        public int geoCategoryID;
        public String geoCName;
        public String geoEName;

        @Override
        protected RecommendPosition clone() {
            RecommendPosition model = null;
            try {
                model = (RecommendPosition)super.clone();
            }catch (CloneNotSupportedException e) {
                model.geoID = this.geoID;
                model.geoCategoryID = this.geoCategoryID;
                model.geoCName = this.geoCName;
                model.geoEName = this.geoEName;
            }
            return model;
        }
    }

    public static class CityEntity implements Cloneable {
        public String CityID;
        public String CityName;
        public String CityCode;
        public String CityEName;

        /**
         * The four String fields make the shallow super.clone copy independent of the original.
         */
        @Override
        protected CityEntity clone() {
            CityEntity model = null;
            try {
                model = (CityEntity) super.clone();
            }catch (CloneNotSupportedException e) {
                model = new CityEntity();
                model.CityID = this.CityID;
                model.CityName = this.CityName;
                model.CityCode = this.CityCode;
                model.CityEName = this.CityEName;
            }
            return model;
        }
    }

    /**
     * Stays Unknown unless createV2 reads lbsType 1 or 2, or a caller assigns it.
     */
    public CTLBSType LBSType = CTLBSType.CTLBSTypeUnknown;
    public String CountryName;
    public String ProvinceName;
    public String DestinationID;
    public String DestinationName;
    /**
     * createV2 and clone always set this to a list, which is empty when there are no entries. An
     * instance made with the constructor leaves it null until assigned.
     */
    public ArrayList<CityEntity> CityEntities;

    public DistrictPosition DistrictPosition;
    public TimeZoneInfo TimeZoneInfo;
    /**
     * The three lists share one element type and one parser, parseRecPosition. They differ only in
     * the JSON key they come from and the key they are written to.
     */
    public List<RecommendPosition> RecommendList;
    public List<RecommendPosition> PositionMapList;
    public List<RecommendPosition> RecommendMapList;


    public CTCtripCity() {
    }

    /**
     * Returns null for null input or when any step throws. Missing keys do not cause a failure:
     * optString gives an empty string and optInt gives 0. An empty JSON object therefore yields a
     * model with blank names, Unknown type, empty lists and a zeroed time zone.
     */
    public static CTCtripCity createV2(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        try {
            CTCtripCity model = new CTCtripCity();
            int lbsType = jsonObject.optInt("lbsType");
            if (lbsType == 1)
                model.LBSType = CTLBSType.CTLBSTypeHotel;
            else if (lbsType == 2)
                model.LBSType = CTLBSType.CTLBSTypeDestination;

            model.CountryName = jsonObject.optString("country");
            model.ProvinceName = jsonObject.optString("province");
            model.DestinationID = jsonObject.optString("districtID");
            model.DestinationName = jsonObject.optString("districtName");
            // Array entries that are not JSON objects, such as a bare number, come back null from
            // optJSONObject and are skipped. An array of two objects and one number therefore
            // yields two cities.
            JSONArray jArr = jsonObject.optJSONArray("cityIDList");
            model.CityEntities = new ArrayList<>();
            if (jArr != null && jArr.length() > 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject item = jArr.optJSONObject(i);
                    if (item != null) {
                        CTCtripCity.CityEntity cityModel = new CTCtripCity.CityEntity();
                        cityModel.CityID = item.optString("cityID");
                        cityModel.CityName = item.optString("cityName");
                        cityModel.CityCode = item.optString("cityCode");
                        cityModel.CityEName = item.optString("cityEName");
                        model.CityEntities.add(cityModel);
                    }
                }
            }

            // parseTimeZone and parseDisPosition return an object even when their key is missing,
            // so after createV2 these two fields are never null.
            JSONObject zoneOb = jsonObject.optJSONObject("timeZoneInfo");
            model.TimeZoneInfo = parseTimeZone(zoneOb);

            JSONObject disPositionOB = jsonObject.optJSONObject("districtPosition");
            model.DistrictPosition = parseDisPosition(disPositionOB);

            JSONArray recArr = jsonObject.optJSONArray("recommendList");
            model.RecommendList = new ArrayList<>();
            if (recArr != null && recArr.length() > 0) {
                for (int i = 0; i < recArr.length(); i++) {
                    JSONObject item = recArr.optJSONObject(i);
                    if (item != null) {
                        // parseRecPosition returns null only for null input, which the item check
                        // above already excludes. The same holds for the two lists below.
                        CTCtripCity.RecommendPosition recModel = parseRecPosition(item);
                        if (recModel != null)
                            model.RecommendList.add(recModel);
                    }
                }
            }

            JSONArray posMapArr = jsonObject.optJSONArray("positionMapList");
            model.PositionMapList = new ArrayList<>();
            if (posMapArr != null && posMapArr.length() > 0) {
                for (int i = 0; i < posMapArr.length(); i++) {
                    JSONObject item = posMapArr.optJSONObject(i);
                    if (item != null) {
                        CTCtripCity.RecommendPosition recModel = parseRecPosition(item);
                        if (recModel != null)
                            model.PositionMapList.add(recModel);
                    }
                }
            }

            JSONArray recMapArr = jsonObject.optJSONArray("recommendMapList");
            model.RecommendMapList = new ArrayList<>();
            if (recMapArr != null && recMapArr.length() > 0) {
                for (int i = 0; i < recMapArr.length(); i++) {
                    JSONObject item = recMapArr.optJSONObject(i);
                    if (item != null) {
                        CTCtripCity.RecommendPosition recModel = parseRecPosition(item);
                        if (recModel != null)
                            model.RecommendMapList.add(recModel);
                    }

                }
            }
            return model;
        }catch (Exception e) {
            // Any exception during parsing is logged, and control falls through to return null
            // instead of returning a partly filled model.
            LocationLogUtil.e(e.toString());
        }
        return null;
    }

    public JSONObject toJSONObjectForHybrid(){
        // Delegates unchanged, so hybrid callers receive the same JSON as toJSONObject.
        return toJSONObject();
    }

    /**
     * Output keys are capitalized (CountryName, CityEntities, GeoID and so on), unlike the keys
     * createV2 reads. Passing this output back into createV2 gives a blank model.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("LBSType", LBSType);
            jsonObj.put("CountryName", CountryName);
            jsonObj.put("ProvinceName", ProvinceName);
            jsonObj.put("DestinationID", DestinationID);
            jsonObj.put("DestinationName", DestinationName);

            // A null or empty list is left out entirely rather than written as an empty array. The
            // three position lists below follow the same rule.
            if (CityEntities != null && CityEntities.size() > 0) {
                JSONArray jArr = new JSONArray();
                for (CTCtripCity.CityEntity cityEntity : CityEntities) {
                    JSONObject o = new JSONObject();
                    o.put("CityID", cityEntity.CityID);
                    o.put("CityName", cityEntity.CityName);
                    o.put("CityCode", cityEntity.CityCode);
                    o.put("CityEName", cityEntity.CityEName);
                    jArr.put(o);
                }
                jsonObj.put("CityEntities", jArr);
            }

            // The model-to-JSON overload returns null for a null field or on a JSONException, and
            // the key is then omitted. For example, a constructor-built instance has no
            // TimeZoneInfo key.
            JSONObject zoneOb = parseTimeZone(TimeZoneInfo);
            if (zoneOb != null)
                jsonObj.put("TimeZoneInfo", zoneOb);

            JSONObject disOB = parseDisPosition(DistrictPosition);
            if (disOB != null)
                jsonObj.put("DistrictPosition", disOB);

            if (RecommendList != null && RecommendList.size() > 0) {
                JSONArray recArr = new JSONArray();
                for (CTCtripCity.RecommendPosition model : RecommendList) {
                    JSONObject recOB = parseRecPosition(model);
                    if (recOB != null)
                        recArr.put(recOB);
                }
                jsonObj.put("RecommendList", recArr);
            }

            if (PositionMapList != null && PositionMapList.size() > 0) {
                JSONArray posMapArr = new JSONArray();
                for (CTCtripCity.RecommendPosition model : PositionMapList) {
                    JSONObject posMapOB = parseRecPosition(model);
                    if (posMapOB != null)
                        posMapArr.put(posMapOB);
                }
                jsonObj.put("PositionMapList", posMapArr);
            }

            if (RecommendMapList != null && RecommendMapList.size() > 0) {
                JSONArray recMapArr = new JSONArray();
                for (CTCtripCity.RecommendPosition model : RecommendMapList) {
                    JSONObject recMapOB = parseRecPosition(model);
                    if (recMapOB != null)
                        recMapArr.put(recMapOB);
                }
                jsonObj.put("RecommendMapList", recMapArr);
            }

            return jsonObj;
        }catch (Exception e) {
            // Logged, and the method returns null rather than a half-built object.
            LocationLogUtil.e(e.toString());
        }
        return null;
    }


    @Override
    protected CTCtripCity clone() {
        CTCtripCity model = null;
        try {
            model = (CTCtripCity) super.clone();
        }catch (CloneNotSupportedException e) {
            // If the superclass copy fails, the five scalar fields are copied by hand. The nested
            // parts are filled below in either case.
            model = new CTCtripCity();
            model.DestinationID = this.DestinationID;
            model.DestinationName = this.DestinationName;
            model.ProvinceName = this.ProvinceName;
            model.CountryName = this.CountryName;
            model.LBSType = this.LBSType;
        }

        if (model != null) {
            //cityModel
            ArrayList<CityEntity> cityArr = new ArrayList<>();
            ArrayList<CityEntity> cityArrtmp = this.CityEntities;
            if (cityArrtmp != null && cityArrtmp.size() > 0) {
                for (int i = 0; i < cityArrtmp.size(); i++) {
                    if (cityArrtmp.get(i) != null) {
                        cityArr.add(cityArrtmp.get(i).clone());
                    }
                }
            }
            model.CityEntities = cityArr;

            //timezoneModel
            if (this.TimeZoneInfo != null) {
                // DistrictPosition is re-cloned below as well, so the copy and the original do not
                // share that object.
                model.TimeZoneInfo = this.TimeZoneInfo.clone();
            }

            //districtModel
            if (this.DistrictPosition != null) {
                // Skipped when the source is null, in which case the copy keeps the null reference
                // copied by super.clone. TimeZoneInfo above is handled the same way.
                model.DistrictPosition = this.DistrictPosition.clone();
            }

            //recommendModel
            List<RecommendPosition> recommArr = new ArrayList<>();
            List<RecommendPosition> recommArrTmp = this.RecommendList;
            if (recommArrTmp != null && recommArrTmp.size() > 0) {
                for (RecommendPosition tmp: recommArrTmp) {
                    if (tmp != null)
                        recommArr.add(tmp.clone());
                }
            }
            model.RecommendList = recommArr;

            //posMapModel
            List<RecommendPosition> posArr = new ArrayList<>();
            List<RecommendPosition> posArrTmp = this.PositionMapList;
            if (posArrTmp != null && posArrTmp.size() > 0) {
                for (RecommendPosition tmp: posArrTmp) {
                    if (tmp != null)
                        posArr.add(tmp.clone());
                }
            }
            model.PositionMapList = posArr;

            //recommendMapModels
            List<RecommendPosition> recMapArr = new ArrayList<>();
            List<RecommendPosition> recMapArrTmp = this.RecommendMapList;
            if (recMapArrTmp != null && recMapArrTmp.size() > 0) {
                for (RecommendPosition tmp: recMapArrTmp) {
                    if (tmp != null)
                        recMapArr.add(tmp.clone());
                }
            }
            model.RecommendMapList = recMapArr;
        }
        return model;
    }

    /**
     * This is the JSON-to-model half of an overloaded pair. Java picks the overload by the static
     * argument type: a JSONObject argument parses, and a RecommendPosition argument serializes.
     * Missing ids become 0 and missing names become empty strings.
     */
    private static RecommendPosition parseRecPosition(JSONObject item) {
        CTCtripCity.RecommendPosition recModel = null;
        if (item != null) {
            recModel = new CTCtripCity.RecommendPosition();
            recModel.geoID = item.optInt("geoID");
            recModel.geoCategoryID = item.optInt("geoCategoryID");
            recModel.geoCName = item.optString("geoCName");
            recModel.geoEName = item.optString("geoEName");
        }
        return recModel;
    }

    /**
     * Returns null for a null model or when put throws a JSONException, which lets the callers
     * skip that entry.
     */
    private static JSONObject parseRecPosition(RecommendPosition recModel) {
        JSONObject recJSON = null;
        if (recModel != null) {
            try {
                recJSON = new JSONObject();
                recJSON.put("GeoID", recModel.geoID);
                recJSON.put("GeoCategoryID", recModel.geoCategoryID);
                recJSON.put("GeoCName", recModel.geoCName);
                recJSON.put("GeoEName", recModel.geoEName);
            } catch (JSONException e) {
                e.printStackTrace();
                recJSON = null;
            }
        }
        return recJSON;
    }

    /**
     * Always returns a new object, so callers never receive null. With null input the ints stay 0
     * and the names stay null. A present but empty object instead gives 0s and empty strings.
     */
    private static TimeZoneInfo parseTimeZone(JSONObject zoneObject) {
        TimeZoneInfo model = new TimeZoneInfo();
        if (zoneObject != null) {
            model.timeZoneID = zoneObject.optInt("timeZoneID");
            model.timeZoneName = zoneObject.optString("timeZoneName");
            model.timeZoneCName = zoneObject.optString("timeZoneCName");
            model.utcOffSet = zoneObject.optInt("utcOffSet");
            model.utcOffSetWithDst = zoneObject.optInt("utcOffSetWithDst");
        }
        return model;
    }

    /**
     * Mirrors the parser above but writes capitalized keys. Returns null for a null model or on a
     * JSONException.
     */
    private static JSONObject parseTimeZone(TimeZoneInfo zoneModel) {
        JSONObject zoneJSON = null;
        if (zoneModel != null) {
            try {
                zoneJSON = new JSONObject();
                zoneJSON.put("TimeZoneID", zoneModel.timeZoneID);
                zoneJSON.put("TimeZoneName", zoneModel.timeZoneName);
                zoneJSON.put("TimeZoneCName", zoneModel.timeZoneCName);
                zoneJSON.put("UtcOffSet", zoneModel.utcOffSet);
                zoneJSON.put("UtcOffSetWithDst", zoneModel.utcOffSetWithDst);
            } catch (JSONException e) {
                e.printStackTrace();
                zoneJSON = null;
            }
        }
        return zoneJSON;
    }

    /**
     * Also never returns null. With null input districtID and the names stay null. A present but
     * empty object gives districtID 0 and empty names.
     */
    private static DistrictPosition parseDisPosition(JSONObject disObject) {
        DistrictPosition model = new DistrictPosition();
        if (disObject != null) {
            model.districtID = disObject.optInt("districtID");
            model.districtCName = disObject.optString("districtCName");
            model.districtEName = disObject.optString("districtEName");
        }
        return model;
    }

    /**
     * Returns null for a null model or on a JSONException. A null districtID leaves the DistrictID
     * key out of the result.
     */
    private static JSONObject parseDisPosition(DistrictPosition disModel) {
        JSONObject disJSON = null;
        if (disModel != null) {
            try {
                disJSON = new JSONObject();
                disJSON.put("DistrictID", disModel.districtID);
                disJSON.put("DistrictCName", disModel.districtCName);
                disJSON.put("DistrictEName", disModel.districtEName);
            } catch (JSONException e) {
                e.printStackTrace();
                disJSON = null;
            }
        }
        return disJSON;
    }
}
