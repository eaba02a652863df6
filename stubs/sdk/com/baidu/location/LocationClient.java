package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ctrip.geo.convert.ConvertResult;
import ctrip.geo.convert.GeoConvert;
import ctrip.geo.convert.GeoType;

/**
 * Stand-in for the Baidu Location SDK's LocationClient. It takes its fixes from Android's LocationManager
 * (GPS when the option opens it, and the network provider), converts them from WGS84 to the option's
 * coordinate type with ctrip.geo.convert, and hands them to its listeners on the main thread, every scan
 * span, or once when the span is under a second. Without the location permission it reports
 * TypeCriteriaException.
 */
public class LocationClient {
    private final Context context;
    private final List<Object> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private Location lastFix;
    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastFix = location;
            if (option.scanSpan < 1000) {
                stop();
            }
            deliver(toBDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getAllProviders()) {
                if (LocationManager.NETWORK_PROVIDER.equals(provider)
                        || (option.openGps && LocationManager.GPS_PROVIDER.equals(provider))) {
                    manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, systemListener,
                            Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            BDLocation failure = new BDLocation();
            failure.locType = BDLocation.TypeCriteriaException;
            deliver(failure);
        }
    }

    /**
     * Only hands the last fix out again, at once, and gives nothing before the first fix arrives,
     * while the SDK asks its service for a fresh location.
     */
    public void requestLocation() {
        if (lastFix != null) {
            deliver(toBDLocation(lastFix));
        }
    }

    public void stop() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(systemListener);
    }

    private BDLocation toBDLocation(Location fix) {
        // Any type but bd09ll and gcj02 leaves the fix in WGS84, so an option of bd09 is reported
        // as such but not converted, unlike the SDK.
        GeoType to = "bd09ll".equalsIgnoreCase(option.coorType) ? GeoType.BD09
                : "gcj02".equalsIgnoreCase(option.coorType) ? GeoType.GCJ02 : GeoType.WGS84;
        ConvertResult converted = GeoConvert.convertByGeoPoint(fix.getLatitude(), fix.getLongitude(), GeoType.WGS84, to);
        BDLocation location = new BDLocation();
        location.latitude = converted.geoPoint.latitude;
        location.longitude = converted.geoPoint.longitude;
        location.radius = fix.getAccuracy();
        location.coorType = option.coorType;
        // Only the GPS or network type is given here, never the offline type the SDK can report.
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.locationID = fix.getProvider() + "-" + fix.getTime();
        return location;
    }

    private void deliver(BDLocation location) {
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof BDAbstractLocationListener) {
                ((BDAbstractLocationListener) listener).onReceiveLocation(location);
            } else {
                ((BDLocationListener) listener).onReceiveLocation(location);
            }
        }
    }
}
