/*
 * Drives one Robolectric scenario in which the user's own location is found and shown on a Baidu
 * map view. A local server gets a single city record, then fine-location permission, the location
 * switch and the GPS provider are turned on in the shadow LocationManager, and an orientation
 * sensor is added to the shadow SensorManager, all before the location helper starts. A simulated
 * GPS fix must then appear on the map converted from WGS84 to BD09, with its accuracy kept, and
 * the camera must centre on it. An orientation event must turn the point without moving it, and
 * removal must switch the layer off and unregister the sensor listener.
 */
package ctrip.android.map;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MyLocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.location.CTLocationManager;
import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;
import replacement.SoaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own position on a Baidu map: located, shown with its accuracy, turned with the heading. */
@RunWith(RobolectricTestRunner.class)
public class CMapLocationTest {

    @Test
    public void aLocateShowsTheFixInBd09WithItsAccuracyCentresTheMapAndFollowsTheHeading() throws Exception {
        // The server starts first and is given its city record before any map or location code
        // runs.
        SoaServer server = HttpTestSupport.start();
        JSONObject shanghai = new JSONObject();
        shanghai.put("cityID", "2");
        shanghai.put("cityName", "上海");
        shanghai.put("province", "上海");
        shanghai.put("country", "中国");
        shanghai.put("latitude", 31.2304);
        shanghai.put("longitude", 121.4737);
        server.cities.add(shanghai);
        Application app = RuntimeEnvironment.getApplication();
        // Permission, the location switch and the GPS provider are all set up before
        // performMyLocation below makes the location request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setLocationEnabled(true);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensorShadow = shadowOf(sensors);
        // This sensor instance is registered on the shadow manager so that direction tracking has
        // a sensor to listen to; the same instance is named again in the event sent further down.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensorShadow.addSensor(orientation);
        // the start chain's call, until AppInitializer makes it
        CTLocationManager.getInstance(app);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CBaiduMapView view = new CBaiduMapView(activity);
        activity.setContentView(view);
        // Idling the main looper lets the view's posted setup finish before getBaiduMap is read.
        shadowOf(Looper.getMainLooper()).idle();
        final BaiduMap map = view.getBaiduMap();
        CMapLocation location = new CMapLocation(view);
        // Direction is enabled before locating, which makes the helper a sensor listener; the last
        // assertion checks that remove undoes this.
        location.enableLocationDirection(true);
        location.performMyLocation();
        shadowOf(Looper.getMainLooper()).idle();

        // The fix carries both a wall-clock time and an elapsed-realtime stamp, so it counts as
        // current.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.45);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(system).simulateLocation(fix);
        // The fix reaches the map asynchronously, so the test polls until the map holds location
        // data.
        HttpTestSupport.await(() -> map.getLocationData() != null);

        // The expected point comes from the same WGS84-to-BD09 converter, so the assertions check
        // against the conversion and not against fixed numbers, within 1e-5 degree.
        ConvertResult bd09 = GeoConvert.convertByGeoPoint(31.2, 121.45, GeoType.WGS84, GeoType.BD09);
        MyLocationData shown = map.getLocationData();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(bd09.geoPoint.latitude, shown.latitude, 1e-5);
        assertEquals(bd09.geoPoint.longitude, shown.longitude, 1e-5);
        assertEquals(20, shown.accuracy, 1e-6);
        assertEquals(bd09.geoPoint.latitude, map.getMapStatus().target.latitude, 1e-5);
        assertEquals(bd09.geoPoint.longitude, map.getMapStatus().target.longitude, 1e-5);

        // the heading turns the point and keeps its place and accuracy
        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{90.6f, 0, 0}).build());
        // A heading of 90.6 must show as exactly 90 with zero tolerance, so the fraction is
        // dropped rather than rounded, which would give 91.
        assertEquals(90, map.getLocationData().direction, 0);
        assertEquals(20, map.getLocationData().accuracy, 1e-6);
        // Compared with zero tolerance against the data captured before the event, so the heading
        // update must leave the position untouched.
        assertEquals(shown.latitude, map.getLocationData().latitude, 0);

        location.remove();
        assertFalse(map.isMyLocationEnabled());
        assertFalse(sensorShadow.hasListener(location));
    }
}
