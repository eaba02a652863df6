/*
 * Declares the operations a map view implementation provides: camera control by zoom, center, span
 * and position; adding and removing markers; route search, and path info through a callback;
 * drawing and clearing polylines; switching the custom style; and the lifecycle methods onPause,
 * onResume and onDestroy. Only the contract is given here; the behaviour lives in the implementing
 * classes.
 */
package ctrip.android.map;

import java.util.List;
import java.util.Map;

public interface IMapView {
    void setZoomLevel(double newZoomLevel);

    void setMapCenter(CtripMapLatLng center);

    void setMapCenterWithZoomLevel(CtripMapLatLng center, double zoomLevel, boolean animated);

    CMapMarker addMarker(CtripMapMarkerModel markerModel);

    void removeMarker(CMapMarker marker);

    void clearMarker();

    void zoomToSpanWithPadding(List<CtripMapLatLng> pointList, Map<String, Integer> paddingMap, boolean mapLastRectPos);

    void zoomToSpan(CtripMapLatLng northeastPoint, CtripMapLatLng southwestPoint);


    void clearRouter();


    void searchRoute(CtripMapRouterModel routerModel);


    void searchRoute(CtripMapRouterModel routerModel, int color, int width, boolean flag);

    void calculatePathInfo(CtripMapRouterModel routerModel, RouterSearchCallback callback);

    void moveToPosition(CtripMapLatLng position, boolean animated);

    void drawPolyline(List<CtripMapLatLng> mapLatLngs, int color, int width, boolean isDash, boolean removePolyLine);

    void onPause();

    void onResume();

    void clearAllPolyLineForProxyView();

    void onDestroy();

    void enableMapCustomStyle(boolean enable);
}
