/*
 * Checks CTLocationManager's locating flow under Robolectric. The location permission and both
 * providers are enabled on the shadow LocationManager, and fixes are pushed in with
 * simulateLocation. The main looper is advanced by hand, so timeouts and posted work run only when
 * a test lets them. Every outcome reaches one listener that appends to heard, so tests read the
 * callbacks in order: coordinate, then geo address, then city, or a fail type. City lookups go to
 * the local SoaServer, whose cities table setUp fills with two rows. tearDown switches off the
 * mock coordinate and the system mock, which are set through static CTLocationUtil calls.
 */
package ctrip.android.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.http.HttpTestSupport;
import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;
import replacement.SoaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CTLocationManagerTest {
    private Application app;
    private SoaServer server;
    private final List<Object> heard = new ArrayList<>();
    /**
     * Shared by every test: coordinates, addresses, cities and fail types all land in heard in
     * arrival order.
     */
    private final CTLocationListener listener = new CTLocationListener() {
        public void onCoordinateSuccess(CTCoordinate2D coordinate) { heard.add(coordinate); }
        public void onGeoAddressSuccess(CTGeoAddress geoAddress) { heard.add(geoAddress); }
        public void onLocationCtripCity(CTCtripCity city) { heard.add(city); }
        public void onLocationFail(CTLocation.CTLocationFailType type) { heard.add(type); }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpTestSupport.start();
        // the manager keeps the first context it is given: each test's application starts it anew
        java.lang.reflect.Field instance = CTLocationManager.class.getDeclaredField("mLocationManager");
        // setAccessible is needed for the non-public field, and set(null, null) works because the
        // instance argument is ignored for a static field.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The base state is the fine location permission granted, location on, and both the GPS
        // and network providers enabled; the permission test revokes the permission afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(system()).setLocationEnabled(true);
        shadowOf(system()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(system()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The tests expect a fix at 31.2, 121.45 to resolve to the 上海 row with id 2, and the point
        // 39.9, 116.4 to resolve to the 北京 row.
        server.cities.add(city("2", "上海", "上海", 31.2304, 121.4737));
        server.cities.add(city("1", "北京", "北京", 39.9042, 116.4074));
    }

    @After
    public void tearDown() {
        CTLocationUtil.setMockCoordinate(null);
        CTLocationUtil.setSysMockEnable(false);
    }

    private static JSONObject city(String id, String name, String province, double lat, double lng) {
        JSONObject city = new JSONObject();
        city.put("cityID", id);
        city.put("cityName", name);
        city.put("province", province);
        city.put("country", "中国");
        city.put("district", name + "市区");
        city.put("latitude", lat);
        city.put("longitude", lng);
        return city;
    }

    /**
     * Both the wall-clock time and the elapsed-realtime nanos are set to now, so the fix carries a
     * current timestamp on both clocks.
     */
    private static Location fix(String provider, double lat, double lng, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private LocationManager system() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void aFixGivesTheGcj02CoordinateThenTheAddressAndTheCityOnTheMainThread() throws Exception {
        // Tests that pass true as the last argument wait for the address and city callbacks; the
        // two that pass false read only the first callback.
        Object handle = CTLocationManager.getInstance(app).startLocating(15000, false, listener, true);
        // idle runs whatever startLocating posted to the main looper before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(system()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.2, 121.45, 20));
        HttpTestSupport.await(() -> heard.size() >= 3);

        CTCoordinate2D coordinate = (CTCoordinate2D) heard.get(0);
        // The expected point comes from the same GeoConvert WGS84-to-GCJ02 call, so the test pins
        // the conversion rather than fixed numbers.
        ConvertResult gcj = GeoConvert.convertByGeoPoint(31.2, 121.45, GeoType.WGS84, GeoType.GCJ02);
        assertEquals(GeoType.GCJ02, coordinate.coordinateType);
        assertEquals(gcj.geoPoint.latitude, coordinate.latitude, 1e-9);
        assertEquals(gcj.geoPoint.longitude, coordinate.longitude, 1e-9);
        assertEquals(20, coordinate.accuracy, 1e-6);
        assertEquals("上海", ((CTGeoAddress) heard.get(1)).city);
        assertEquals("2", ((CTCtripCity) heard.get(2)).CityEntities.get(0).CityID);
        // Exactly three callbacks arrive: no second coordinate and no fail type follow the city.
        assertEquals(3, heard.size());
        assertEquals("上海", CTLocationUtil.getCachedCtripCity().CityEntities.get(0).CityName);
        assertEquals(CTCountryType.DOMESTIC, CTLocationUtil.getCachedCountryType());
        // The loop keeps the last broadcast with the coordinate-success action; if none was sent,
        // broadcast stays null and the getPackage call below throws.
        Intent broadcast = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            broadcast = "ctrip.location.coordinate.success".equals(sent.getAction()) ? sent : broadcast;
        }
        assertEquals(app.getPackageName(), broadcast.getPackage());
        assertEquals(coordinate.latitude, broadcast.getDoubleExtra("latitude", 0), 1e-9);
        CTLocationManager.getInstance().cancelLocating(handle);
    }

    @Test
    public void withNoFixTheCoordinateTimesOutAfterEightSeconds() {
        CTLocationManager.getInstance(app).startLocating(15000, false, listener, true);
        // Nothing is heard at 7900 ms and the failure is heard by 8100 ms, which places the
        // coordinate timeout in that window, well before the 15000 ms passed to startLocating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate, heard.get(0));
    }

    @Test
    public void aCancelledLocateTellsNothing() {
        Object handle = CTLocationManager.getInstance(app).startLocating(15000, false, listener, true);
        // Cancelling before any looper work runs must suppress every callback, even though a fix
        // arrives and 20 seconds pass, longer than both 8 s and 15000 ms.
        CTLocationManager.getInstance().cancelLocating(handle);
        shadowOf(system()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.2, 121.45, 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void theInternalMockCoordinateIsDeliveredInsteadOfAFix() throws Exception {
        CTCoordinate2D mock = new CTCoordinate2D(116.4, 39.9);
        // The asserted latitude of 39.9 shows the constructor takes longitude first; the mock is
        // delivered within 300 ms of looper time with no fix simulated.
        CTLocationUtil.setMockCoordinate(mock);
        CTLocationManager.getInstance(app).startLocating(15000, false, listener, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(39.9, ((CTCoordinate2D) heard.get(0)).latitude, 0);
        HttpTestSupport.await(() -> heard.size() >= 3);
        // The city resolved from the mock point is the 北京 row seeded in setUp.
        assertEquals("北京", ((CTCtripCity) heard.get(2)).CityEntities.get(0).CityName);
    }

    @Test
    public void theSystemMockGivesTheLastGpsFixAsWgs84() {
        // With the system mock on, the last known GPS location is delivered as provider sys_mock
        // and stays in WGS84, with longitude 116.4 unchanged.
        CTLocationUtil.setSysMockEnable(true);
        shadowOf(system()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, 5));
        CTLocationManager.getInstance(app).startLocating(15000, false, listener, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CTCoordinate2D coordinate = (CTCoordinate2D) heard.get(0);
        assertEquals("sys_mock", coordinate.provider);
        assertEquals(GeoType.WGS84, coordinate.coordinateType);
        assertEquals(116.4, coordinate.longitude, 0);
    }

    @Test
    public void withoutTheLocationPermissionLocatingFailsAtOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission denied, the one-argument startLocating returns null instead of a
        // handle, and the fail type is already in heard without the looper running.
        assertNull(CTLocationManager.getInstance(app).startLocating(listener));
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled, heard.get(0));
    }

    @Test
    public void anEmptyCityTableFailsTheCityAfterTheCoordinate() throws Exception {
        // With no city rows, the coordinate still arrives, and the next callback is the city
        // failure; no address callback comes between them.
        server.cities.clear();
        CTLocationManager.getInstance(app).startLocating(15000, false, listener, true);
        shadowOf(Looper.getMainLooper()).idle();
        // An 80 m network-provider fix shows that the network path delivers too.
        shadowOf(system()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.2, 121.45, 80));
        HttpTestSupport.await(() -> heard.size() >= 2);
        assertTrue(heard.get(0) instanceof CTCoordinate2D);
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity, heard.get(1));
    }

    @Test
    public void anAbsurdRadiusIsDroppedAndTheNextFixIsUsed() throws Exception {
        CTLocationManager.getInstance(app).startLocating(15000, false, listener, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A 90000 m accuracy gets no callback during 1100 ms of looper time, and the next fix, at
        // 30 m, becomes the first coordinate heard.
        shadowOf(system()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.2, 121.45, 90000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(heard.isEmpty());
        shadowOf(system()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.3, 121.45, 30));
        HttpTestSupport.await(() -> !heard.isEmpty());
        assertEquals(30, ((CTCoordinate2D) heard.get(0)).accuracy, 1e-6);
    }
}
