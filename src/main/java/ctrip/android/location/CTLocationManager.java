/*
 * Singleton entry point for location requests. getInstance(Context) lazily creates the one manager
 * with double-checked locking on a volatile field. Every startLocating overload funnels into the
 * four-argument form. That form logs the request and reports NotEnabled when the feature is off.
 * Otherwise it picks a client: a system mock built from the GPS provider's last known fix, an
 * in-app mock coordinate, or CTBDLocationClient. The client comes back as an opaque handle that
 * cancelLocating accepts to stop it.
 */
package ctrip.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ctrip.geo.convert.GeoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 定位管理类
 *
 */
public class CTLocationManager {
    private Context mContext;
    private ArrayList<CTBaseLocationClient> mClientList;
    private static volatile CTLocationManager mLocationManager = null;
    private static final boolean DEFAULT_NEED_CITY_MODEL = false;
    private static final boolean DEFAULT_USING_CACHE = true;
    /**
     * The timeout is 15 seconds in milliseconds, used by the overloads that take no timeout.
     */
    public static final  int DEFAULT_TIMEOUT = 15 * 1000;

    private CTLocationManager(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mClientList = new ArrayList<CTBaseLocationClient>();
    }

    public static CTLocationManager getInstance(Context context) {
        // The outer check skips locking once the manager exists. The inner check stops two threads
        // that both saw null from each creating a manager. Later calls ignore their context
        // argument.
        if(mLocationManager == null) {
            synchronized (LocationManager.class) {
                if (mLocationManager == null) {
                    mLocationManager = new CTLocationManager(context);
                }
            }
        }

        return mLocationManager;
    }

    /**
     * This returns null until getInstance(Context) has run, and again after destory clears the
     * field.
     */
    public static CTLocationManager getInstance() {
        return mLocationManager;
    }

    /**
     * 销毁
     */
    private void destory() {
        LocationLogUtil.d("CTLocationManager destory clientCnt:" + mClientList.size());
        for(CTBaseLocationClient client : mClientList) {
            client.stopLocating();
        }
        mClientList.clear();
        mClientList = null;
        mLocationManager = null;
    }

    /**
     * 默认需要城市信息, 不使用缓存数据, 默认超时时间15 * 1000 ms
     *
     * @return
     */
    public Object startLocating() {
        // Unlike the other overloads, this passes usingCache false, no listener and needCityModel
        // true.
        return startLocating(DEFAULT_TIMEOUT, false, null, true);
    }

    /**
     * 默认使用缓存数据, 默认超时时间15 * 1000 ms
     *
     * @param listener
     */
    public Object startLocating(CTLocationListener listener) {
        return startLocating(DEFAULT_TIMEOUT, listener);
    }

    /**
     * 默认使用缓存数据
     *
     * @param timeout
     * @param listener
     */
    public Object startLocating(int timeout, CTLocationListener listener) {
        // Defaults are cache on and no city model.
        return startLocating(timeout, DEFAULT_USING_CACHE, listener, DEFAULT_NEED_CITY_MODEL);
    }

    /**
     * 默认使用缓存数据
     *
     * @param timeout
     * @param listener
     * @param needCityModel
     */
    public Object startLocating(int timeout, CTLocationListener listener, boolean needCityModel) {
        return startLocating(timeout, DEFAULT_USING_CACHE, listener, needCityModel);
    }

    /**
     * 定位总入口
     *
     * @param timeout
     * @param usingCache
     * @param listener
     * @param needCityModel
     */
    public Object startLocating(int timeout, boolean usingCache, CTLocationListener listener, boolean needCityModel) {
        LocationLogUtil.d("CTLocationManager startLocating timeout");
        LocationLogUtil.logMonitor("o_location_request", 0, null);
        //针对place 每次定位生命周期开始的时候，设置最大限制
        CTLocationUtil.getAndSetPlaceIdMaxCount(mContext);
        // The trace carries maptype and the header's "cid" as clientid. If the header JSON fails
        // to parse, clientid is left out and the trace is still sent.
        Map<String,Object> map = new HashMap<>();
        map.put("maptype", "baidu");
        try {
            JSONObject json = new JSONObject(CTLocationUtil.getHeadJsonString());
            map.put("clientid", json.opt("cid"));
        } catch (Exception e) {
            LocationLogUtil.d(e.toString());
        }
        LocationLogUtil.logTrace("c_map_location", map);
        // The feature check runs after logging, so disabled requests are still counted. Returning
        // null gives the caller no handle, and cancelLocating(null) does nothing.
        if(!CTLocationUtil.isLocationFeatureEnabled(mContext)) {
            if (listener != null) {
                listener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
            }
            return null;
        }
        // The order sets precedence: system mock beats the in-app mock, which beats normal
        // locating.
        if (isSysMockLocationUsable()) {
            return startSysMockLocating(timeout, usingCache, needCityModel, listener);
        } else if (CTLocationUtil.getMockCoordinate() != null){
            return startInternalMockLocating(timeout, usingCache, needCityModel, listener);
        } else {
            return starNormalBDLocating(timeout, usingCache, needCityModel, listener);
        }
    }

    /**
     * The mock flag alone is not enough. The GPS provider must also have a last known location.
     */
    private boolean isSysMockLocationUsable() {
        boolean mockEnable = CTLocationUtil.getSysMockEnable();
        if(!mockEnable){
            return false;
        }
        CTCoordinate2D coor = getSysMockCoordinate();
        return coor != null;
    }

    private CTCoordinate2D getSysMockCoordinate() {
        CTCoordinate2D result = null;
        try {
            // Any Throwable, such as a missing location permission, is swallowed and gives null,
            // which makes system mock unusable.
            LocationManager locationManager = (android.location.LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            if(location != null){
                // 获取纬度 (latitude)
                double latitude = location.getLatitude();
                // 获取经度
                double longitude = location.getLongitude();
                // The constructor takes longitude first. The raw system fix is tagged WGS84.
                result = new CTCoordinate2D(longitude, latitude);
                result.coordinateType = GeoType.WGS84;
                result.provider = "sys_mock";// 此处用sys_mock方便区分系统mock和代码mock
            }
        } catch (Throwable e){

        }

        return result;
    }

    private Object startSysMockLocating(int timeout, boolean usingCache, boolean needCityModel, CTLocationListener listener) {
        LocationLogUtil.d("CTLocationManager startSysMockLocating timeout:" + timeout + " canUseCache:" + usingCache);

        // The last known location is read again here rather than reusing the one checked in
        // isSysMockLocationUsable.
        CTCoordinate2D mockCoordinate = getSysMockCoordinate();
        CTMockLocationClient client = new CTMockLocationClient(mContext, mockCoordinate);
        client.startLocating(timeout, usingCache, needCityModel, listener);

        return client;
    }

    private Object startInternalMockLocating(int timeout, boolean usingCache, boolean needCityModel, CTLocationListener listener) {
        LocationLogUtil.d("CTLocationManager startInternalMockLocating timeout:" + timeout);

        CTCoordinate2D mockCoordinate = CTLocationUtil.getMockCoordinate();
        CTMockLocationClient client = new CTMockLocationClient(mContext, mockCoordinate);
        client.startLocating(timeout, usingCache, needCityModel, listener);

        return client;
    }

    private Object starNormalBDLocating(int timeout, boolean usingCache, boolean needCityModel, CTLocationListener listener) {
        CTBDLocationClient client = new CTBDLocationClient(mContext);
        client.startLocating(timeout, usingCache, needCityModel, listener);
        return client;
    }

    /**
     * Null and non-client objects are ignored, so any value returned by startLocating can be
     * passed back here.
     */
    public void cancelLocating(Object locationRequest) {
        LocationLogUtil.d("CTLocationManager cancelLocating locationRequest:" + locationRequest);
        if(locationRequest != null && locationRequest instanceof CTBaseLocationClient) {
            ((CTBaseLocationClient)locationRequest).stopLocating();
        }
    }
}
