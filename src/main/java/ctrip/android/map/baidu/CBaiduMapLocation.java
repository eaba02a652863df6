/*
 * Shows the device's position on a Baidu map, or hands it to a callback when no map is given. It
 * combines location fixes from a LocationClient with a heading from the orientation sensor. Each
 * constructor registers both listeners and starts the sensor, but fixes only begin once onClick
 * configures and starts the client. Every fix stores the position and accuracy and pushes them to
 * the map with the last heading; sensor events push the last stored position with a new heading.
 * The first fix after construction or a click also fires the callback and recentres the map.
 * stopLocation undoes the registrations.
 */
package ctrip.android.map.baidu;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.R;
import ctrip.geo.convert.GeoType;

@Deprecated
public class CBaiduMapLocation implements SensorEventListener, View.OnClickListener, BDLocationListener {

    private LocationClient mLocationClient;
    /**
     * Null when built with the callback constructor, so every map update checks it first.
     */
    private BaiduMap mBaiduMap;
    /**
     * 定位相关
     */
    private boolean mFirstLocate;
    // 传感器相关
    private SensorManager mSensorManager;
    // 最后一次的方向角度
    private double mLastSensorX = 0;
    /**
     * Last fix in bd09ll coordinates, reused by sensor-driven updates; both are 0 until the first
     * fix arrives.
     */
    private double mCurrentLat, mCurrentLng;
    /**
     * Accuracy radius of the last fix, passed to the map's location layer.
     */
    private float mCurrentAccracy;
    /**
     * Heading in whole degrees, truncated from the sensor value, e.g. 123.8 becomes 123.
     */
    private int mCurrentDirection = 0;
    private BitmapDescriptor mCurrentMarker;
    /**
     * Null with the map constructor, so the first fix only moves the map.
     */
    private OnMyLocationCallback mLocationCallback;

    /**
     * Map mode: turns on the location layer with a custom marker before any fix exists, then
     * starts listening for heading changes.
     */
    public CBaiduMapLocation(@NonNull Context context, @NonNull BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
        mFirstLocate = true;
        // 开启图层定位
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.cmap_marker_location);
        // The true argument lets the layer rotate the marker by the direction in each
        // MyLocationData.
        final MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);

        mBaiduMap.setMyLocationConfiguration(configuration);
        // 定位初始化
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(this);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // 注册传感器
        startSensorService();

    }

    /**
     * Callback mode: there is no map, so fixes only reach the callback, and only the first one
     * after each start or click.
     */
    public CBaiduMapLocation(@NonNull Context context, OnMyLocationCallback callback) {
        mFirstLocate = true;
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(this);
        mLocationCallback = callback;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        startSensorService();
    }

    /**
     * 注册传感器监听器
     */
    public void startSensorService() {
        // getSystemService can return null, so both start and stop guard against it.
        if (mSensorManager != null) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 停止传感器监听
     */
    public void stopSensorService() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[DATA_X] is the azimuth in degrees, 0 to 360.
        double x = event.values[SensorManager.DATA_X];
        // Changes of 1 degree or less are ignored. mLastSensorX only moves when a heading is
        // applied, so a slow turn of 0.5 degrees per event still adds up and passes this test.
        if (Math.abs(x - mLastSensorX) > 1.0) {
            // Passing 359.5 to 0.5 gives a difference of 359, so wrapping past north is always
            // applied at once.
            mCurrentDirection = (int) x;
            mLastSensorX = x;
            // 构造定位数据
            if (mBaiduMap != null) {
                // Before the first fix this places the marker at latitude 0, longitude 0 with the
                // new heading.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(mCurrentAccracy)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mCurrentDirection).latitude(mCurrentLat)
                        .longitude(mCurrentLng).build();
                // 设置定位数据
                mBaiduMap.setMyLocationData(locData);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Resetting the flag makes the next fix recentre the map and fire the callback again.
        mFirstLocate = true;
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置定位间隔
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null) {
            return;
        }
        mCurrentLat = bdLocation.getLatitude();
        mCurrentLng = bdLocation.getLongitude();
        // getRadius is the accuracy radius in metres.
        mCurrentAccracy = bdLocation.getRadius();
        // 构造定位数据
        if (mBaiduMap != null) {
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLng).build();
            mBaiduMap.setMyLocationData(locationData);
        }
        if (mFirstLocate) {// 只有第一次进入才设置地图状态，否则会始终保持在定位的地方,影响正常的操作
            mFirstLocate = false;
            if (mLocationCallback != null) {
                CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
                ctripMapLatLng.setLatLng(mCurrentLat, mCurrentLng);
                // Tagged BD09 because onClick asks the client for bd09ll coordinates.
                ctripMapLatLng.setCoordinateType(GeoType.BD09);
                mLocationCallback.getMyLocation(ctripMapLatLng);
            }
            if (mBaiduMap != null) {
                // Keeps the user's current zoom; animateMapToMyLocation replaces it only when it
                // is out of range.
                animateMapToMyLocation(new LatLng(mCurrentLat, mCurrentLng), mBaiduMap.getMapStatus().zoom);
            }
        }
    }

    /**
     * 以给定坐标为中心移动地图，缩放级别超出地图范围时使用18级
     */
    private void animateMapToMyLocation(LatLng latLng, float tempLevel) {
        // Fallback zoom used when the requested level is outside the map's range.
        float level = 18;
        if (latLng != null && mBaiduMap != null) {
            float mapMaxZoom = mBaiduMap.getMaxZoomLevel();
            float mapMinZoom = mBaiduMap.getMinZoomLevel();
            // With a range of 4 to 21, a requested level of 3 or 22 becomes 18, while 15 is kept.
            if (tempLevel > mapMaxZoom || tempLevel < mapMinZoom) {
                tempLevel = level;
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(tempLevel);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            mFirstLocate = false;
        }
    }

    /**
     * 定位坐标接口
     */
    public interface OnMyLocationCallback {
        void getMyLocation(CtripMapLatLng mapLatLng);
    }

    /**
     * 停止定位服务
     */
    public void stopLocation() {
        // Turns off the layer, detaches and stops the client, then unregisters the sensor; each
        // step is skipped when its object is absent.
        if (mBaiduMap != null) {
            // 关闭定位
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mLocationClient != null) {
            // 解除监听器
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
        }
        stopSensorService();
    }
}
