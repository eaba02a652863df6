/*
 * Holds a city result from the location service: a type, country, province and district names, a
 * list of city ID/name pairs and optional time-zone data. createV2 builds it from the service JSON
 * and maps numeric lbsType 1 to hotel and 2 to destination. Any other value stays unknown.
 * toJSONObject turns it back into JSON with capitalised keys for the hybrid layer. clone gives the
 * copy its own list of cloned city entries and its own time-zone copy.
 */
package ctrip.android.location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 携程自定义城市实体
 *
 */
public class CTCtripCity implements Cloneable{
    /**
     * 类型
     * CTLBSTypeUnknown 默认
     * CTLBSTypeHotel 酒店
     * CTLBSTypeDestination 目的地
     */
    public CTLBSType LBSType;
    /**
     * 国家名
     */
    public String CountryName;
    /**
     * 省份名
     */
    public String ProvinceName;
    /**
     * 区域ID
     */
    public String DestinationID;
    /**
     * 区域名
     */
    public String DestinationName;
    /**
     * 携程城市列表
     */
    public ArrayList<CityEntity> CityEntities;
    /**
     * 时区
     * 没有时区, 则为null
     */
    public TimeZoneInfo TimeZoneInfo;

    /**
     * The default type means a city built without service data never has a null LBSType.
     */
    public CTCtripCity() {
        LBSType = CTLBSType.CTLBSTypeUnknown;
    }
    /**
     * 通过服务返回构建CTCtripCity对象.
     *
     * @param dataJSON
     * @return
     */
    public static CTCtripCity createV2(JSONObject dataJSON) {
        // Null input gives null rather than an empty city, so callers must check the result.
        if(dataJSON == null) {
            return null;
        }
        try {
            CTCtripCity result = new CTCtripCity();
            // optInt gives 0 for a missing or non-numeric key, so the constructor's unknown type
            // stays. For example, lbsType 2 gives destination, while 0 or 3 gives unknown.
            int lbsType = dataJSON.optInt("lbsType");
            if (lbsType == 1) {
                result.LBSType = CTLBSType.CTLBSTypeHotel;
            } else if (lbsType == 2) {
                result.LBSType = CTLBSType.CTLBSTypeDestination;
            }
            // optString returns an empty string for a missing key, so these name fields are empty
            // rather than null after parsing.
            result.CountryName = dataJSON.optString("country");
            result.ProvinceName = dataJSON.optString("province");
            result.DestinationID = dataJSON.optString("districtID");
            result.DestinationName = dataJSON.optString("districtName");

            JSONArray cityIDListArr = dataJSON.optJSONArray("cityIDList");
            // The list is created even when cityIDList is absent, so a city from createV2 always
            // has a non-null, possibly empty, list.
            result.CityEntities = new ArrayList<CityEntity>();
            if(cityIDListArr != null && cityIDListArr.length() >0) {
                for(int i=0; i<cityIDListArr.length(); i++) {
                    JSONObject tmpObj = cityIDListArr.optJSONObject(i);
                    // Array items that are not JSON objects are skipped, so the list can be
                    // shorter than the array. For example, [{"cityID":"2"}, 5] yields one entity.
                    if(tmpObj == null) {
                        continue;
                    }
                    CityEntity city = new CityEntity();
                    city.CityID = tmpObj.optString("cityID");
                    city.CityName = tmpObj.optString("cityName");
                    result.CityEntities.add(city);
                }
            }

            // TimeZoneInfo stays null when the object is absent. A present object with missing
            // numbers gets 0 for those ints.
            JSONObject timeZoneJson = dataJSON.optJSONObject("timeZoneInfo");
            if(timeZoneJson != null) {
                result.TimeZoneInfo = new TimeZoneInfo();
                result.TimeZoneInfo.timeZoneID = timeZoneJson.optInt("timeZoneID");
                result.TimeZoneInfo.timeZoneName = timeZoneJson.optString("timeZoneName");
                result.TimeZoneInfo.timeZoneCName = timeZoneJson.optString("timeZoneCName");
                result.TimeZoneInfo.utcOffSet = timeZoneJson.optInt("utcOffSet");
                result.TimeZoneInfo.utcOffSetWithDst = timeZoneJson.optInt("utcOffSetWithDst");
            }
            return result;
        } catch (Exception e) {
            LocationLogUtil.e(e.toString());
        }
        return null;
    }

    /**
     * 对给Hybrid使用数据转换
     * @return
     */
    public JSONObject toJSONObjectForHybrid() {
        // The hybrid form is the same JSON that toJSONObject builds.
        return toJSONObject();
    }

    public JSONObject toJSONObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put with a null value drops the key, so a null name field is missing from
            // the output rather than written as null.
            jsonObject.put("LBSType", this.LBSType);
            jsonObject.put("CountryName", this.CountryName);
            jsonObject.put("ProvinceName", this.ProvinceName);
            jsonObject.put("DestinationID", this.DestinationID);
            jsonObject.put("DestinationName", this.DestinationName);
            JSONArray cityEntitiesJson = new JSONArray();
            // The CityEntities key is written only for a non-null list. An empty list gives an
            // empty array.
            if(this.CityEntities != null) {
                for(CityEntity entity : this.CityEntities) {
                    JSONObject eJson = new JSONObject();
                    eJson.put("CityID", entity.CityID);
                    eJson.put("CityName", entity.CityName);

                    cityEntitiesJson.put(eJson);
                }

                jsonObject.put("CityEntities", cityEntitiesJson);
            }
            // The time-zone block is left out when there is none. Its keys are capitalised, unlike
            // the service input names.
            if(this.TimeZoneInfo != null) {
                JSONObject tzJson = new JSONObject();
                tzJson.put("TimeZoneID", this.TimeZoneInfo.timeZoneID);
                tzJson.put("TimeZoneName", this.TimeZoneInfo.timeZoneName);
                tzJson.put("TimeZoneCName", this.TimeZoneInfo.timeZoneCName);
                tzJson.put("UtcOffSet", this.TimeZoneInfo.utcOffSet);
                tzJson.put("UtcOffSetWithDst", this.TimeZoneInfo.utcOffSetWithDst);

                jsonObject.put("TimeZoneInfo", tzJson);
            }
            return jsonObject;
        } catch (Exception e) {
            LocationLogUtil.e(e.toString());
        }
        return null;
    }

    @Override
    protected CTCtripCity clone() {
        CTCtripCity cloneObj = null;
        try {
            cloneObj = (CTCtripCity)super.clone();
        } catch (CloneNotSupportedException e) {
            cloneObj = new CTCtripCity();
            cloneObj.DestinationID = this.DestinationID;
            cloneObj.DestinationName = this.DestinationName;
            cloneObj.ProvinceName = this.ProvinceName;
            cloneObj.CountryName = this.CountryName;
            cloneObj.LBSType = this.LBSType;
        }
        if(cloneObj != null) {
            // The new list holds cloned entries, so the copy never shares the source list. Null
            // entries are dropped, and a null source list becomes an empty one. For example, [A,
            // null, B] becomes [A', B'].
            ArrayList<CityEntity> tmpCityEntities = new ArrayList<CityEntity>();
            ArrayList<CityEntity> srcCityEntities = this.CityEntities;
            if(srcCityEntities != null && srcCityEntities.size() > 0) {
                for(int i=0; i<srcCityEntities.size(); i++) {
                    if(srcCityEntities.get(i) != null) {
                        tmpCityEntities.add(srcCityEntities.get(i).clone());
                    }
                }
            }
            cloneObj.CityEntities = tmpCityEntities;
        }
        if(cloneObj != null && this.TimeZoneInfo != null) {
            // The time zone is copied only when present. Otherwise the copy's field is null on
            // both paths.
            cloneObj.TimeZoneInfo = this.TimeZoneInfo.clone();
        }
        return cloneObj;
    }

    /**
     * 城市类型
     *
     */
    public static enum CTLBSType {
        /**
         * 默认
         */
        CTLBSTypeUnknown,
        /*
         * 酒店
         */
        CTLBSTypeHotel,
        /**
         * 目的地
         */
        CTLBSTypeDestination
        ;
    }

    /**
     * 城市实体
     *
     */
    public static class CityEntity implements Cloneable {
        /**
         * 城市ID
         */
        public String CityID;
        /**
         * 城市名
         */
        public String CityName;

        /**
         * A shallow copy gives a separate entity because both fields are immutable Strings.
         */
        @Override
        protected CityEntity clone() {
            CityEntity cloneObj = null;
            try {
                cloneObj = (CityEntity)super.clone();
            } catch (CloneNotSupportedException e) {
                cloneObj = new CityEntity();
                cloneObj.CityID = this.CityID;
                cloneObj.CityName = this.CityName;
            }
            return cloneObj;
        }
    }

    /**
     * 时区实体
     *
     */
    public static class TimeZoneInfo implements Cloneable {
        /**
         * 时区ID
         */
        public int timeZoneID;
        /**
         * 时区名(英文)
         */
        public String timeZoneName;
        /**
         * 时区名(中文)
         */
        public String timeZoneCName;
        /**
         * 不带夏令时偏差
         */
        public int utcOffSet;
        /**
         * 带夏令时偏差
         */
        public int utcOffSetWithDst;

        /**
         * Every field is an int or a String, so super.clone already gives a separate copy. The
         * fallback sets the same five fields by hand.
         */
        @Override
        protected TimeZoneInfo clone() {
            TimeZoneInfo cloneObj = null;
            try {
                cloneObj = (TimeZoneInfo)super.clone();
            } catch (CloneNotSupportedException e) {
                cloneObj = new TimeZoneInfo();
                cloneObj.timeZoneID = this.timeZoneID;
                cloneObj.timeZoneName = this.timeZoneName;
                cloneObj.timeZoneCName = this.timeZoneCName;
                cloneObj.utcOffSet = this.utcOffSet;
                cloneObj.utcOffSetWithDst = this.utcOffSetWithDst;
            }
            return cloneObj;
        }
    }
}
