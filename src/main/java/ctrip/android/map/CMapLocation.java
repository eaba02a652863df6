/*
 * Shows the device's current position on whichever Baidu or Google map view was passed to the
 * constructor. It asks CTLocationManager for a coordinate and draws or updates a current-position
 * indicator. A click or performMyLocation resets the failure counter and runs gotoLocate, which
 * retries once after a failure and centers the map on the fix. On Baidu with direction enabled,
 * the class also registers as an orientation-sensor listener. It pushes heading changes into the
 * map's my-location layer, reusing the last fix's latitude and longitude. remove() undoes the
 * sensor registration, the marker and the location layer.
 */
package ctrip.android.map;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.map.baidu.CBaiduMarker;
import ctrip.android.map.google.CGoogleMapView;
import ctrip.android.map.google.CGoogleMarker;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

public class CMapLocation implements SensorEventListener, View.OnClickListener {

    // 记录地址定位是否成功，如果失败会打开网络再定位一次
    private int mLocatedFailed;

    // 是否启用方向传感器
    private boolean enableDirection;

    /**
     * Each constructor sets only one of mBaiduMapView and mGoogleMapView and leaves the other
     * null. Every method branches on which one is non-null.
     */
    private CBaiduMapView mBaiduMapView;

    private CGoogleMapView mGoogleMapView;

    /**
     * Custom icon for Baidu's my-location layer. It is created lazily in showLocationMarker, then
     * recycled and set back to null in remove().
     */
    private BitmapDescriptor mLocationMarker;

    private SensorManager mSensorManager;

    /**
     * Stops the listener from being registered twice, tells remove() whether to unregister, and
     * picks the icon variant in showLocationMarker.
     */
    private boolean hasSensorManagerRegistered;

    /**
     * Last heading applied, in whole degrees, taken from the orientation sensor. It stays 0 until
     * a reading first crosses the change threshold.
     */
    private int mCurrentDirection = 0;

    /**
     * Previous raw azimuth reading; onSensorChanged compares each new reading against it.
     */
    private Double lastX = 0.0;

    /**
     * Latitude and longitude of the last fix after convertBD02LatLng. onSensorChanged reuses them
     * so a heading update keeps the position; they are 0.0 before any fix.
     */
    private double mCurrentLat = 0.0;

    private double mCurrentLon = 0.0;

    /**
     * Last location data pushed to the Baidu map. Its accuracy is carried over when only the
     * heading changes.
     */
    private MyLocationData locData;

    /**
     * Marker objects built and added on the first fix, then updated in place on later fixes.
     */
    private CBaiduMarker mBaiduLocateMarker;

    private CGoogleMarker mGoogleLocateMarker;

    public CMapLocation(CBaiduMapView baiduMapView) {
        super();
        this.mBaiduMapView = baiduMapView;
        this.mLocatedFailed = 0;
    }

    public CMapLocation(CGoogleMapView googleMapView) {
        super();
        this.mGoogleMapView = googleMapView;
        this.mLocatedFailed = 0;
    }

    /**
     * 手动触发一次定位操作
     */
    public void performMyLocation() {
        // Passes a null view, which is fine because onClick never reads its argument.
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        // Nothing is located without a map view. Resetting the counter gives each click a fresh
        // budget of two attempts.
        if (mBaiduMapView != null || mGoogleMapView != null) {
            mLocatedFailed = 0;
            gotoLocate();
        }
    }

    /**
     * @return the enableDirection
     */
    public boolean isEnableDirection() {
        return enableDirection;
    }

    /**
     * @param enableDirection
     *           the enableDirection to set
     */
    public void enableLocationDirection(boolean enableDirection) {
        // Only read when locating starts. Turning it on later does not register the sensor until
        // the next locate.
        this.enableDirection = enableDirection;
    }

    /**
     * 加载传感器
     */
    private void checkSensorManager() {
        // 初始化方向传感器
        if (mSensorManager == null) {
            // The context comes from FoundationContextHolder, not from the map view.
            mSensorManager = (SensorManager) FoundationContextHolder.getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if (mSensorManager != null && !hasSensorManagerRegistered) {
            // TYPE_ORIENTATION gives the azimuth in degrees in values[0]. SENSOR_DELAY_UI asks for
            // a rate suited to UI updates.
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_UI);
            hasSensorManagerRegistered = true;
        }
    }

    /**
     * <p>
     * Description: 一键定位
     * </p>
     */
    private void gotoLocate() {
        // Trace: a click sets the counter to 0, and the first attempt passes false. A failure
        // makes it 1 and retries with true. A second failure makes it 2, and this check stops
        // further attempts.
        if (mLocatedFailed <= 1) { // 尝试开2次网络进行定位
            if (mBaiduMapView != null && enableDirection) {
                checkSensorManager();
            }
            // Passes 15 * 1000 = 15000 as the first argument. The second argument is true only
            // after an earlier failure in this run.
            CTLocationManager.getInstance().startLocating(15 * 1000, this.mLocatedFailed > 0,
                    new CTLocationListener() {

                        @Override
                        public void onLocationFail(CTLocation.CTLocationFailType reason) {
                            switch (reason) {
                                default:
                                    // Every failure reason falls into the default branch, so the
                                    // reason never changes the retry.
                                    mLocatedFailed++;
                                    // 立即重新定位
                                    gotoLocate();
                                    break;
                            }
                        }

                        @Override
                        public void onLocationCtripCity(CTCtripCity ctripCity) {

                        }

                        @Override
                        public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
                        }

                        @Override
                        public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                            mLocatedFailed = 0;
                            if (coordinate != null) {
                                // Baidu shows the fix through its location layer and centers on
                                // it. Google uses a marker object.
                                if (mBaiduMapView != null) {
                                    showLocationMarker(coordinate, true);
                                } else if (mGoogleMapView != null) {
                                    addGoogleLocationMarker(coordinate);
                                }
                            }
                        }
                    }, true);
        }
    }

    public void showCurrentLocationMarkOnBaiduMap() {
        if (mBaiduMapView != null) {
            if (enableDirection) {
                checkSensorManager();
            }
            // A single attempt with no retry and no centering. Failures are ignored, and a fix
            // only moves the location layer.
            CTLocationManager.getInstance().startLocating(new CTLocationListener() {
                @Override
                public void onLocationFail(CTLocation.CTLocationFailType reason) {
                    switch (reason) {
                        default:
                            break;
                    }
                }

                @Override
                public void onLocationCtripCity(CTCtripCity ctripCity) {

                }

                @Override
                public void onGeoAddressSuccess(CTGeoAddress geoAddress) {

                }

                @Override
                public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                    mLocatedFailed = 0;
                    if (coordinate != null && mBaiduMapView != null) {
                        showLocationMarker(coordinate, false);
                    }
                }
            });
        }
    }

    /**
     * 添加百度地图标记
     */
    private void addBaiduLocationMarker(CTCoordinate2D coordinate, boolean whetherMoveCenter) {
        // Builds a CURRENT_POS icon model from the fix, mapping its coordinate type by name. It
        // adds a marker on first use and updates it afterwards; centering happens only when
        // whetherMoveCenter is true.
        if (mBaiduMapView != null && coordinate != null) {
            CtripMapMarkerModel mapMarkerModel = new CtripMapMarkerModel();
            mapMarkerModel.mMakerColorType = CtripMapMarkerModel.MarkerColorType.NORMAL;
            mapMarkerModel.mType = CtripMapMarkerModel.MarkerType.ICON;
            mapMarkerModel.mIconType = CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
            mapMarkerModel.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
            CtripMapLatLng latLng = new CtripMapLatLng();
            latLng.setLatLng(coordinate.latitude, coordinate.longitude);
            latLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(coordinate.coordinateType.getName()));
            mapMarkerModel.mCoordinate = latLng;
            if (mBaiduLocateMarker == null) {
                mBaiduLocateMarker = new CBaiduMarker.MarkerBuilder().setMapMarkerModel(mapMarkerModel)
                        .setBindedMapView(mBaiduMapView).build();
                mBaiduLocateMarker.add();
            } else {
                mBaiduLocateMarker.update(mapMarkerModel);
            }

            LatLng animateLatLng = mapMarkerModel.mCoordinate.convertBD02LatLng();
            LogUtil.d("animateToCoordinate",animateLatLng.latitude + "," + animateLatLng.longitude);
            if (whetherMoveCenter) {
                mBaiduMapView.animateToCoordinate(animateLatLng);
            }
        }
    }

    /**
     * Draws the position through Baidu's built-in my-location layer rather than a marker object.
     * The marker model here only carries the coordinate and converts it.
     */
    private void showLocationMarker(CTCoordinate2D coordinate, boolean whetherMoveCenter) {
        if (mBaiduMapView != null && coordinate != null) {
            CtripMapMarkerModel mapMarkerModel = new CtripMapMarkerModel();
            mapMarkerModel.mMakerColorType = CtripMapMarkerModel.MarkerColorType.NORMAL;
            mapMarkerModel.mType = CtripMapMarkerModel.MarkerType.ICON;
            mapMarkerModel.mIconType = CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
            mapMarkerModel.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
            CtripMapLatLng latLng = new CtripMapLatLng();
            latLng.setLatLng(coordinate.latitude, coordinate.longitude);
            latLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(coordinate.coordinateType.getName()));
            mapMarkerModel.mCoordinate = latLng;
            if (mLocationMarker == null) {
                // The icon is chosen only once. If the sensor registers after the first fix, the
                // icon without the sensor stays.
                mLocationMarker = BitmapDescriptorFactory.fromResource(hasSensorManagerRegistered ? R.drawable.cmap_marker_location_with_sensor : R.drawable.cmap_marker_location);
            }
            LatLng animateLatLng = mapMarkerModel.mCoordinate.convertBD02LatLng();
            mCurrentLat = animateLatLng.latitude;
            mCurrentLon = animateLatLng.longitude;
            mBaiduMapView.getBaiduMap().setMyLocationEnabled(true);
            locData = new MyLocationData.Builder()
                    .accuracy((float) coordinate.accuracy)
                    .latitude(mCurrentLat).longitude(mCurrentLon)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).build();

            mBaiduMapView.getBaiduMap().setMyLocationData(locData);
            // The true flag shows direction. The last two ints are the accuracy circle's fill
            // colour (alpha 0x1A, mostly transparent) and its stroke colour (0).
            MyLocationConfiguration config
                    = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mLocationMarker, Color.parseColor("#1A0099FF"), 0);
            mBaiduMapView.getBaiduMap().setMyLocationConfiguration(config);
            if (whetherMoveCenter) {
                mBaiduMapView.animateToCoordinate(animateLatLng);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mBaiduMapView != null) {
            double distance = event.values[SensorManager.DATA_X];
            // Only a change of more than one degree from the previous reading is pushed. For
            // example, 10.0 then 11.5 sets the heading to 11, while 10.0 then 10.8 does not. lastX
            // still follows every reading.
            if (Math.abs(distance - lastX) > 1.0) {
                mCurrentDirection = (int) distance;
                locData = new MyLocationData.Builder()
                        .accuracy(locData != null ? locData.accuracy : 0)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mCurrentDirection).latitude(mCurrentLat)
                        .longitude(mCurrentLon).build();
                mBaiduMapView.getBaiduMap().setMyLocationData(locData);
            }
            lastX = distance;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 添加谷歌地图类型标记
     */
    private void addGoogleLocationMarker(CTCoordinate2D coordinate) {
        // Does nothing until the Google map reports it has loaded, so a fix that arrives earlier
        // is dropped.
        if (mGoogleMapView != null && coordinate != null && mGoogleMapView.isMapLoaded()) {
            CtripMapMarkerModel mapMarkerModel = new CtripMapMarkerModel();
            mapMarkerModel.mMakerColorType = CtripMapMarkerModel.MarkerColorType.NORMAL;
            mapMarkerModel.mType = CtripMapMarkerModel.MarkerType.ICON;
            mapMarkerModel.mIconType = CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
            mapMarkerModel.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
            CtripMapLatLng latLng = new CtripMapLatLng();
            latLng.setLatLng(coordinate.latitude, coordinate.longitude);
            latLng.setCoordinateType(CtripMapLatLng.getMapTypeFromString(coordinate.coordinateType.getName()));
            mapMarkerModel.mCoordinate = latLng;
            if (mGoogleLocateMarker == null) {
                mGoogleLocateMarker = new CGoogleMarker.MarkerBuilder()
                        .setMapMarkerModel(mapMarkerModel)
                        .setBindedMapView(mGoogleMapView)
                        .build();
                mGoogleLocateMarker.add();
            } else {
                mGoogleLocateMarker.update(mapMarkerModel);
            }
            // Unlike the Baidu path, this one always recenters, passing the CtripMapLatLng
            // directly with no conversion.
            mGoogleMapView.animateToCoordinate(latLng);
        }
    }

    /**
     * 销毁时调用remove，注销传感器并移除定位标记
     */
    public void remove() {
        // Unregisters only if registered, so a second call to remove() skips this step.
        if (hasSensorManagerRegistered) {
            mSensorManager.unregisterListener(this);
            hasSensorManagerRegistered = false;
        }

        // Only one marker can exist because only one map view is set; Baidu's is checked first.
        if (mBaiduLocateMarker != null) {
            mBaiduLocateMarker.remove();
        } else if (mGoogleLocateMarker != null) {
            mGoogleLocateMarker.remove();
        }

        // mLocationMarker exists only after showLocationMarker has run, so the layer is switched
        // off only in that case. The bitmap is recycled and set to null so a later fix creates it
        // again.
        if (mLocationMarker != null) {
            if (mBaiduMapView != null) {
                mBaiduMapView.getBaiduMap().setMyLocationEnabled(false);
            }
            mLocationMarker.recycle();
            mLocationMarker = null;
        }

    }
}
