/*
 * Puts one marker model on a Baidu map and keeps the SDK Marker in step with it. MarkerBuilder
 * collects the bound view, model, callbacks and flags; build and buildV2 differ only in passing
 * the unselected callback. Adding renders the icon, optionally from a shared two-slot cache,
 * places it on the view's BaiduMap, tags it with the marker key and registers the wrapper with the
 * view. Updates remove the SDK marker and add a fresh one, optionally after a shrink animation,
 * and then notify the view. Bubbles are extra markers, placed either by the base class or as an
 * offset overlay, and may trigger a deferred map move.
 */
package ctrip.android.map.baidu;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.ScaleAnimation;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapMarkerCallback;
import ctrip.android.map.CMapMarkerUnSelectedCallback;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapNavBarView;
import ctrip.android.map.HotelSmallIconMarkerHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * 百度适配的marker类
 * 百度地图引用的初始化直接在CBaiduMapView，marker上不做初始化
 */
public class CBaiduMarker extends CMapMarker {


    /**
     * Fluent builder; every setter returns the builder so calls can be chained before build or
     * buildV2.
     */
    public static class MarkerBuilder {
        private CBaiduMapView mBindedView;
        private CMapMarkerCallback<CBaiduMarker> mCallback;
        private CMapMarkerUnSelectedCallback<CBaiduMarker> mUnSelectedCallback;
        private CtripMapMarkerModel mParamsModel;
        private Bundle mExtraInfo;
        /**
         * All three flags default to false when their setters are not called.
         */
        private boolean canCacheBitmap, addWithAnimation, updateWithAnimation;

        public MarkerBuilder setBindedMapView(CBaiduMapView bindMap) {
            this.mBindedView = bindMap;
            return this;
        }

        public MarkerBuilder setMarkerCallback(CMapMarkerCallback<CBaiduMarker> callback) {
            this.mCallback = callback;
            return this;
        }

        public MarkerBuilder setUnSelectedCallback(CMapMarkerUnSelectedCallback<CBaiduMarker> unSelectedCallback) {
            this.mUnSelectedCallback = unSelectedCallback;
            return this;
        }

        public MarkerBuilder setMapMarkerModel(CtripMapMarkerModel paramsModel) {
            this.mParamsModel = paramsModel;
            return this;
        }

        public MarkerBuilder setExtraInfo(Bundle extraInfo) {
            this.mExtraInfo = extraInfo;
            return this;
        }

        /**
         * 是否缓存图标,默认不缓存
         *
         * @param canCache
         * @return
         */
        public MarkerBuilder canCacheBitmap(boolean canCache) {
            this.canCacheBitmap = canCache;
            return this;
        }

        /**
         * 添加时是否需要动画
         *
         * @param withAnimation
         */
        public MarkerBuilder addWithAnimation(boolean withAnimation) {
            addWithAnimation = withAnimation;
            return this;
        }

        /**
         * 更新时是否需要动画
         *
         * @param withAnimation
         */
        public MarkerBuilder updateWithAnimation(boolean withAnimation) {
            updateWithAnimation = withAnimation;
            return this;
        }

        /**
         * Leaves the unselected callback unset; use buildV2 to pass it.
         */
        public CBaiduMarker build() {
            return new CBaiduMarker(mBindedView, mParamsModel, mCallback, mExtraInfo, canCacheBitmap, addWithAnimation, updateWithAnimation);
        }

        public CBaiduMarker buildV2() {
            return new CBaiduMarker(mBindedView, mParamsModel, mCallback, mUnSelectedCallback, mExtraInfo, canCacheBitmap, addWithAnimation, updateWithAnimation);
        }
    }

    /**
     * SDK marker currently on the map; null before a successful add and after remove.
     */
    private Marker mMapMarker;
    private CBaiduMapView mCMapView;
    /**
     * When true, icons come from HotelSmallIconMarkerHolder instead of being rendered for each
     * marker.
     */
    private boolean canCacheBitmap;


    private CBaiduMarker(CBaiduMapView cMapView, CtripMapMarkerModel paramsModel, CMapMarkerCallback<CBaiduMarker> callback, Bundle extraInfo, boolean canCacheBitmapByView, boolean atucallyAddWithAnimation, boolean atucallyUpdateWithAnimation) {
        super(paramsModel, callback, extraInfo);
        mCMapView = cMapView;
        canCacheBitmap = canCacheBitmapByView;
        addWithAnimation = atucallyAddWithAnimation;
        updateWithAnimation = atucallyUpdateWithAnimation;
    }

    private CBaiduMarker(CBaiduMapView cMapView, CtripMapMarkerModel paramsModel, CMapMarkerCallback<CBaiduMarker> callback, CMapMarkerUnSelectedCallback<CBaiduMarker> unSelectedCallback, Bundle extraInfo, boolean canCacheBitmapByView, boolean atucallyAddWithAnimation, boolean atucallyUpdateWithAnimation) {
        this(cMapView, paramsModel, callback, extraInfo, canCacheBitmapByView, atucallyAddWithAnimation, atucallyUpdateWithAnimation);
        mMapMarkerUnSelectedCallback = unSelectedCallback;
    }

    /**
     * Public entry point: adds the marker and registers it with the bound view.
     */
    public boolean add() {
        return this.add(false);
    }

    /**
     * addMarkerToMap true skips registering with the view; the update paths pass true and call
     * updateMarker themselves.
     */
    private boolean add(boolean addMarkerToMap) {
        BitmapDescriptor bitmapDescriptor = null;
        // The cache holds one selected and one normal icon shared by all caching markers, so the
        // first marker rendered in each state supplies the bitmap every later one reuses.
        if (canCacheBitmap) {
            if (mParamsModel.isSelected) {
                bitmapDescriptor = HotelSmallIconMarkerHolder.getIconBitmapSelected();
                if (bitmapDescriptor == null) {
                    bitmapDescriptor = createBitmapView();
                    HotelSmallIconMarkerHolder.setIconBitmapSelected(bitmapDescriptor);
                }
            } else {
                bitmapDescriptor = HotelSmallIconMarkerHolder.getIconBitmapNormal();
                if (bitmapDescriptor == null) {
                    bitmapDescriptor = createBitmapView();
                    HotelSmallIconMarkerHolder.setIconBitmapNormal(bitmapDescriptor);
                }
            }

        } else {
            bitmapDescriptor = createBitmapView();
        }

        return add(bitmapDescriptor, addMarkerToMap);
    }

    private boolean add(BitmapDescriptor bitmapDescriptor, boolean addMarkerToMap) {
        // False only when no icon could be made; a missing view or map still returns true with
        // nothing added.
        if (bitmapDescriptor == null) {
            return false;
        }
        if (mCMapView == null || mCMapView.getBaiduMap() == null) {
            return true;
        }
        // The new SDK marker replaces any previous reference; callers remove the old one first.
        mMapMarker = addToMap(mCMapView.getBaiduMap(), bitmapDescriptor);
        if (mMapMarker != null) {
            Bundle bundle = new Bundle();
            // Stores this wrapper's mMapMarkerKey in the SDK marker's extra info under a fixed
            // key.
            bundle.putString("extar_marker_key", mMapMarkerKey);
            mMapMarker.setExtraInfo(bundle);
            setToTop();
            // Update paths pass true here because the wrapper is already known to the view.
            if (!addMarkerToMap) {//需要在强制addmarker,防止重复添加
                mCMapView.addMarker(this);
            }

        }
        return true;
    }


    @Override
    public void showBubble() {
        super.showBubble();
        // Only a bubble that is itself a CBaiduMarker is placed here, as a separate marker on the
        // same map.
        if (getBubble() instanceof CBaiduMarker) {
            ((CBaiduMarker) getBubble()).add();
            // The map move is posted to run later rather than done inline.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mCMapView != null) {
                        int barBottom = 0, panelPadding = 0;
                        if (mCMapView.getMapNavBarView() != null && mCMapView.getMapNavBarView().isShown()) {
                            barBottom = mCMapView.getMapNavBarView().getBottom();
                        }
                        if (mCMapView.getSlidingUpPanelLayout() != null && mCMapView.getSlidingUpPanelLayout().isShown()) {
                            // The sliding panel's share of the screen, e.g. an anchor point of 0.4
                            // on a 2000 px screen gives 800 px of bottom padding.
                            panelPadding = Math.round(mCMapView.getAnchorPoint() * DeviceUtil.getScreenHeight());
                        }
                        LogUtil.d("CMapMarker", "mCMapView.getMapNavBarView().getBottom()=" + barBottom + "paddingBottom =" + panelPadding);
                        // The nav bar's bottom edge and the panel padding are passed so the move
                        // can account for the areas they cover.
                        moveMapIfNeed(mCMapView.getBaiduMap(), mMapMarker, barBottom, panelPadding);
                    }
                }
            });
        }
    }

    @Override
    public void showBubble(boolean moveMap) {
        // Calls the no-argument base method, then handles the map move according to moveMap.
        super.showBubble();
        if (getBubble() instanceof CBaiduMarker) {
            ((CBaiduMarker) getBubble()).add();
            // With moveMap false the bubble is still added but the camera stays put.
            if (!moveMap) {
                return;
            }
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mCMapView != null) {
                        int barBottom = 0, panelPadding = 0;
                        if (mCMapView.getMapNavBarView() != null && mCMapView.getMapNavBarView().isShown()) {
                            barBottom = mCMapView.getMapNavBarView().getBottom();
                        }
                        if (mCMapView.getSlidingUpPanelLayout() != null && mCMapView.getSlidingUpPanelLayout().isShown()) {
                            panelPadding = Math.round(mCMapView.getAnchorPoint() * DeviceUtil.getScreenHeight());
                        }
                        LogUtil.d("CMapMarker", "mCMapView.getMapNavBarView().getBottom()=" + barBottom + "paddingBottom =" + panelPadding);
                        moveMapIfNeed(mCMapView.getBaiduMap(), mMapMarker, barBottom, panelPadding);
                    }
                }
            });
        }
    }

    /**
     * Draws the other marker's icon as an overlay at this marker's position, raised above this
     * marker's icon; nothing happens if either icon cannot be rendered or no map is bound.
     */
    public void showBubbleForCRNMap(CMapMarker marker) {
        if (marker == null) {
            return;
        }
        BitmapDescriptor bitmapDescriptor = null;
        bitmapDescriptor = createBitmapView();
        BitmapDescriptor bd1 = marker.createBitmapView();
        if (bitmapDescriptor == null || bd1 == null) {
            return;
        }
        if (mCMapView == null || mCMapView.getBaiduMap() == null) {
            return;
        }

        {
            MarkerOptions markerOptions = new MarkerOptions();
            // 气泡的纵向偏移取自本marker图标的高度
            marker.mAnchorY = bitmapDescriptor.getBitmap().getHeight();
            // The offset is 80% of the icon height, negated to move upward: a 50 px icon gives a
            // yOffset of -40.
            markerOptions.icon(bd1)
                    .position(mParamsModel.mCoordinate.convertBD02LatLng())
                    .extraInfo(mExtraInfo)
                    .yOffset(Math.round(-marker.mAnchorY * 0.8f));
            Marker mapMarker = (Marker) mCMapView.getBaiduMap().addOverlay(markerOptions);
            mapMarker.setToTop();
            marker.mIsShowing = true;
            marker.mMapMarker = mapMarker;
            // Kept as the shadow overlay so hideBubble can remove it.
            mMapMarkerShadow = mapMarker;
        }
    }

    /**
     * 更新气泡或普通图标
     *
     * @param view
     */
    @Override
    protected void updateMarkerWithCallout(View view) {
        // Replaces the icon with a rendering of the given view: the old SDK marker is removed, the
        // new one is added without re-registering, and the view is told about the update.
        if (view == null) {
            return;
        }

        BitmapDescriptor bitmapDescriptor = createBitmapView(view);
        if (bitmapDescriptor == null) {
            return;
        }
        if (mMapMarker != null) {
            mMapMarker.remove();
        }
        add(bitmapDescriptor, true);
        mCMapView.updateMarker(this);
    }

    /**
     * 兼容旧逻辑
     */
    @Override
    public void hideCustaomCallout() {
        // Redraws from the model, which drops any custom callout icon.
        update(mParamsModel);
    }

    /**
     * Three paths: add directly if not yet on the map, swap immediately when not animating or when
     * selected, otherwise shrink the old marker before swapping.
     */
    public void update(CtripMapMarkerModel model) {
        if (model == null || mCMapView == null) {
            return;
        }
        // Never added, or already removed, so there is nothing to take off the map.
        if (mMapMarker == null) {
            doUpdate();
            return;
        }
        if (updateWithAnimation) {
            if (isSelected()) {
                if (mMapMarker != null) {
                    mMapMarker.remove();
                }
                // updateFromSelect records whether the redraw followed the shrink animation (true)
                // or the immediate path (false).
                updateFromSelect = false;
                doUpdate();
            } else {
                // Scales from full size to zero over 250 ms, plays once, and only then removes the
                // marker and adds its replacement.
                ScaleAnimation markerAnimation = new ScaleAnimation(1f, 0f);
                markerAnimation.setDuration(250);
                markerAnimation.setRepeatMode(Animation.RepeatMode.RESTART);
                markerAnimation.setRepeatCount(0);
                markerAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationRepeat() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (mMapMarker != null) {
                            mMapMarker.remove();
                        }
                        updateFromSelect = true;
                        doUpdate();
                    }

                    @Override
                    public void onAnimationCancel() {
                    }
                });
                mMapMarker.setAnimation(markerAnimation);
                mMapMarker.startAnimation();
            }
        } else {
            mMapMarker.remove();
            doUpdate();
        }
    }

    /**
     * Re-adds without registering, since the view already holds this wrapper, then lets the view
     * refresh it.
     */
    private void doUpdate() {
        // 更新
        add(true);
        // 重新添加
        mCMapView.updateMarker(this);
    }

    @Override
    public void hideBubble() {
        // Hides the map's info window and removes the overlay made by showBubbleForCRNMap, if any.
        super.hideBubble();
        if (mCMapView != null) {
            mCMapView.getBaiduMap().hideInfoWindow();
            mIsShowing = false;
        }
        if (mMapMarkerShadow != null) {
            mMapMarkerShadow.remove();
        }
    }

    /**
     * Only acts while an SDK marker exists, so a second call does nothing; it also clears the
     * showing flags and drops this marker from the view's selected set.
     */
    public void remove() {
        if (mMapMarker != null) {
            mMapMarker.remove();
            mMapMarker = null;
            mShowingCallout = false;
            mIsShowing = false;
            mCMapView.removeSelectedMarker(this);
        }
    }

    /**
     * Removes the marker and drops the model and view, after which update returns at once because
     * mCMapView is null.
     */
    public void destory() {
        remove();
        mShowingCallout = false;
        mParamsModel = null;
        mCMapView = null;
    }

    /**
     * Null while the marker is not on the map.
     */
    public LatLng getPosition() {
        if (mMapMarker != null) {
            return mMapMarker.getPosition();
        }
        return null;
    }

    /**
     * Ignored unless the marker is on the map; otherwise it sets the model flag and redraws
     * through update.
     */
    public void updateSelectedStatus(boolean isSelected) {
        if (mParamsModel == null || mMapMarker == null) {
            return;
        }
        mParamsModel.isSelected = isSelected;
        update(mParamsModel);
    }

    public void setToTop() {
        if (mMapMarker != null) {
            mMapMarker.setToTop();
        }
    }

}
