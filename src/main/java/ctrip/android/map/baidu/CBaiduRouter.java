/*
 * Plans walking and driving routes between the model's start and end points with the Baidu route
 * search, then either draws the first returned line on a bound map view or only writes its
 * duration and distance back into the model. The entry points draw, drawWithPadding,
 * drawAndCaculateBoth, calculate and calculateBoth reset the shared flags and call searchRouter.
 * Its results arrive later in onGetWalkingRouteResult and onGetDrivingRouteResult. Those handlers
 * fill the model, replace the overlay when drawing, register the router with the view and report
 * through the callback, which in both-mode waits for two successes. RouterBuilder collects the
 * view, model, callback and extra bundle and hands them to the constructor.
 */
package ctrip.android.map.baidu;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import ctrip.android.map.CMapRouterCallback;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.CtripMapRouterModel.RouterType;
import ctrip.android.map.ICtripRouter;
import ctrip.business.map.CtripBaiduDrivingRouteOverlay;
import ctrip.business.map.CtripBaiduOverlayManager;
import ctrip.business.map.CtripBaiduWalkingRouteOverlay;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * MapRouter 路线绘制
 */
public class CBaiduRouter implements OnGetRoutePlanResultListener, BaiduMap.OnPolylineClickListener, ICtripRouter {
    private CtripMapRouterModel mParamsModel;
    private CMapRouterCallback<CBaiduRouter> mMapRouterCallback;
    private CBaiduMapView mCMapView;
    private CtripBaiduOverlayManager mMapRouterOverlay;
    /**
     * Set only by drawWithPadding; when true the result handlers zoom with the four padding values
     * instead of the model's animation duration.
     */
    private boolean mWithPadding;
    /**
     * Padding values stay at -1 until drawWithPadding stores them.
     */
    private int paddingLeft = -1;
    private int paddingTop = -1;
    private int paddingRight = -1;
    private int paddingBottom = -1;

    /**
     * True for calculate and calculateBoth, where the result handlers fill the model but draw
     * nothing.
     */
    private boolean mCalculateMark;
    public String mBizType;

    /**
     * True when both the walking and driving searches run; success is then reported only after
     * mCountCallback reaches 2.
     */
    private boolean mBothCaculate;
    /**
     * Counts successful results in both-mode; each entry point resets it to 0 before searching.
     */
    private int mCountCallback;
    /**
     * Current search instance; searchRouter replaces it on every call and destory releases it.
     */
    private RoutePlanSearch mSearch;
    
    /**
     * Random identifier created once per instance and returned by getRouterKey.
     */
    private String mRouterKey = UUID.randomUUID().toString();
    private Bundle mExtraInfo;

    /**
     * CBaiduRouter构造函数
     *
     * @param cBaiduMapView   cBaiduMapView
     * @param paramsModel     路线Model
     * @param mapRouterCallback callback
     * @param extraInfo extraInfo
     */
    public CBaiduRouter(CBaiduMapView cBaiduMapView, CtripMapRouterModel paramsModel, CMapRouterCallback<CBaiduRouter> mapRouterCallback, Bundle extraInfo) {

        mCMapView = cBaiduMapView;
        mParamsModel = paramsModel;
        mMapRouterCallback = mapRouterCallback;
        mExtraInfo = extraInfo;

        // Logs one metric per constructed router, tagged with mBizType when it is non-empty,
        // otherwise with the bound view's biztype, or null when no view is bound.
        HashMap<String, Object> tags = new HashMap<>();
        // 仅计算的路线可以不绑定mapView
        String bizType = StringUtil.isEmpty(mBizType) ? (mCMapView != null ? mCMapView.mBizType : null) : mBizType;
        tags.put("biztype", bizType);
        LogUtil.logMetric("o_map_component_path", 1, tags);

    }

    /**
     * 获取MapRouter model
     *
     * @return 当前路线参数
     */
    public CtripMapRouterModel getMapRouterModel() {
        return mParamsModel;
    }


    /**
     * map router 开始绘制
     */
    public void draw() {

        // Drawing needs both endpoints and a bound view; if any is missing, failure is reported at
        // once and no search starts.
        if (mCMapView == null || mParamsModel == null || mParamsModel.mStartLatLng == null || mParamsModel.mEndLatLng == null) {
            buildFailedCallback();
            return;
        }

        // The counter and flags are reset because the same router can be drawn or calculated
        // repeatedly; draw searches only the model's own route type and draws that result.
        mCountCallback = 0;
        mCalculateMark = false;
        mBothCaculate = false;
        searchRouter();
    }

    /**
     * 按指定padding绘制路线
     *
     * @param withPadding 是否使用padding缩放
     * @param left 左padding
     * @param top 上padding
     * @param right 右padding
     * @param bottom 下padding
     */
    public void drawWithPadding(boolean withPadding, int left, int top, int right, int bottom) {
        // The padding flag and values stay on the instance, so later plain draw() calls still zoom
        // with this padding.
        mWithPadding = withPadding;
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        draw();
    }

    /**
     * 开始绘制步行和自驾
     * map router 开始绘制
     */
    public void drawAndCaculateBoth() {
        // Runs both searches but draws only the line matching the model's type; the other result
        // fills the model's extra duration and distance.
        if (mCMapView == null || mParamsModel == null || mParamsModel.mStartLatLng == null || mParamsModel.mEndLatLng == null) {
            buildFailedCallback();
            return;
        }

        mCountCallback = 0;
        mCalculateMark = false;
        mBothCaculate = true;
        searchRouter();
    }

    /**
     * map router 计算 只算值，不绘制
     */
    public void calculate() {
        // Unlike draw, no map view is required, because the results are only written into the
        // model.
        if (mParamsModel == null || mParamsModel.mStartLatLng == null || mParamsModel.mEndLatLng == null) {
            buildFailedCallback();
            return;
        }

        mCountCallback = 0;
        mCalculateMark = true;
        mBothCaculate = false;
        searchRouter();
    }

    /**
     * map router 计算 只算值，不绘制
     */
    public void calculateBoth() {
        // Example with type DRIVING: the driving result fills mDuration and mDistance, the walking
        // result fills mExtraDuration and mExtraDistance, and success fires after the second
        // result.
        if (mParamsModel == null || mParamsModel.mStartLatLng == null || mParamsModel.mEndLatLng == null) {
            buildFailedCallback();
            return;
        }

        mCountCallback = 0;
        mCalculateMark = true;
        mBothCaculate = true;
        searchRouter();
    }

    /**
     * search MapRouter for data
     */
    private void searchRouter() {
        // The earlier search is released before a new one is created, so each router keeps one
        // live search, and the new search reports back to this instance.
        if (mSearch != null) {
            mSearch.destroy();
        }
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        // Walking runs in both-mode or when the type is WALKING; each endpoint goes through
        // convertBD02LatLng before the plan nodes are built.
        if ((mBothCaculate || CtripMapRouterModel.RouterType.WALKING == mParamsModel.mRouterType)) {
            PlanNode startNode = PlanNode.withLocation(mParamsModel.mStartLatLng.convertBD02LatLng());
            PlanNode endNode = PlanNode.withLocation(mParamsModel.mEndLatLng.convertBD02LatLng());

            WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption();
            walkingRoutePlanOption.from(startNode).to(endNode);

            mSearch.walkingSearch(walkingRoutePlanOption);
        }

        // Driving runs in both-mode or when the type is null or DRIVING, so a null type means
        // driving. With both-mode off and any other type, neither search starts and no callback
        // fires.
        if ((mBothCaculate || (mParamsModel.mRouterType == null || CtripMapRouterModel.RouterType.DRIVING == mParamsModel.mRouterType))) {
            PlanNode startNode = PlanNode.withLocation(mParamsModel.mStartLatLng.convertBD02LatLng());
            PlanNode endNode = PlanNode.withLocation(mParamsModel.mEndLatLng.convertBD02LatLng());

            DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
            drivingRoutePlanOption.from(startNode).to(endNode);

            mSearch.drivingSearch(drivingRoutePlanOption);
        }

    }


    /**
     * 移除当前router line
     */
    public void remove() {
        // Removes only the drawn overlay; the search instance is left in place.
        if (mMapRouterOverlay != null) {
            mMapRouterOverlay.removeFromMap();
        }

    }

    /**
     * 路线销毁
     */
    public void destory() {
        // Destroying takes the overlay off the map and releases the route search. The model,
        // callback and key stay on the instance.
        remove();
        // Setting mSearch to null lets a later searchRouter create a fresh instance without
        // releasing this one a second time.
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
    }

    /**
     * 获取路线唯一标识
     *
     * @return 路线标识
     */
    public String getRouterKey() {
        return mRouterKey;
    }

    /**
     * 获取路线类型
     *
     * @return 当前路线类型
     */
    public RouterType getRouterType() {
        // Returns null when no model was given; searchRouter and the driving handler treat a null
        // type as driving.
        if (mParamsModel != null) {
            return mParamsModel.mRouterType;
        }
        return null;
    }

    /**
     * 获取路线参数
     *
     * @return 当前路线参数
     */
    public CtripMapRouterModel getRouterModel() {
        return mParamsModel;
    }

    /**
     * 设置路线扩展信息--app级别信息
     *
     * @param info 扩展信息
     */
    public void setExtraInfo(Bundle info) {
        mExtraInfo = info;
    }

    /**
     * 获取路线扩展信息
     * @return 扩展信息
     */
    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
    /**
     * 构建步行设置routerList
     *
     * @param walkingRouteResult 步行路线
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // An error, a null or empty line list, or a null first line reports failure immediately
        // and is not counted toward the two results that both-mode waits for.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR || walkingRouteResult.getRouteLines() == null || walkingRouteResult.getRouteLines().isEmpty() || walkingRouteResult.getRouteLines().get(0) == null) {
            buildFailedCallback();
            return;

        }

        if (mBothCaculate) {
            mCountCallback++;
        }

        // Only the first returned line is used.
        WalkingRouteLine walkingRouteLine = walkingRouteResult.getRouteLines().get(0);

        int animateDuration = 0;

        if (mParamsModel != null) {
            animateDuration = mParamsModel.mAnimateDuration;

            // The walking result is the primary value only for a WALKING model; otherwise it goes
            // to the extra fields, which is how both-mode keeps the two results apart.
            if (mParamsModel.mRouterType == RouterType.WALKING) {
                mParamsModel.mDuration = walkingRouteLine.getDuration();
                mParamsModel.mDistance = walkingRouteLine.getDistance();
            } else {
                mParamsModel.mExtraDuration = walkingRouteLine.getDuration();
                mParamsModel.mExtraDistance = walkingRouteLine.getDistance();
            }
        }

        // Drawing happens only outside calculate mode, with a live map and a WALKING model, so in
        // drawAndCaculateBoth with a driving model the walking result only fills the model.
        if (!mCalculateMark && mCMapView != null && mCMapView.getBaiduMap() != null && mParamsModel.mRouterType == RouterType.WALKING) {

            // The previous overlay is removed first, so a redraw replaces the line instead of
            // stacking a second one.
            if (mMapRouterOverlay != null) {
                mMapRouterOverlay.removeFromMap();
            }

            CtripBaiduWalkingRouteOverlay walkingRouteOverlay = new CtripBaiduWalkingRouteOverlay(mCMapView.getBaiduMap());
            walkingRouteOverlay.setData(walkingRouteLine);
            // A model color or width of 0 falls back to defaults: this opaque ARGB color and a
            // width of 12.
            walkingRouteOverlay.setRouteLineColor(mParamsModel.color == 0 ? 0xFF69D200 : mParamsModel.color);
            walkingRouteOverlay.setRouteLineWidth(mParamsModel.width == 0 ? 12 : mParamsModel.width);
            walkingRouteOverlay.addToMap();

            // The padding zoom ignores the animation duration; the plain zoom uses the model's
            // mAnimateDuration, or 0 when there is no model.
            if (mWithPadding) {
                walkingRouteOverlay.zoomToSpanWithPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                walkingRouteOverlay.zoomToSpan(animateDuration);
            }

            // Registering this router as the polyline click listener sends taps on the line to
            // onPolylineClick.
            walkingRouteOverlay.setPolineClick(this);
            mMapRouterOverlay = walkingRouteOverlay;

            mCMapView.addRouter(this);

        }

        // Reached even when nothing was drawn; in both-mode the callback fires only once two
        // results have been counted.
        buildSuccessCallback();
    }

    /**
     * 构建点线
     *
     * @param pointList 点
     * @param lineColor 线颜色
     * @param lineWidth 线宽
     * @param isDash 是否虚线
     */
    public void drawPolyLine(List<LatLng> pointList, int lineColor, int lineWidth, boolean isDash) {
        // Draws a caller-supplied point list directly, without any route search; a null or empty
        // list or a missing map reports failure.
        if (mCMapView == null || mCMapView.getBaiduMap() == null || pointList == null || pointList.size() == 0) {
            buildFailedCallback();
            return;
        }

        // Clearing both-mode makes buildSuccessCallback report at once; mCalculateMark is left
        // unchanged because nothing is searched.
        mCountCallback = 0;
        mBothCaculate = false;

        if (mMapRouterOverlay != null) {
            mMapRouterOverlay.removeFromMap();
        }


        // The walking overlay type is reused for arbitrary points, and no zoom is applied, so the
        // camera stays where it is.
        CtripBaiduWalkingRouteOverlay mapRouterOverlay = new CtripBaiduWalkingRouteOverlay(mCMapView.getBaiduMap());
        mapRouterOverlay.setPoints(pointList);
        mapRouterOverlay.setRouteLineColor(lineColor);
        mapRouterOverlay.setRouteLineWidth(lineWidth);

        mapRouterOverlay.setDash(isDash);
        mapRouterOverlay.addToMap();

        mMapRouterOverlay = mapRouterOverlay;
        mCMapView.addRouter(this);

        buildSuccessCallback();
    }

    /**
     * 构建驾车设置routerList
     *
     * @param drivingRouteResult 驾车路线
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Same failure rules as the walking handler: an error or a missing first line reports
        // failure without counting.
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR || drivingRouteResult.getRouteLines() == null || drivingRouteResult.getRouteLines().isEmpty() || drivingRouteResult.getRouteLines().get(0) == null) {
            buildFailedCallback();
            return;
        }

        if (mBothCaculate) {
            mCountCallback++;
        }

        DrivingRouteLine routeLine = drivingRouteResult.getRouteLines().get(0);
        int animateDuration = 0;
        if (mParamsModel != null) {
            animateDuration = mParamsModel.mAnimateDuration;

            // A null type counts as driving here, matching searchRouter, so its result fills the
            // primary duration and distance.
            if (mParamsModel.mRouterType == null || mParamsModel.mRouterType == RouterType.DRIVING) {
                mParamsModel.mDuration = routeLine.getDuration();
                mParamsModel.mDistance = routeLine.getDistance();
            } else {
                mParamsModel.mExtraDuration = routeLine.getDuration();
                mParamsModel.mExtraDistance = routeLine.getDistance();
            }

        }

        // Draws only outside calculate mode, with a live map and a null or DRIVING type; in
        // both-mode with a walking model the driving result only fills the extra fields.
        if (!mCalculateMark && mCMapView != null && mCMapView.getBaiduMap() != null && (mParamsModel.mRouterType == null || mParamsModel.mRouterType == RouterType.DRIVING)) {

            if (mMapRouterOverlay != null) {
                mMapRouterOverlay.removeFromMap();
            }

            CtripBaiduDrivingRouteOverlay drivingRouteOverlay = new CtripBaiduDrivingRouteOverlay(mCMapView.getBaiduMap());
            drivingRouteOverlay.setData(routeLine);
            // Driving has its own default color when the model's color is 0; the width defaults to
            // 12, as for walking.
            drivingRouteOverlay.setRouteLineColor(mParamsModel.color == 0 ? 0xFF00A8FF : mParamsModel.color);
            drivingRouteOverlay.setRouteLineWidth(mParamsModel.width == 0 ? 12 : mParamsModel.width);
            drivingRouteOverlay.addToMap();

            if (mWithPadding) {
                drivingRouteOverlay.zoomToSpanWithPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                drivingRouteOverlay.zoomToSpan(animateDuration);
            }

            drivingRouteOverlay.setPolineClick(this);
    
            mMapRouterOverlay = drivingRouteOverlay;
            mCMapView.addRouter(this);
        }

        buildSuccessCallback();
    }

    /**
     * searchRouter never starts transit, mass-transit, indoor or biking searches, so these
     * handlers report nothing through the callback.
     */
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // 此处暂不回调，也不写此方法
    }

    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
        // 此处暂不回调，也不写此方法
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {
        // 此处暂不回调，也不写此方法
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
        // 此处暂不回调，也不写此方法
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        // A tap on a line drawn by this router is reported through the callback's click method,
        // separately from the success and failure reports.
        if (mMapRouterCallback != null) {
            mMapRouterCallback.onMapRouterClickCallback(this);
        }
        return false;
    }

    /**
     * Failure is reported in every mode and can fire once for each failed search.
     */
    private void buildFailedCallback() {
        if (mMapRouterCallback != null) {
            mMapRouterCallback.onMapRouterCallback(false, this);
        }
    }

    /**
     * In both-mode, success waits for mCountCallback to reach 2. For example, walking succeeds
     * (count 1, nothing reported), then driving succeeds (count 2, one success call).
     */
    private void buildSuccessCallback() {
        if (mMapRouterCallback != null) {
            if (mBothCaculate) {
                if (mCountCallback >= 2) {
                    mMapRouterCallback.onMapRouterCallback(true, this);
                }
            } else {
                mMapRouterCallback.onMapRouterCallback(true, this);
            }
        }
    }

    /**
     * Build MapRouter
     */
    public static class RouterBuilder {
        private CtripMapRouterModel mParamsModel;
        private CMapRouterCallback<CBaiduRouter> mMapRouterCallback;
        private CBaiduMapView mBindedView;
        private Bundle mExtraInfo;

        /**
         * 设置MapRouter callback
         *
         * @param callback MapRouter callback
         * @return 当前Builder
         */
        public RouterBuilder setMapRouterCallback(CMapRouterCallback<CBaiduRouter> callback) {
            mMapRouterCallback = callback;
            return this;
        }

        /**
         * 设置MapRouter model
         *
         * @param paramsModel MapRouter model
         * @return 当前Builder
         */
        public RouterBuilder setRouterModel(CtripMapRouterModel paramsModel) {
            mParamsModel = paramsModel;
            return this;
        }

        /**
         * 设置MapRouter 扩展信息--app级别信息
         *
         * @param info MapRouter 扩展信息
         * @return 当前Builder
         */
        public RouterBuilder setExtraInfo(Bundle info) {
            mExtraInfo = info;
            return this;
        }
        
        /**
         * 连接当前Builder与mapView
         *
         * @param mapView mapView
         * @return 当前Builder
         */
        public RouterBuilder setBindedView(CBaiduMapView mapView) {
            // A router built without a view can still use calculate and calculateBoth, while draw
            // and drawAndCaculateBoth then report failure.
            mBindedView = mapView;
            return this;
        }

        /**
         * build 构建
         *
         * @return MapRouter
         */
        public CBaiduRouter build() {
            // Any field that was never set is passed to the constructor as null.
            return new CBaiduRouter(mBindedView, mParamsModel, mMapRouterCallback, mExtraInfo);
        }
    }
}
