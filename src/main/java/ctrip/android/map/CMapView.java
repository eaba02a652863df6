/*
 * Wraps a Google-backed map view in a FrameLayout and gives callers one map API whose coordinates
 * are converted before they reach it. initMap stores the props and load callback, then builds a
 * CGoogleMapView with this class registered as its load, zoom, center and route listener. Those
 * events are relayed to whatever caller listeners were set, and marker events arrive the same way
 * through each marker built here. Most map operations convert coordinates to the current map type
 * and delegate to mMapView, which stays null until initMap runs with non-null props. Lifecycle
 * calls are forwarded only once that view exists.
 */
package ctrip.android.map;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ctrip.android.map.google.CGoogleMapProps;
import ctrip.android.map.google.CGoogleMapView;
import ctrip.android.map.google.CGoogleMarker;
import ctrip.android.map.google.OnGMapAttributesCallback;
import ctrip.android.map.google.OnGMapCenterChangeListener;
import ctrip.android.map.google.OnGMapLoadedCallback;
import ctrip.android.map.google.OnGMapZoomChangeListener;
import ctrip.android.map.model.CMapProperty;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.GeoUtils;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CMapView extends FrameLayout implements CMapMarkerCallback, IMapView, CGoogleMapView.OnRouteLineCallback, OnGMapCenterChangeListener, OnGMapLoadedCallback, OnGMapZoomChangeListener {

    private static final String TAG = "CMapView";

    public static final String NAVIGATION_MODE_DRIVING = "driving";
    public static final String NAVIGATION_MODE_WALKING = "walking";
    public static final String NAVIGATION_MODE_TRANSIT = "transit";

    private OnMapLoadedCallBack mOnMapLoadedCallBack;
    private Context mContext;
    /**
     * The active map implementation and the target of every delegating call; it is null until
     * initGoogleMap succeeds.
     */
    private IMapView mMapView;
    private OnMapCenterChange mOnMapCenterChange;
    private OnMapZoomChange mOnMapZoomChange;
    private OnMapTypeChange mOnMapTypeChange;
    private CMapMarkerCallback mOnCMapMarkerCallback;
    private Bundle mSavedInstanceState;
    private CMapProps mMapProps;
    /**
     * Only ever set to GOOGLE in this class, and used as the target type for every coordinate
     * conversion before delegation.
     */
    private MapType mMapType = MapType.GOOGLE;
    private OnNavigationClickListener mNavigationClickListener;
    /**
     * Location helper bound to the Google view; it is created in initGoogleMap and handed to the
     * toolbar's location button in showActionItems.
     */
    private CMapLocation mapLocation;

    public CMapView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
    }


    /**
     * Must run before any delegating method, since those call mMapView without a null check.
     * Calling it again replaces the previous map view with a new one built from the new props.
     */
    public void initMap(CMapProps mapProps, Bundle instanceState, OnMapLoadedCallBack callBack) {
        mMapProps = mapProps;
        mSavedInstanceState = instanceState;
        mOnMapLoadedCallBack = callBack;
        initGoogleMap();

    }

    private void initGoogleMap() {
        // With no props there is nothing to build, so mMapView stays null and the load callback is
        // never called.
        if (mMapProps == null) {
            return;
        }
        LogUtil.d(TAG, "start initGoogleMap");

        //convert coordinate if mapcoordinate type is not google
        CtripMapLatLng ctripMapLatLng = GeoUtils.convertGeoType(mMapProps.getMapLatLng(), MapType.GOOGLE);
        // The props are updated in place, so later readers such as the toolbar refresh button get
        // the converted point.
        mMapProps.setMapLatLng(ctripMapLatLng);
        // Config values override the props only when the installed provider returns non-null;
        // otherwise the caller's own locale and keys are kept.
        String languageReg = CTMapConfig.getLocaleCode();
        if (languageReg != null) {
            mMapProps.setLanguageReg(languageReg);
        }
        ArrayList<String> googleKeys = CTMapConfig.getGoogleKeys();
        if (googleKeys != null) {
            mMapProps.setGoogleKeys(googleKeys);
        }
        CGoogleMapProps gProps = new CGoogleMapProps();
        gProps.setInitalLat(mMapProps.getMapLatLng().getLatitude());
        gProps.setInitalLng(mMapProps.getMapLatLng().getLongitude());
        gProps.setInitalZoomLevel(mMapProps.getInitalZoomLevel());
        // Zoom is held to a fixed range of 3 to 20 whatever the props say; only the initial level
        // comes from them.
        gProps.setMaxZoomLevel(20);
        gProps.setMinZoomLevel(3);
        gProps.setBizType(mMapProps.getBizType());
        gProps.setLanguageReg(mMapProps.getLanguageReg());
        gProps.setGoogleKeys(mMapProps.getGoogleKeys());
        CGoogleMapView googleMapView = new CGoogleMapView(mContext, gProps);
        googleMapView.setNavBarVisibility(false);
        googleMapView.setToolBarVisibility(false);
        // Registering this class as each listener is what lets the relay methods below pass events
        // on to the caller's listeners.
        googleMapView.setGMapLoadCallback(this);
        googleMapView.setZoomChangeListener(this);
        googleMapView.setCenterChangeListener(this);
        googleMapView.setOnRouteLineCallback(this);
        googleMapView.disableGooglePOIInfoWindow();
        googleMapView.checkGoogleMapEnableByPing();


        mMapView = googleMapView;
        mMapType = MapType.GOOGLE;
        mapLocation = new CMapLocation((CGoogleMapView) mMapView);
        // Clearing first keeps at most one map child in this layout when initMap is called more
        // than once.
        removeAllViews();
        addView(googleMapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only a listener set before initMap hears this, because the type is reported here and not
        // when the listener is set later.
        if (mOnMapTypeChange != null) {
            mOnMapTypeChange.onMapTypeChange(mMapType);
        }

    }

    public IMapView getMapView() {
        return mMapView;
    }


    @Override
    public void moveToPosition(CtripMapLatLng ctripMapLatLng, boolean resetBounds) {
        // Caller coordinates may be in any supported type; converting to mMapType first means the
        // wrapped view only receives points in its own system.
        CtripMapLatLng ctripMapLatLng1 = GeoUtils.convertGeoType(ctripMapLatLng, mMapType);
        mMapView.moveToPosition(ctripMapLatLng1, resetBounds);
    }

    @Override
    public void setMapCenter(CtripMapLatLng ctripMapLatLng) {
        CtripMapLatLng ctripMapLatLng1 = GeoUtils.convertGeoType(ctripMapLatLng, mMapType);
        mMapView.setMapCenter(ctripMapLatLng1);
    }

    @Override
    public void zoomToSpan(CtripMapLatLng southwest, CtripMapLatLng northeast) {
        CtripMapLatLng southwest2 = GeoUtils.convertGeoType(southwest, mMapType);
        CtripMapLatLng northeast2 = GeoUtils.convertGeoType(northeast, mMapType);
        mMapView.zoomToSpan(southwest2, northeast2);

    }

    @Override
    public void setMapCenterWithZoomLevel(CtripMapLatLng ctripMapLatLng, double zoomLevel, boolean resetBounds) {
    }

    @Override
    public void zoomToSpanWithPadding(List<CtripMapLatLng> mapCoordination, Map<String, Integer> boundPadding, boolean reloadBounds) {
    }

    @Override
    public void searchRoute(CtripMapRouterModel routerModel) {
        // The conversion's result is not used and the same object is passed on, so the conversion
        // acts on the caller's route model itself.
        GeoUtils.convertGeoTypeForRouteModel(routerModel, mMapType);
        mMapView.searchRoute(routerModel);
    }

    @Override
    public void searchRoute(CtripMapRouterModel routerModel, int width, int color, boolean shouldScale) {

    }

    @Override
    public void calculatePathInfo(CtripMapRouterModel routeModel, RouterSearchCallback routerSearchCallback) {
        GeoUtils.convertGeoTypeForRouteModel(routeModel, mMapType);
        mMapView.calculatePathInfo(routeModel, routerSearchCallback);
    }

    @Override
    public void clearAllPolyLineForProxyView() {
        mMapView.clearAllPolyLineForProxyView();
    }

    @Override
    public void drawPolyline(List<CtripMapLatLng> positionCoordinates, int width, int color, boolean onTop, boolean shouldScale) {

    }

    @Override
    public void enableMapCustomStyle(boolean enable) {

    }

    @Override
    public void onRouteLineCallback(String result) {

    }

    @Override
    public void setZoomLevel(double zoomLevel) {
        mMapView.setZoomLevel(zoomLevel);
    }

    /**
     * The callback is reached only when the map is a CGoogleMapView; for any other view, or before
     * initMap, nothing is reported.
     */
    public void getMapProperty(final OnCMapPropertyCallback propertyCallback) {
        if (mMapView instanceof CGoogleMapView) {
            ((CGoogleMapView) mMapView).getMapPropterties(new OnGMapAttributesCallback() {
                @Override
                public void onMapProperties(JSONObject mapProperties) {
                    CMapProperty mapProperty = new CMapProperty();
                    // Expected shape: mapCenter with lat and lng, a top-level zoomLevel, and
                    // visibleRect with swLat, swLng, neLat and neLng. getJSONObject throws when
                    // mapCenter or visibleRect is absent, and the catch keeps whatever was set so
                    // far; a missing visibleRect, for example, yields center and zoom but no
                    // bounds. optDouble gives NaN for absent numeric keys.
                    if (mapProperties != null) {
                        try {
                            JSONObject mapCenter = mapProperties.getJSONObject("mapCenter");
                            CtripMapLatLng ctripMapLatLng = new CtripMapLatLng();
                            ctripMapLatLng.setLatLng(mapCenter.optDouble("lat"), mapCenter.optDouble("lng"));
                            mapProperty.setCenterLatLng(ctripMapLatLng);

                            double zoomLevel = mapProperties.optDouble("zoomLevel");
                            mapProperty.setZoomLevel(zoomLevel);

                            JSONObject visibility = mapProperties.getJSONObject("visibleRect");
                            CtripMapLatLngBounds bounds = new CtripMapLatLngBounds();

                            ctripMapLatLng = new CtripMapLatLng();
                            ctripMapLatLng.setLatLng(visibility.optDouble("swLat"), visibility.optDouble("swLng"));
                            bounds.southwest = ctripMapLatLng;

                            ctripMapLatLng = new CtripMapLatLng();
                            ctripMapLatLng.setLatLng(visibility.optDouble("neLat"), visibility.optDouble("neLng"));
                            bounds.northeast = ctripMapLatLng;
                            mapProperty.setVisibleBound(bounds);
                        } catch (Exception e) {

                        }
                    }
                    // The caller is notified even when parsing failed or no JSON came back, and
                    // then receives a property with unset fields.
                    if (propertyCallback != null) {
                        propertyCallback.onCMapPropertyCallback(mapProperty);
                    }
                }
            });
        }
    }

    @Override
    public CMapMarker addMarker(CtripMapMarkerModel markerModel) {
        // A plain marker is the bubble case with no bubble.
        return addMarkerWithBubble(markerModel, null);
    }

    public CMapMarker addMarkerWithBubble(CtripMapMarkerModel markerModel, CtripMapMarkerModel bubbleModel) {
        if (markerModel == null) {
            return null;
        }
        // Converts the marker's coordinate for the current map in place, so the bubble that copies
        // it below is drawn at the same converted point.
        GeoUtils.convertGeoTypeForModel(mMapView, markerModel);
        if (bubbleModel != null) {
            bubbleModel.mCoordinate = markerModel.mCoordinate;
        }
        CGoogleMarker marker;
        // Only a Google view can host markers here; for any other view, or before initMap, null is
        // returned.
        if (mMapView != null && mMapView instanceof CGoogleMapView) {
            // Passing this as the marker callback routes clicks and drags through onMarkerClick
            // and the drag methods to mOnCMapMarkerCallback.
            marker = new CGoogleMarker.MarkerBuilder()
                    .setBindedMapView((CGoogleMapView) mMapView)
                    .setMapMarkerModel(markerModel)
                    .setMarkerCallback(this)
                    .build();
            if (bubbleModel != null) {
                bubbleModel.mCoordinate = markerModel.mCoordinate;
                CGoogleMarker bubble = new CGoogleMarker.MarkerBuilder()
                        .setBindedMapView((CGoogleMapView) mMapView)
                        .setMapMarkerModel(bubbleModel)
                        .setMarkerCallback(this)
                        .build();
                // The bubble is attached before marker.add(), so the marker already holds it when
                // added.
                marker.setBubble(bubble);
            }
            marker.add();
        } else {
            marker = null;
        }

        return marker;
    }

    @Override
    public void removeMarker(CMapMarker baseMarker) {
        if (baseMarker == null) {
            return;
        }
        // Null markers are ignored; otherwise removal is left to the wrapped view, which requires
        // initMap to have run.
        mMapView.removeMarker(baseMarker);
    }

    @Override
    public void clearMarker() {
        mMapView.clearMarker();
    }

    @Override
    public void clearRouter() {
        mMapView.clearRouter();
    }

    public void updateMarker(CMapMarker marker) {
        if (marker == null) {
            return;
        }
        // Re-applies the marker's own mParamsModel, so callers change that model first and then
        // call this; markers of other types are ignored.
        if (mMapView instanceof CGoogleMapView && marker instanceof CGoogleMarker) {
            ((CGoogleMarker) marker).update(marker.mParamsModel);
        }
    }


    public void setOnCMapMarkerCallback(CMapMarkerCallback onCMapMarkerCallback) {
        mOnCMapMarkerCallback = onCMapMarkerCallback;
    }

    public void setOnMapCenterChange(OnMapCenterChange onMapCenterChange) {
        mOnMapCenterChange = onMapCenterChange;
    }

    public void setOnMapZoomChange(OnMapZoomChange onMapZoomChange) {
        mOnMapZoomChange = onMapZoomChange;
    }


    public void setOnMapTypeChange(OnMapTypeChange onMapTypeChange) {
        mOnMapTypeChange = onMapTypeChange;
    }


    @Override
    public void onMapLoaded() {
        if (mOnMapLoadedCallBack != null) {
            mOnMapLoadedCallBack.onMapLoaded(true);
        }
        // The POI info-window suppression set in initGoogleMap is applied again once the map has
        // loaded.
        if (mMapView instanceof CGoogleMapView) {
            ((CGoogleMapView) mMapView).disableGooglePOIInfoWindow();
        }
    }

    @Override
    public void onMapLoadFailed() {
        if (mOnMapLoadedCallBack != null) {
            mOnMapLoadedCallBack.onMapLoaded(false);
        }
    }

    @Override
    public void onMarkerClick(CMapMarker marker) {
        // Each marker event is forwarded only if a caller callback is set; otherwise it is
        // dropped.
        if (mOnCMapMarkerCallback != null) {
            mOnCMapMarkerCallback.onMarkerClick(marker);
        }
    }

    @Override
    public void onMarkerDrag(CMapMarker marker) {
        if (mOnCMapMarkerCallback != null) {
            mOnCMapMarkerCallback.onMarkerDrag(marker);
        }
    }

    @Override
    public void onMarkerDragEnd(CMapMarker marker) {
        if (mOnCMapMarkerCallback != null) {
            mOnCMapMarkerCallback.onMarkerDragEnd(marker);
        }
    }

    @Override
    public void onMarkerDragStart(CMapMarker marker) {
        if (mOnCMapMarkerCallback != null) {
            mOnCMapMarkerCallback.onMarkerDragStart(marker);
        }
    }


    @Override
    public void gMapZoomChange(double zoomLevel) {
        // Zoom and center events from the Google view are forwarded as they arrive; with no
        // listener set they are dropped.
        if (mOnMapZoomChange != null) {
            mOnMapZoomChange.onMapZoomChange(zoomLevel);
        }
    }

    @Override
    public void gMapCenterChange(CtripMapLatLng latLng) {
        if (mOnMapCenterChange != null) {
            mOnMapCenterChange.onMapCenterChange(latLng);
        }
    }


    @Override
    public void onResume() {
        // Lifecycle calls made before a map exists are ignored rather than failing.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    public void showActionItems(List<String> items) {
        CtripMapToolBarView mapToolbarView;
        // Only the Google view provides a toolbar; with any other view nothing is shown.
        if (mMapView instanceof CGoogleMapView) {
            mapToolbarView = ((CGoogleMapView) mMapView).getMapToolBarView();
        } else {
            mapToolbarView = null;
        }
        if (mapToolbarView != null) {
            mapToolbarView.setVisibility(VISIBLE);
            // items is read only when a toolbar exists and must then be non-null; names other than
            // refresh and location have no effect.
            if (items.contains("refresh")) {
                mapToolbarView.setRefreshVisibility(true);
                mapToolbarView.setRefreshButton(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMapProps != null) {
                            // Calls mMapView directly rather than this.moveToPosition, because the
                            // stored point was already converted to Google coordinates in
                            // initGoogleMap.
                            mMapView.moveToPosition(mMapProps.getMapLatLng(), true);
                        }
                    }
                });
            }
            if (items.contains("location")) {
                //添加定位
                mapToolbarView.setLocationVisibility(true);
                // Uses the CMapLocation created around the current map view in initGoogleMap.
                mapToolbarView.setLocationButton(mapLocation);
            }
        }
    }

    /**
     * Receives the parsed center, zoom and visible bounds from getMapProperty.
     */
    public interface OnCMapPropertyCallback {
        void onCMapPropertyCallback(CMapProperty cMapProperty);
    }


    public interface OnMapZoomChange {
        void onMapZoomChange(double zoomLevel);
    }

    public interface OnMapCenterChange {
        void onMapCenterChange(CtripMapLatLng ctripMapLatLng);
    }

    /**
     * isSuccess is true when called from onMapLoaded and false when called from onMapLoadFailed.
     */
    public interface OnMapLoadedCallBack {
        void onMapLoaded(boolean isSuccess);
    }

    public interface OnMapTypeChange {
        void onMapTypeChange(MapType mapType);
    }

    public interface OnCloseMapClickListener {
        void onCloseMap();
    }

    public interface OnNavigationClickListener {
        void onNavigate();
    }
}
