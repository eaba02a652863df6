/*
 * Keeps process-wide static state for locating: the last coordinate, address and city, a mock
 * coordinate with its flag, and a place-lookup quota. The validation helpers decide whether a fix
 * or a cached coordinate can be used, and getCachedCountryType chains isValidLocation before
 * isOverseaLocation so the area lookup only sees a real point. getCtripCityFromCoordinate turns a
 * coordinate into a request body, sends it through the shared CTHTTPClient and maps the JSON
 * answer into a CTGeoAddress and a CTCtripCity for the caller's callback.
 */
package ctrip.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.DefaultCTHTTPParamsPolicy;
import ctrip.geo.convert.AreaType;
import ctrip.geo.convert.GeoType;
import ctrip.geo.convert.GeoUtil;

/**
 * The location settings and caches shared by the location clients, and the reverse geocoding of a
 * coordinate into an address and a city through the framework's geocode service.
 */
public class CTLocationUtil {
    /** The geocode service's path under the SOA base URL. */
    static final String GEOCODE_PATH = "12378/reverseGeocode.json";
    /**
     * Radius in metres above which isLocationAccuracyUsable rejects a fix: 4999.5 and 5000 pass,
     * 5000.1 fails, and 0 or any negative radius fails too.
     */
    private static final float MAX_USABLE_ACCURACY = 5000;
    /**
     * The quota getAndSetPlaceIdMaxCount resets sPlaceIdCount to at the start of each locate.
     */
    private static final int PLACE_ID_MAX_COUNT = 5;

    /**
     * These caches stay null until their setters are called; the setters store the given
     * reference, so a caller that later mutates the object changes the cache too.
     */
    private static CTCoordinate2D sCachedCoordinate;
    private static CTGeoAddress sCachedGeoAddress;
    private static CTCtripCity sCachedCtripCity;
    /**
     * Null means no mock is in force.
     */
    private static CTCoordinate2D sMockCoordinate;
    private static boolean sSysMockEnable;
    private static int sPlaceIdCount;

    /**
     * Either argument may be null: a part that was not asked for, was not found, or a failed
     * request.
     */
    public interface LocationRequestCallback {
        void onFinish(CTGeoAddress geoAddress, CTCtripCity cityModel);
    }

    /**
     * The constructor takes longitude first. Accuracy comes from the fix's radius, and the
     * provider is always the Baidu network provider, whatever the fix's own source was.
     */
    public static CTCoordinate2D getCoordinateFromLocation(BDLocation location) {
        CTCoordinate2D coordinate = new CTCoordinate2D(location.getLongitude(), location.getLatitude());
        coordinate.accuracy = location.getRadius();
        coordinate.provider = CTBaseLocationClient.BD_NET_PROVIDER;
        // "bd09ll" maps to BD09 and "wgs84" to WGS84, both case-insensitively; any other type,
        // including null (equalsIgnoreCase returns false on null), falls back to GCJ02.
        coordinate.coordinateType = "bd09ll".equalsIgnoreCase(location.getCoorType()) ? GeoType.BD09
                : "wgs84".equalsIgnoreCase(location.getCoorType()) ? GeoType.WGS84 : GeoType.GCJ02;
        return coordinate;
    }

    /**
     * Only the radius decides; a fix with radius 0 counts as unknown accuracy and is rejected.
     */
    public static boolean isLocationAccuracyUsable(float radius, Context context) {
        return radius > 0 && radius <= MAX_USABLE_ACCURACY;
    }

    /**
     * Either the fine or the coarse location permission is enough.
     */
    public static boolean isLocationFeatureEnabled(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Latitude must lie in [-90, 90] and longitude in [-180, 180], and the exact point (0, 0)
     * counts as no fix. For example, (0, 10) passes, (0, 0) and (91, 0) fail, and NaN fails
     * because every comparison with it is false.
     */
    public static boolean isValidLocation(CTCoordinate2D coordinate) {
        return coordinate != null && Math.abs(coordinate.latitude) <= 90 && Math.abs(coordinate.longitude) <= 180
                && !(coordinate.latitude == 0 && coordinate.longitude == 0);
    }

    /**
     * Any area other than MAINLAND counts as overseas. The coordinate is dereferenced, so it must
     * not be null; callers should check it with isValidLocation first.
     */
    public static boolean isOverseaLocation(CTCoordinate2D coordinate) {
        return GeoUtil.getAreaType(coordinate.latitude, coordinate.longitude) != AreaType.MAINLAND;
    }

    /**
     * Fixed at true; no setting changes it.
     */
    public static boolean getNeedCtripCity() {
        return true;
    }

    /** Starts a locate's quota of place lookups anew and returns it. */
    public static int getAndSetPlaceIdMaxCount(Context context) {
        sPlaceIdCount = PLACE_ID_MAX_COUNT;
        return sPlaceIdCount;
    }

    /**
     * Builds a fresh params policy on each call and serializes its SOA head with fastjson.
     */
    public static String getHeadJsonString() {
        return new DefaultCTHTTPParamsPolicy().getSOAHead().toJSONString();
    }

    public static boolean getSysMockEnable() {
        return sSysMockEnable;
    }

    public static void setSysMockEnable(boolean enable) {
        sSysMockEnable = enable;
    }

    public static CTCoordinate2D getMockCoordinate() {
        return sMockCoordinate;
    }

    /** A coordinate every locate answers with, until set to null; its provider should be empty. */
    public static void setMockCoordinate(CTCoordinate2D coordinate) {
        sMockCoordinate = coordinate;
    }

    public static CTCoordinate2D getCachedCoordinate() {
        return sCachedCoordinate;
    }

    public static void setCachedCoordinate(CTCoordinate2D coordinate) {
        sCachedCoordinate = coordinate;
    }

    public static CTGeoAddress getCachedGeoAddress() {
        return sCachedGeoAddress;
    }

    public static void setCachedGeoAddress(CTGeoAddress geoAddress) {
        sCachedGeoAddress = geoAddress;
    }

    public static CTCtripCity getCachedCtripCity() {
        return sCachedCtripCity;
    }

    public static void setCachedCtripCity(CTCtripCity ctripCity) {
        sCachedCtripCity = ctripCity;
    }

    /**
     * Null when no valid coordinate is cached; otherwise DOMESTIC only for mainland points.
     */
    public static CTCountryType getCachedCountryType() {
        if (!isValidLocation(sCachedCoordinate)) {
            return null;
        }
        return isOverseaLocation(sCachedCoordinate) ? CTCountryType.OVERSEA : CTCountryType.DOMESTIC;
    }

    /**
     * Asks the geocode service for the address and the city of a coordinate. The callback gets null
     * for what was not asked for or not found, and two nulls when the call fails.
     */
    public static void getCtripCityFromCoordinate(CTCoordinate2D coordinate, final boolean needGeoAddress,
                                                  final boolean needCtripCity, final LocationRequestCallback callback) {
        // The body's keys are the service's field names; the datum goes as its GeoType name, so a
        // BD09 point is sent as such and left for the service to convert.
        Map<String, Object> body = new HashMap<>();
        body.put("latitude", coordinate.latitude);
        body.put("longitude", coordinate.longitude);
        body.put("coordinateType", coordinate.coordinateType.getName());
        body.put("needGeoAddress", needGeoAddress);
        body.put("needCtripCity", needCtripCity);
        // The response is requested as an org.json JSONObject, which the opt* lookups below rely
        // on.
        CTHTTPClient.getInstance().sendRequest(CTHTTPRequest.buildHTTPRequest(GEOCODE_PATH, body, JSONObject.class),
                new CTHTTPCallback<JSONObject>() {
                    @Override
                    public void onResponse(CTHTTPResponse<JSONObject> response) {
                        CTGeoAddress geoAddress = null;
                        // optJSONObject gives null when the key is missing or not an object, so an
                        // address is built only when it was asked for and is present; optString
                        // turns missing fields into empty strings.
                        JSONObject address = response.responseBean.optJSONObject("geoAddress");
                        if (needGeoAddress && address != null) {
                            geoAddress = new CTGeoAddress();
                            geoAddress.formattedAddress = address.optString("formattedAddress");
                            geoAddress.country = address.optString("country");
                            geoAddress.province = address.optString("province");
                            geoAddress.city = address.optString("city");
                            geoAddress.district = address.optString("district");
                        }
                        // The city is built by createV2 from the ctripCity object only when it was
                        // asked for, and is otherwise null.
                        CTCtripCity city = needCtripCity ? CTCtripCity.createV2(response.responseBean.optJSONObject("ctripCity")) : null;
                        callback.onFinish(geoAddress, city);
                    }

                    @Override
                    public void onError(CTHTTPError error) {
                        // The failure is logged and the callback still runs, so a caller waiting
                        // on onFinish is always answered.
                        LocationLogUtil.e("reverse geocode failed: " + error);
                        callback.onFinish(null, null);
                    }
                });
    }
}
