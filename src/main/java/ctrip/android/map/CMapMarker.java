/*
 * Wraps one map marker for the Baidu map SDK. It turns a CtripMapMarkerModel into a bitmap through
 * an icon or card marker view and adds it to a BaiduMap as an overlay. A marker flagged with
 * mNeedAnchor is shown as an InfoWindow instead. A marker can own a second CMapMarker as its
 * bubble: setBubble makes the bubble share the owner's coordinate and routes its clicks to the
 * owner, and the owner's addToMap writes its bitmap height into the bubble's mAnchorY. showBubble
 * then shows the bubble and pans the map with moveMapIfNeed, so the owner must be added first to
 * set mMapMarker and mAnchorY.
 */
package ctrip.android.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.UUID;

public class CMapMarker {
    public static final String TAG = "CMapMarker";
    /**
     * Random UUID from the two model constructors; the no-argument constructor leaves it null
     * until setMarkerKey is called.
     */
    protected String mMapMarkerKey;
    public CtripMapMarkerModel mParamsModel;
    public Marker mMapMarker;
    public Marker mMapMarkerShadow;
    public float mDensity = 0;
    /**
     * The bubble shown above this marker, set by setBubble.
     */
    private CMapMarker mCMapMarker;
    /**
     * Set only on a bubble, pointing at the marker that owns it, so the bubble's clicks reach the
     * owner's callback.
     */
    private CMapMarker mOwnerMarker;

    protected Bundle mExtraInfo;
    /**
     * On a bubble, the owner's marker bitmap height in pixels, written by the owner's addToMap and
     * used to lift the InfoWindow and to size the pan in moveMapIfNeed.
     */
    public int mAnchorY;
    /**
     * True on bubbles; makes addToMap show an InfoWindow instead of adding an overlay marker.
     */
    public boolean mNeedAnchor;
    /**
     * Half the measured width and the full measured height of the bubble view, recorded when
     * addToMap shows it as an InfoWindow; both stay 0 before that.
     */
    public int mInfoWindowCenterWidth;
    public int mInfoWindowHeight;
    protected CMapMarkerCallback mMapMarkerCallback;
    protected CMapMarkerUnSelectedCallback mMapMarkerUnSelectedCallback;
    /**
     * Set by createViewBitmapDescriptor to whether the last bitmap was built with a callout view.
     */
    protected boolean mShowingCallout;
    /**
     * These three flags are read only in addToMap, to decide whether the grow animation is used.
     */
    protected boolean addWithAnimation;
    protected boolean updateWithAnimation;
    protected boolean updateFromSelect;
    public boolean mIsShowing;

    public CMapMarker() {
    }

    /**
     * Density is read from the app context and falls back to 2 when the display reports zero or
     * less.
     */
    public CMapMarker(CtripMapMarkerModel params, CMapMarkerCallback callback, Bundle extras) {
        this.mMapMarkerKey = UUID.randomUUID().toString();
        this.mParamsModel = params;
        this.mMapMarkerCallback = callback;
        this.mExtraInfo = extras;
        mDensity = FoundationContextHolder.context.getResources().getDisplayMetrics().density;
        if (mDensity <= 0)
            mDensity = 2;
    }

    /**
     * Same as the other constructor but with no click callback, so the forwarding methods do
     * nothing until setMapMarkerCallback is called.
     */
    public CMapMarker(CtripMapMarkerModel params, Bundle extras) {
        this.mMapMarkerKey = UUID.randomUUID().toString();
        this.mParamsModel = params;
        this.mExtraInfo = extras;
        mDensity = FoundationContextHolder.context.getResources().getDisplayMetrics().density;
        if (mDensity <= 0)
            mDensity = 2;
    }

    /**
     * Unlike the public overload, returns null when the model has no coordinate, before any view
     * is built.
     */
    protected BitmapDescriptor createBitmapView(View calloutView) {
        if (mParamsModel == null || mParamsModel.mCoordinate == null)
            return null;

        return createViewBitmapDescriptor(calloutView);
    }

    public BitmapDescriptor createBitmapView() {
        if (mParamsModel == null)
            return null;

        return createViewBitmapDescriptor(null);
    }

    /**
     * Picks the marker view by mType, ICON or CARD, and returns null for any other type; it
     * records in mShowingCallout whether a callout view was passed, even when the type matches
     * neither.
     */
    private BitmapDescriptor createViewBitmapDescriptor(View calloutView) {
        if (mParamsModel == null)
            return null;

        BitmapDescriptor bitmapDescriptor = null;
        mShowingCallout = (calloutView != null);
        if (mParamsModel.mType == CtripMapMarkerModel.MarkerType.ICON) { //单独图标
            bitmapDescriptor = createOrUpdateIconMarker(calloutView);
        } else if (mParamsModel.mType == CtripMapMarkerModel.MarkerType.CARD) { //卡片
            bitmapDescriptor = createOrUpdateCardMarker(calloutView);
        }

        return bitmapDescriptor;
    }

    /**
     * Builds a fresh icon marker view and snapshots it into a bitmap; returns null when no app
     * context is held.
     */
    private BitmapDescriptor createOrUpdateIconMarker(View calloutView) {
        if (mParamsModel == null)
            return null;

        BitmapDescriptor descriptor = null;
        Context context = FoundationContextHolder.context;
        if (context != null) {
            CtripMapIconMarkerView iconMarkerView = new CtripMapIconMarkerView(context);
            iconMarkerView.createOrUpdateMarker(mParamsModel, calloutView);
            descriptor = BitmapDescriptorFactory.fromView(iconMarkerView);
        }
        return descriptor;
    }

    /**
     * A view already supplied on the model takes precedence and is snapshotted as is, so the
     * callout view is ignored in that case.
     */
    private BitmapDescriptor createOrUpdateCardMarker(View calloutView) {
        if (mParamsModel == null)
            return null;

        BitmapDescriptor descriptor = null;
        if (mParamsModel.markerView != null)
            return BitmapDescriptorFactory.fromView(mParamsModel.markerView);

        Context context = FoundationContextHolder.context;
        if (context != null) {
            CtripMapCardMarkerView iconMarkerView = new CtripMapCardMarkerView(context);
            iconMarkerView.createOrUpdateMarker(mParamsModel, calloutView);
            descriptor = BitmapDescriptorFactory.fromView(iconMarkerView);
        }
        return descriptor;
    }

    /**
     * Returns a new, unattached view on each call, built from the given model rather than
     * mParamsModel; null for a null context or model, or for a type other than ICON or CARD.
     */
    public View createCalloutView(CtripMapMarkerModel paramsModel) {
        Context context = FoundationContextHolder.context;
        if (context == null || paramsModel == null)
            return null;

        if (paramsModel.mType == CtripMapMarkerModel.MarkerType.ICON) {
            CtripMapIconMarkerView iconMarkerView = new CtripMapIconMarkerView(context);
            iconMarkerView.createOrUpdateMarker(paramsModel);
            return iconMarkerView;
        } else if (paramsModel.mType == CtripMapMarkerModel.MarkerType.CARD) {
            CtripMapCardMarkerView iconMarkerView = new CtripMapCardMarkerView(context);
            iconMarkerView.createOrUpdateMarker(paramsModel);
            return iconMarkerView;
        }

        return null;
    }

    public void hideBubble() {

    }

    protected void updateMarkerWithCallout(View calloutView) {


    }

    /**
     * Returns true when a view could be built and has been handed to updateMarkerWithCallout,
     * which subclasses can override.
     */
    public boolean showCustomCallout(CtripMapMarkerModel paramsModel) {
        View calloutView = createCalloutView(paramsModel);
        if (calloutView != null) {
            updateMarkerWithCallout(calloutView);
            return true;
        }

        return false;
    }


    public void hideCustaomCallout() {

    }

    public void showBubble() {
        if (getBubble() == null) {
            LogUtil.e(TAG, "the bubble marker is null,you need to setBubble first");
            return;
        }
    }

    public void showBubble(boolean update) {

    }

    /**
     * Adds the bubble through its own addToMap; because a bubble has mNeedAnchor set, that shows
     * an InfoWindow and the returned Marker is null. The pan is posted through ThreadUtils rather
     * than run here, and it checks this owner's mMapMarker, so the map moves only once the owner
     * has been added.
     */
    public Marker showBubble(final BaiduMap map, BitmapDescriptor bitmapDescriptor) {
        if (getBubble() == null) {
            LogUtil.e(TAG, "the bubble marker is null,you need to setBubble first");
            return null;
        }

        Marker marker = getBubble().addToMap(map, bitmapDescriptor);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (map != null)
                    moveMapIfNeed(map, mMapMarker, 0, 0);
            }
        });

        return marker;
    }

    /**
     * mIsShowing is cleared only when a map is given.
     */
    public void hideBubble(BaiduMap baiduMap) {
        if (baiduMap != null) {
            baiduMap.hideInfoWindow();
            mIsShowing = false;
        }
    }

    public CMapMarker getBubble() {
        return mCMapMarker;
    }

    /**
     * The bubble takes the owner's coordinate object itself, not a copy, so both refer to the same
     * position; the bubble's model must be non-null.
     */
    public void setBubble(CMapMarker bubble) {
        if (bubble != null) {
            bubble.mParamsModel.mCoordinate = this.mParamsModel.mCoordinate;
            bubble.mNeedAnchor = true;
            bubble.mOwnerMarker = this;
            this.mCMapMarker = bubble;
        }
    }

    /**
     * A bubble forwards clicks to its owner's onMarkerClick, passing the bubble as the argument; a
     * marker without an owner handles its own clicks.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            (mOwnerMarker != null ? mOwnerMarker : CMapMarker.this).onMarkerClick(CMapMarker.this);
        }
    };

    public boolean isShowingCallout() {
        return mShowingCallout;
    }

    public boolean isShowing() {
        return this.mIsShowing;
    }

    /**
     * Returns null without touching the map when either argument is null; otherwise the model and
     * its coordinate must be non-null.
     */
    public Marker addToMap(BaiduMap baiduMap, BitmapDescriptor bitmapDescriptor) {
        if (baiduMap == null || bitmapDescriptor == null)
            return null;

        MarkerOptions options = new MarkerOptions();
        options.icon(bitmapDescriptor)
                .position(mParamsModel.mCoordinate.convertBD02LatLng())
                .extraInfo(mExtraInfo);

        int offset = 0;
        // The bitmap height becomes the bubble's anchor so the bubble can be drawn above this
        // marker.
        int markerY = bitmapDescriptor.getBitmap().getHeight();
        if (getBubble() != null) {
            getBubble().mAnchorY = markerY;
        }

        // The selected state picks which offset direction applies. Example with a 60 px bitmap and
        // no yOffset set: DOWN gives 60, CENTER gives 30, any other direction gives 0, and 4 is
        // then added, so CENTER passes 34 to yOffset.
        CtripMapMarkerModel.MarkerOffsetDirection direction = isSelected() ? mParamsModel.selectedOffsetDirection : mParamsModel.offsetDirection;
        switch (direction) {
            case DOWN:
                offset = markerY;
                break;
            case CENTER:
                offset = markerY / 2;
                break;
            default:
                offset = 0;
                break;
        }

        // -19762 marks an unset yOffset
        offset += (mParamsModel.yOffset != -19762 ? mParamsModel.yOffset : 0);
        options.yOffset(offset + 4);

        Marker marker = null;
        if (mNeedAnchor) {
            // Lifts the InfoWindow by 0.8 of the owner's marker height, less 4 px; with mAnchorY
            // 60 this is round(-48 + 4) = -44.
            double offsetY = Math.round(-mAnchorY * 0.8f + 4);
            LogUtil.d(TAG, "mAnchorY==" + mAnchorY);
            View v = createCalloutView(mParamsModel);
            InfoWindow infoWindow = new InfoWindow(v, mParamsModel.mCoordinate.convertBD02LatLng(), (int) offsetY);
            // If the first action label is empty, the whole view takes the click; otherwise both
            // labels get the click listener, so the second label must exist.
            TextView textView = (TextView) v.findViewById(R.id.markerActionTxt);
            TextView textView2 = (TextView) v.findViewById(R.id.markerActionTxt2);
            if (textView != null) {
                if (TextUtils.isEmpty(textView.getText())) {
                    v.setOnClickListener(onClickListener);
                } else {
                    textView.setOnClickListener(onClickListener);
                    textView2.setOnClickListener(onClickListener);
                }

            }

            baiduMap.showInfoWindow(infoWindow);
            // Measuring with UNSPECIFIED specs gives the view's natural size, which moveMapIfNeed
            // reads to decide how far to pan; a 400 by 150 view stores 200 and 150.
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mInfoWindowCenterWidth = v.getMeasuredWidth() / 2;
            mInfoWindowHeight = (int) v.getMeasuredHeight();
            LogUtil.d(TAG, "mInfoWindowCenterWidth=" + mInfoWindowCenterWidth);
            LogUtil.d(TAG, "mInfoWindowHeight=" + mInfoWindowHeight);
        } else {
            // The grow animation applies only when adding or updating with animation and the
            // update was not triggered by selection.
            if ((addWithAnimation || updateWithAnimation)) {
                if (!updateFromSelect)
                    options.animateType(MarkerOptions.MarkerAnimateType.grow);
            }

            marker = (Marker) baiduMap.addOverlay(options);
        }
        // On the InfoWindow path marker stays null, so mMapMarker is cleared and null is returned
        // even though the view is showing.
        mIsShowing = true;
        mMapMarker = marker;
        return marker;
    }

    /**
     * Pans the map so the bubble's InfoWindow fits on screen, working in screen pixels with the
     * bubble's recorded sizes, so a bubble must be set. It finds the current centre and the marker
     * on screen, shifts the centre point by the overflow, converts that point back to a coordinate
     * and animates there over 300 ms.
     */
    public void moveMapIfNeed(BaiduMap baiduMap, Marker marker, int topOffset, int bottomMargin) {
        if (baiduMap == null || marker == null)
            return;

        int width = DeviceUtil.getScreenWidth();
        int height = DeviceUtil.getScreenHeight();
        int centerWith = width / 2;
        int centerH = DeviceUtil.getScreenHeight() / 2;

        LatLng status = null;
        if (baiduMap.getMapStatus() != null)
            status = baiduMap.getMapStatus().target;

        if (baiduMap.getProjection() == null)
            return;

        // Without a map status, the screen centre is used as the current target.
        Point originPoint = status != null ? baiduMap.getProjection().toScreenLocation(status) : new Point(centerWith, centerH);
        LogUtil.d(TAG, "info window view originPoint x=" + originPoint.x + " y=" + originPoint.y);
        LatLng latLng = marker.getPosition();
        Point point = baiduMap.getProjection().toScreenLocation(latLng);
        LogUtil.d(TAG, "info window view toScreenLocation x=" + point.x + " y=" + point.y);
        // Left edge: the marker is left of centre and nearer the edge than half the bubble's
        // width. With point.x 100 and a half-width of 200, the centre moves 100 px left, which
        // puts the marker at x 200.
        if (point.x < centerWith && point.x < getBubble().mInfoWindowCenterWidth) {
            int moveW = getBubble().mInfoWindowCenterWidth - point.x;
            LogUtil.d(TAG, "map will move " + moveW);
            Point newPoint = new Point(originPoint.x - moveW, originPoint.y);
            // Vertical fix shared by the first three cases: if the marker sits higher than bubble
            // height plus anchor plus topOffset, the centre moves up by the shortfall; with height
            // 150, anchor 60, topOffset 0 and point.y 100, it moves up 110.
            newPoint.y = point.y < (getBubble().mInfoWindowHeight + topOffset + getBubble().mAnchorY) ?
                    originPoint.y - (topOffset + getBubble().mInfoWindowHeight + getBubble().mAnchorY - point.y) :
                    originPoint.y;
            // If the marker is closer to the bottom than bottomMargin, the centre moves down by
            // the difference.
            if (height - point.y < bottomMargin)
                newPoint.y += (bottomMargin - (height - point.y));

            LogUtil.d(TAG, "info window view toScreenLocation newPoint x=" + newPoint.x + " y=" + newPoint.y);
            LatLng latLng1 = baiduMap.getProjection().fromScreenLocation(newPoint);
            animateToCoordinate(baiduMap, latLng1, 300);
        } else if (point.x > centerWith && point.x + getBubble().mInfoWindowCenterWidth > width) {
            int moveW = getBubble().mInfoWindowCenterWidth - (width - point.x);
            LogUtil.d(TAG, "map will move " + moveW);
            Point newPoint = new Point(originPoint.x + moveW, originPoint.y);
            newPoint.y = point.y < (getBubble().mInfoWindowHeight + topOffset + getBubble().mAnchorY) ?
                    originPoint.y - (topOffset + getBubble().mInfoWindowHeight + getBubble().mAnchorY - point.y) :
                    originPoint.y;
            if (height - point.y < bottomMargin)
                newPoint.y += (bottomMargin - (height - point.y));
            LogUtil.d(TAG, "info window view toScreenLocation newPoint x=" + newPoint.x + " y=" + newPoint.y);
            LatLng latLng1 = baiduMap.getProjection().fromScreenLocation(newPoint);
            animateToCoordinate(baiduMap, latLng1, 300);
        } else if (point.y < (getBubble().mInfoWindowHeight + topOffset + getBubble().mAnchorY)) {
            Point newPoint = new Point(originPoint.x, originPoint.y);
            newPoint.y = originPoint.y - (topOffset + getBubble().mInfoWindowHeight + getBubble().mAnchorY - point.y);
            LogUtil.d(TAG, "info window view toScreenLocation newPoint x=" + newPoint.x + " y=" + newPoint.y);
            LatLng latLng1 = baiduMap.getProjection().fromScreenLocation(newPoint);
            animateToCoordinate(baiduMap, latLng1, 300);
        } else {
            // Otherwise only the bottom margin can trigger a pan; with no shortfall the map stays
            // still.
            if (height - point.y < bottomMargin) {
                Point newPoint = new Point(originPoint.x, originPoint.y);
                newPoint.y += (bottomMargin - (height - point.y));
                LatLng latLng1 = baiduMap.getProjection().fromScreenLocation(newPoint);
                animateToCoordinate(baiduMap, latLng1, 300);
            }
        }
    }

    /**
     * Does nothing for a null map or coordinate; duration is in milliseconds.
     */
    public void animateToCoordinate(BaiduMap baiduMap, LatLng latLng, int duration) {
        if (baiduMap == null || latLng == null)
            return;

        // The animation centres the map on latLng and keeps the current zoom.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng), duration);
    }

    /**
     * Builds the bitmap with no callout, which also resets mShowingCallout, and returns null when
     * no bitmap could be built.
     */
    public Marker addToMap(BaiduMap baiduMap) {
        if (baiduMap == null)
            return null;

        BitmapDescriptor bitmapDescriptor = createBitmapView();
        Marker marker = addToMap(baiduMap, bitmapDescriptor);
        return marker;
    }

    public String getMarkerKey() {
        return mMapMarkerKey;
    }

    public void setMarkerKey(String markerKey) {
        this.mMapMarkerKey = markerKey;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return this.mExtraInfo;
    }

    /**
     * True only for the DEFAULT icon style combined with one of the listed icon types; a null
     * model gives false.
     */
    public boolean isIconMarker() {
        return (mParamsModel != null && mParamsModel.mIconStyle == CtripMapMarkerModel.MarkerIconStyle.DEFAULT &&
                (mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.HOTEL
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.SHOPPING
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.PLAY
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.SCENIC
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.FOOD
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.POI
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.MINSU
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.CITY_CENTER
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.CURRENT_POS
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.TRAFFIC
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.START_POS
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.DEST_POS
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.PARK
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.TICKET
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.CURRENTHOTEL
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.AIRPORT
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.TRAINSTATION
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.COMMERICALAREA
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.METRO
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.LANDMARK
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.NEARBYHOTEL
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.BLUEPOING
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.CUSTOMNUMBER
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.CUSTOM
                        || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.DEFAULT));
    }

    /**
     * Decides in addToMap whether the selected or the normal offset direction is used.
     */
    public boolean isSelected() {
        return (mParamsModel != null && mParamsModel.isSelected);
    }

    /**
     * The event methods below forward to the callback only when one is set; the marker passed in
     * may be a bubble rather than this marker.
     */
    public void onMarkerClick(CMapMarker mapMarker) {
        if (mMapMarkerCallback != null)
            mMapMarkerCallback.onMarkerClick(mapMarker);
    }

    /**
     * Uses the separate unselected callback, a protected field that subclasses can set.
     */
    public void onMarkerUnclick(CMapMarker mapMarker) {
        if (mMapMarkerUnSelectedCallback != null)
            mMapMarkerUnSelectedCallback.unSelected(mapMarker);
    }

    public void onMarkerDrag(CMapMarker mapMarker) {
        if (mMapMarkerCallback != null)
            mMapMarkerCallback.onMarkerDrag(mapMarker);
    }

    public void onMarkerDragEnd(CMapMarker mapMarker) {
        if (mMapMarkerCallback != null)
            mMapMarkerCallback.onMarkerDragEnd(mapMarker);
    }

    public void onMarkerDragStart(CMapMarker mapMarker) {
        if (mMapMarkerCallback != null)
            mMapMarkerCallback.onMarkerDragStart(mapMarker);
    }

    public CtripMapMarkerModel getParamsModel() {
        return mParamsModel;
    }

    public void setParamsModel(CtripMapMarkerModel paramsModel) {
        mParamsModel = paramsModel;
    }

    public void setMapMarkerCallback(CMapMarkerCallback markerCallback) {
        mMapMarkerCallback = markerCallback;
    }
}
