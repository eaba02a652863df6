package ctrip.android.map.util;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.IMapView;
import ctrip.android.map.google.CGoogleMapView;
import ctrip.android.map.model.MapType;

/**
 * Brings coordinates into the datum a map draws in. Google's page takes GCJ02 in mainland China and
 * WGS84 elsewhere (as CtripMapLatLng.convertWGS84LatLng gives); the Baidu views convert each point
 * to BD09 themselves, so for them a point stays as it is.
 */
public class GeoUtils {

    public static CtripMapLatLng convertGeoType(CtripMapLatLng latLng, MapType mapType) {
        if (latLng == null) {
            return null;
        }
        CtripMapLatLng result = new CtripMapLatLng();
        result.setCoordinateType(latLng.getCoordinateType());
        result.setLatLng(latLng.getLatitude(), latLng.getLongitude());
        if (mapType == MapType.GOOGLE) {
            result.convertWGS84LatLng();
        }
        return result;
    }

    public static void convertGeoTypeForRouteModel(CtripMapRouterModel routerModel, MapType mapType) {
        if (routerModel != null) {
            routerModel.mStartLatLng = convertGeoType(routerModel.mStartLatLng, mapType);
            routerModel.mEndLatLng = convertGeoType(routerModel.mEndLatLng, mapType);
        }
    }

    public static void convertGeoTypeForModel(IMapView mapView, CtripMapMarkerModel markerModel) {
        if (markerModel != null) {
            markerModel.mCoordinate = convertGeoType(markerModel.mCoordinate,
                    mapView instanceof CGoogleMapView ? MapType.GOOGLE : MapType.BAIDU);
        }
    }
}
