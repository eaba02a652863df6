/*
 * Draws and measures a route between two points on a CGoogleMapView by sending JSON parameters to
 * JavaScript functions through executeJS. draw and calculate share getMapRouterParams, which takes
 * the end points, route type, colour and width from the router model and tags the line with this
 * router's UUID key. remove and destory later use that key to take the line down. calculate
 * installs an OnRouteLineCallback on the view before asking for the route; the reply's distance
 * and duration are written into the model and its status is reported to the CMapRouterCallback.
 * drawPolyline draws a line from caller coordinates without using the model.
 */
package ctrip.android.map.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.map.CMapRouterCallback;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.ICtripRouter;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Google Map Router
 */
public class CGoogleRouter implements ICtripRouter {

    private CGoogleMapView mBindedView;
    private CMapRouterCallback<CGoogleRouter> mMapRouterCallback;
    /**
     * Each router gets a fresh random key, sent as the route id so that removeRouteLine targets
     * this router's line.
     */
    private String mRouterKey = UUID.randomUUID().toString();
    private Bundle mExtraInfo;
    private CtripMapRouterModel mParamsModel;

    public CGoogleRouter(CGoogleMapView bindedView, CtripMapRouterModel routerModel, CMapRouterCallback<CGoogleRouter> callback, Bundle bundle) {
        mBindedView = bindedView;
        mParamsModel = routerModel;
        mMapRouterCallback = callback;
        mExtraInfo = bundle;
    }

    public CtripMapRouterModel getMapRouterModel() {
        return mParamsModel;
    }

    /**
     * Callers must have checked that the model and both end points are non-null, because this
     * dereferences them directly. Both ends are converted to WGS84 (GCJ02 in mainland China) before they are read.
     */
    private MapRouterParams getMapRouterParams() {
        MapRouterParams params = new MapRouterParams();
        CGoogleMapView.MapLatLngParams start = new CGoogleMapView.MapLatLngParams();
        mParamsModel.mStartLatLng.convertWGS84LatLng();
        start.lat = mParamsModel.mStartLatLng.getLatitude();
        start.lng = mParamsModel.mStartLatLng.getLongitude();
        params.start = start;
        CGoogleMapView.MapLatLngParams end = new CGoogleMapView.MapLatLngParams();
        mParamsModel.mEndLatLng.convertWGS84LatLng();
        end.lat = mParamsModel.mEndLatLng.getLatitude();
        end.lng = mParamsModel.mEndLatLng.getLongitude();
        params.end = end;
        params.type = mParamsModel.mRouterType.mName;
        params.id = mRouterKey;
        // Colour and width are sent as plain ints, unlike drawPolyline, which sends the colour as
        // a hex string.
        params.routeColor = mParamsModel.color;
        params.routeWidth = mParamsModel.width;
        return params;
    }

    /**
     * Reports failure through the callback when the view, the model or either end point is
     * missing. A successful draw only sends the JS call and fires no success callback here.
     */
    public void draw() {
        if (mBindedView == null || mParamsModel == null || mParamsModel.mStartLatLng == null || mParamsModel.mEndLatLng == null) {
            buildFailedCallback();
            return;
        }
        MapRouterParams params = getMapRouterParams();
        mBindedView.executeJS("drawRouteLine(" + JSON.toJSONString(params) + ");");
    }

    /**
     * 按给定坐标绘制折线, 颜色取RGB部分
     */
    public void drawPolyline(List<SimpleCoordinate> coords,int color,int lineWidth,boolean isDashLine) {
        // A null view is reported as a failed build; the coordinate list is not checked and is
        // serialized as given.
        if (mBindedView != null) {

            MapPolylineParams polyRouter = new MapPolylineParams();
            polyRouter.coords = coords;
            // The alpha byte is dropped and the RGB part is padded to six digits: 0xFF3366CC becomes
            // "#3366cc".
            String hexstr = String.format("%06x", color & 0xFFFFFF);
            polyRouter.strokeColor = "#"+hexstr;
            polyRouter.lineWidth = lineWidth;
            polyRouter.isDashLine = isDashLine;
            mBindedView.executeJS("drawPolyLine(" + JSON.toJSONString(polyRouter) + ");");
        }else{
            buildFailedCallback();
        }
    }

    public void calculate() {
        if (mBindedView == null || mParamsModel == null || mParamsModel.mStartLatLng == null || mParamsModel.mEndLatLng == null) {
            buildFailedCallback();
            return;
        }
        // The reply handler is installed on the view before calculateRouteLine is sent, so the
        // answer can be delivered to this router.
        mBindedView.setOnRouteLineCallback(new CGoogleMapView.OnRouteLineCallback() {
            @Override
            public void onRouteLineCallback(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    boolean success = jsonObject.getBoolean("status");
                    // Distance and duration are stored in the model before the callback runs, also
                    // when status is false. If the body is not JSON or lacks one of the three
                    // keys, the exception is caught and no callback fires.
                    mParamsModel.mDistance = jsonObject.getDouble("distance");
                    mParamsModel.mDuration = jsonObject.getDouble("duration");
                    onMapRouterCallback(success);
                } catch (Exception e) {
                }
            }
        });
        MapRouterParams params = getMapRouterParams();
        mBindedView.executeJS("calculateRouteLine(" + JSON.toJSONString(params) + ");");

    }

    /**
     * Only the line tagged with this router's key is removed; the model and callback are kept, so
     * draw can be called again.
     */
    public void remove() {
        if (mBindedView != null && !TextUtils.isEmpty(mRouterKey)) {
            mBindedView.executeJS("removeRouteLine('" + mRouterKey + "');");
        }
    }

    /**
     * Once the line is removed the view is dropped, so later draw, calculate and drawPolyline
     * report failure and remove does nothing.
     */
    public void destory() {
        this.remove();

        mBindedView = null;
        mBindedView = null;
    }

    /**
     * Turns the status from the JS reply into the success or failure callback.
     */
    void onMapRouterCallback(boolean status) {
        if (status) {
            buildSuccessCallback();
        } else {
            buildFailedCallback();
        }
    }

    /**
     * Passes a click on this route to the callback, if one was set.
     */
    void onMapRouterClickCallback() {
        if (mMapRouterCallback != null) {
            mMapRouterCallback.onMapRouterClickCallback(this);
        }
    }

    public String getRouterKey() {
        return mRouterKey;
    }

    public void setExtraInfo(Bundle bundle) {
        mExtraInfo = bundle;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    private void buildFailedCallback() {
        if (mMapRouterCallback != null) {
            mMapRouterCallback.onMapRouterCallback(false, this);
        }
    }

    private void buildSuccessCallback() {
        if (mMapRouterCallback != null) {
            mMapRouterCallback.onMapRouterCallback(true, this);
        }
    }

    /**
     * fastjson serializes this as the argument of drawRouteLine and calculateRouteLine, so the
     * field names are the JSON keys.
     */
    public static class MapRouterParams implements Serializable {
        public CGoogleMapView.MapLatLngParams start;
        public CGoogleMapView.MapLatLngParams end;
        public String type;
        public String id;
        public int routeColor;
        public int routeWidth;

    }

    public static class RouterBuilder {
        private CGoogleMapView mBindedView;
        private CtripMapRouterModel mParamsModel;
        private CMapRouterCallback<CGoogleRouter> mMapRouterCallback;
        private Bundle mExtraInfo;

        public RouterBuilder setMapRouterCallback(CMapRouterCallback<CGoogleRouter> callback) {
            mMapRouterCallback = callback;
            return this;
        }

        public RouterBuilder setRouterModel(CtripMapRouterModel model) {
            this.mParamsModel = model;
            return this;
        }

        public RouterBuilder setExtraInfo(Bundle extras) {
            this.mExtraInfo = extras;
            return this;
        }

        public RouterBuilder setBindedView(CGoogleMapView bindedView) {
            this.mBindedView = bindedView;
            return this;
        }

        /**
         * Builder values that were never set reach the router as null; a missing view or model
         * then makes draw and calculate report failure.
         */
        public CGoogleRouter build() {
            return new CGoogleRouter(mBindedView, mParamsModel, mMapRouterCallback, mExtraInfo);
        }
    }

    /**
     * A latitude and longitude pair, serialized as lat and lng inside drawPolyLine's coords.
     * Unlike the route end points, it is not passed through convertWGS84LatLng.
     */
    public static class SimpleCoordinate{

        public double lat;
        public double lng;
        public SimpleCoordinate(double _lat,double _lng){
            this.lat = _lat;
            this.lng = _lng;
        }
    }

    /**
     * JSON argument for drawPolyLine; strokeColor holds the #rrggbb string built in drawPolyline.
     */
    public static class MapPolylineParams{
        public List<SimpleCoordinate> coords;
        public String strokeColor;
        public int  lineWidth;
        public boolean isDashLine;
    }


}
