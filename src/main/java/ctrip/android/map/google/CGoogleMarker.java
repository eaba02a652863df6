/*
 * Places a marker on a CGoogleMapView by drawing the marker view to a bitmap. The bitmap is packed
 * as base64 PNG, together with its size, anchor, info-window text and coordinate, into
 * MapMarkerParams and sent as JSON to JavaScript functions through executeJS. add, update and the
 * selection and callout hooks all rebuild those parameters through createGoogleMarkerParams, then
 * make the JS call and also update the view's Java-side records (addMarker, updateMarker,
 * removeSelectedMarker, removeMarkerFromMarkerSet). JS calls name the marker by mMapMarkerKey, so
 * a bound view and a non-empty key are needed first, and after destory those methods return early.
 * Instances come from MarkerBuilder, or from the public constructor followed by setBindedView.
 */
package ctrip.android.map.google;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BitmapDescriptor;

import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapMarkerCallback;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.foundation.util.BitmapUtil;
import ctrip.foundation.util.LogUtil;

import java.io.Serializable;

/**
 * Google Map overlay Marker
 */
public class CGoogleMarker extends CMapMarker {

    /**
     * Every JS call goes to this view; while it is null, most methods return without doing
     * anything.
     */
    private CGoogleMapView mBindedView;
    /**
     * This class only stores and returns this caller payload.
     */
    private Object object;
    private String mInfoContent;

    /**
     * Private so that callers go through MarkerBuilder; the model, callback and bundle are handed
     * to CMapMarker.
     */
    private CGoogleMarker(CGoogleMapView bindedMapView, String mInfoWindowContent, CtripMapMarkerModel mParamsModel, CMapMarkerCallback<CGoogleMarker> mCallback, Bundle info) {
        super(mParamsModel, mCallback, info);
        mInfoContent = mInfoWindowContent;
        mBindedView = bindedMapView;
    }

    /**
     * Leaves the bound view null, so add, update and remove return early until setBindedView is
     * called.
     */
    public CGoogleMarker() {

    }

    /**
     * Registers the marker with the view and sets mIsShowing even when no parameters could be
     * built (no model, coordinate or bitmap); in that case no addMarker JS is sent.
     */
    public void add() {
        if (mBindedView == null) {
            return;
        }
        MapMarkerParams params = null;
        if (mParamsModel != null && mParamsModel.markerView != null) {
            params = createGoogleMarkerParams(mParamsModel.markerView);
        } else {
            params = createGoogleMarkerParams(null);
        }
        if (params != null) {
            mBindedView.executeJS("addMarker(" + JSON.toJSONString(params) + ");");
            // Raises the new marker above earlier ones right after it is created on the JS side.
            bringMarkerToFront();

        }
        mBindedView.addMarker(this);
        mIsShowing = true;
    }

    public void bringMarkerToFront() {
        if (mBindedView == null || TextUtils.isEmpty(mMapMarkerKey)) {
            return;
        }
        mBindedView.executeJS("bringMarkerToFront('" + mMapMarkerKey + "');");
    }

    /**
     * 生成Google marker参数
     */
    private MapMarkerParams createGoogleMarkerParams(View markerView) {
        // Returns null when there is no model, coordinate or bitmap, and each caller then skips
        // its JS call.
        if (mParamsModel == null || mParamsModel.mCoordinate == null) {
            return null;
        }
        BitmapDescriptor bitmapDescriptor = createBitmapView(markerView);
        if (bitmapDescriptor == null) {
            LogUtil.d("CMapMarker", "BitmapDescriptor is null, return null");
            return null;
        }
        // Width, height and the base64 text are taken before the recycle below, because the bitmap
        // cannot be used once it is released.
        Bitmap bitmap = bitmapDescriptor.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        String base64Str = BitmapUtil.bitmapToBase64(bitmap);
        try {
            // 转成base64后释放bitmap
            bitmapDescriptor.recycle();
        } catch (Exception e) {
            LogUtil.d("CMapMarker", "bitmapDescriptor recycle exception");
            e.printStackTrace();
        }

        MapMarkerParams params = new MapMarkerParams();
        params.id = mMapMarkerKey;
        params.data = "data:image/png;base64," + base64Str;
        CGoogleMapView.MapSizeParams size = new CGoogleMapView.MapSizeParams();
        // Converts pixels to density-independent units for the page: a 90x120 px bitmap at
        // mDensity 3 gives a 30x40 size.
        size.width = Math.round(((float) width) / mDensity);
        size.height = Math.round(((float) height) / mDensity);
        params.size = size;
        params.infoWindow = mInfoContent;
        CGoogleMapView.MapLatLngParams coordinate = new CGoogleMapView.MapLatLngParams();
        // The coordinate goes through convertWGS84LatLng before its latitude and longitude are
        // read, so the JS side receives the converted values.
        mParamsModel.mCoordinate.convertWGS84LatLng();
        coordinate.lat = mParamsModel.mCoordinate.getLatitude();
        coordinate.lng = mParamsModel.mCoordinate.getLongitude();
        params.coordinate = coordinate;
        // Gives an attached bubble marker this marker's height, which the bubble's mNeedAnchor
        // branch below uses to place itself.
        if (getBubble() != null && getBubble() instanceof CGoogleMarker) {
            ((CGoogleMarker) getBubble()).mAnchorY = size.height;
        }

        int offsetY = 0;
        // A selected marker uses the selected offset direction; directions other than CENTER and
        // DOWN leave offsetY at 0.
        CtripMapMarkerModel.MarkerOffsetDirection offsetDirection = isSelected() ? mParamsModel.selectedOffsetDirection : mParamsModel.offsetDirection;
        switch (offsetDirection) {
            case CENTER:
                offsetY = size.height / 2;
                break;
            case DOWN:
                offsetY = size.height;
                break;
        }
        // -19762 表示未设置yOffset
        int offy = mParamsModel.yOffset != -19762 ? mParamsModel.yOffset : 0;
        // 适配google api使用的是像素坐标，横向用窗口定位， 纵向有坐标倒置
        Anchor anchor = new Anchor();
        // The anchor is centred horizontally and measured up from the bottom edge, minus the
        // direction offset, the custom y offset and 2 more. For a 30x40 size with CENTER and no
        // yOffset, offsetY is 20, so y = 40 - 22 = 18; with DOWN it is 40 - 42 = -2.
        anchor.x = size.width / 2;
        anchor.y 
                = size.height - (offsetY + offy + 2);
        params.anchor = anchor;
        // A bubble marker replaces that anchor with one below its own bottom edge, lowered by 0.8
        // of the owner's height minus 4. For height 30 and mAnchorY 40, ty = round(28) = 28, so y
        // = 58.
        if (mNeedAnchor) {
            Anchor ga = new Anchor();
            ga.x = size.width / 2;
            float temp = mAnchorY * 0.8f - 4;
            int ty = Math.round(temp);
            ga.y = size.height + ty;
            params.anchor = ga;
            LogUtil.d("CMapMarker", "anchor y value:" + params.anchor.y);
        }
        return params;
    }

    /**
     * Rebuilds the marker image from the given callout view and returns early when that view is
     * null. Unlike update, it does not replace the model, fall back to the model's view or bring
     * the marker to front.
     */
    @Override
    protected void updateMarkerWithCallout(View markerView) {
        if (markerView == null) {
            return;
        }
        MapMarkerParams params = createGoogleMarkerParams(markerView);
        if (params != null) {
            mBindedView.executeJS("updateMarker(" + JSON.toJSONString(params) + ");");
        }
        mBindedView.updateMarker(this);
    }

    @Override
    public void showBubble() {
        super.showBubble();
        // After the base class handles the bubble, a Google bubble marker is also added to the
        // map; other bubble types are left to the base class.
        if (getBubble() instanceof CGoogleMarker) {
            ((CGoogleMarker) getBubble()).add();
        }
    }

    @Override
    public void hideBubble() {
        super.hideBubble();
        if (getBubble() != null) {
            ((CGoogleMarker) getBubble()).remove();
        }
    }

    /**
     * Hiding a custom callout redraws the marker from its current model, so the model's own view
     * replaces the callout image.
     */
    @Override
    public void hideCustaomCallout() {
        this.update(mParamsModel);
    }

    /**
     * Replaces the stored model, rebuilds the parameters, sends updateMarker and brings the marker
     * to front. The view's Java-side updateMarker is called even when nothing was sent.
     */
    public void update(CtripMapMarkerModel model) {
        if (mBindedView == null || model == null) {
            return;
        }
        this.mParamsModel = model;
        MapMarkerParams params = null;
        if (mParamsModel != null && mParamsModel.markerView != null) {
            params = createGoogleMarkerParams(mParamsModel.markerView);
        } else {
            params = createGoogleMarkerParams(null);
        }
        if (params != null) {
            mBindedView.executeJS("updateMarker(" + JSON.toJSONString(params) + ");");
            bringMarkerToFront();

        }
        mBindedView.updateMarker(this);
    }

    public void remove() {
        if (mBindedView == null || TextUtils.isEmpty(mMapMarkerKey)) {
            return;
        }
        mBindedView.executeJS("removeMarker('" + mMapMarkerKey + "');");
        // Besides the JS removal, this takes the marker out of the view's selected state and
        // marker set and clears both showing flags.
        mBindedView.removeSelectedMarker(this);
        mBindedView.removeMarkerFromMarkerSet(this);
        mShowingCallout = false;
        mIsShowing = false;
    }

    /**
     * Same as remove but leaves the view's marker set untouched.
     */
    private void removeForDestroy() {
        if (mBindedView == null || TextUtils.isEmpty(mMapMarkerKey)) {
            return;
        }
        mBindedView.executeJS("removeMarker('" + mMapMarkerKey + "');");
        mBindedView.removeSelectedMarker(this);
        mShowingCallout = false;
        mIsShowing = false;
    }

    public void destory() {
        this.removeForDestroy();

        mShowingCallout = false;
        // With the model and view cleared, later add, update, remove and info-window calls return
        // early, and getPosition returns null.
        this.mParamsModel = null;
        if (mBindedView != null) {
            mBindedView = null;
        }
    }

    /**
     * Writes the flag into the model and redraws through update, so the next parameter build can
     * pick selectedOffsetDirection.
     */
    public void updateSelectedStatus(boolean selected) {
        if (mParamsModel == null || mBindedView == null) {
            return;
        }
        mParamsModel.isSelected = selected;
        update(mParamsModel);
    }

    public CGoogleMapView getBindedView() {
        return mBindedView;
    }

    public void setBindedView(CGoogleMapView bindedView) {
        this.mBindedView = bindedView;
    }

    public String getInfoWindowContent() {
        return mInfoContent;
    }

    public void setInfoWindowContent(String infoWindowContent) {
        this.mInfoContent = infoWindowContent;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * This method, the other info-window method and setToTop only send a JS call that names the
     * marker key; they keep no Java-side state.
     */
    public void showInfowWindow() {
        if (mBindedView == null || TextUtils.isEmpty(mMapMarkerKey)) {
            return;
        }
        mBindedView.executeJS("showInfoWindow('" + mMapMarkerKey + "');");
    }

    public void hideInfoWindow() {
        if (mBindedView == null || TextUtils.isEmpty(mMapMarkerKey)) {
            return;
        }
        mBindedView.executeJS("hideInfoWindow('" + mMapMarkerKey + "');");
    }

    public void setToTop() {
        if (mBindedView == null || TextUtils.isEmpty(mMapMarkerKey)) {
            return;
        }
        mBindedView.executeJS("setMarkerTop('" + mMapMarkerKey + "');");
    }

    public CtripMapLatLng getPosition() {
        return mParamsModel != null ? mParamsModel.mCoordinate : null;
    }

    /**
     * fastjson serializes this as the argument of addMarker and updateMarker, so the public field
     * names are the JSON keys the page reads.
     */
    public static class MapMarkerParams implements Serializable {
        public CGoogleMapView.MapLatLngParams coordinate;
        public String id;
        public String data;
        public CGoogleMapView.MapSizeParams size;
        public Anchor anchor;
        public String infoWindow;

    }

    /**
     * The anchor point uses the same density-independent units as the size.
     */
    public static class Anchor implements Serializable {
        public int x;
        public int y;
    }

    public static class MarkerBuilder {

        private String mInfoWindowContent;
        private CGoogleMapView mBindedView;
        private CtripMapMarkerModel mParamsModel;
        private CMapMarkerCallback<CGoogleMarker> mCallback;
        private Bundle mExtraInfo;

        public MarkerBuilder setInfoWindowContent(String content) {
            this.mInfoWindowContent = content;
            return this;
        }

        public MarkerBuilder setBindedMapView(CGoogleMapView mapView) {
            this.mBindedView = mapView;
            return this;
        }

        public MarkerBuilder setMarkerCallback(CMapMarkerCallback<CGoogleMarker> callback) {
            this.mCallback = callback;
            return this;
        }

        public MarkerBuilder setMapMarkerModel(CtripMapMarkerModel model) {
            this.mParamsModel = model;
            return this;
        }

        public MarkerBuilder setExtraInfo(Bundle extraInfo) {
            this.mExtraInfo = extraInfo;
            return this;
        }

        /**
         * Any value whose setter was not called reaches the new marker as null; without a bound
         * view the marker cannot be shown.
         */
        public CGoogleMarker build() {
            return new CGoogleMarker(mBindedView, mInfoWindowContent, mParamsModel, mCallback, mExtraInfo);
        }
    }
}
