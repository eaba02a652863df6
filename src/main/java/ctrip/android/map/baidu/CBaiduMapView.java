/*
 * Hosts a Baidu map inside a frame layout together with a sliding-up card panel, a navigation bar
 * and a toolbar, and exposes camera, marker, route and style operations through the shared
 * map-view interface. Each constructor inflates the layout, then builds the map, the nav bar and
 * the panel in that order. The Baidu map reports load, camera, marker click and drag events back
 * to this view. Camera events go to one registered listener; marker events go to the view's own
 * marker wrapper, found by a key stored in the native marker's extra bundle. Markers and routes
 * live in two sets that the clear methods destroy and empty. Work started on a background thread
 * waits on a shared lock until the map has loaded or the view is destroyed, then posts its map
 * calls back.
 */
package ctrip.android.map.baidu;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapMarkerCallback;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapNavBarView;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.CtripMapToolBarView;
import ctrip.android.map.HotelSmallIconMarkerHolder;
import ctrip.android.map.IMapView;
import ctrip.android.map.IToolbarBtnController;
import ctrip.android.map.R;
import ctrip.android.map.RouterSearchCallback;
import ctrip.android.map.slidingPanel.SlidingUpPanelLayout;
import ctrip.android.map.util.CTMapSlidingPanelConfig;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CBaiduMapView extends FrameLayout implements IMapView,
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMarkerDragListener, SlidingUpPanelLayout.PanelSlideListener {
    private static final String TAG = "CBaiduMapView";
    /**
     * Passed as the anchor point when the height config ignores the anchored state, so the
     * anchored position coincides with full expansion; configured anchor points must also stay
     * strictly below this value.
     */
    private static final float NO_ANCHOR_POINT = 1.0f;
    /**
     * Anchor used when no height config exists or its anchored point is not strictly between 0 and
     * 1, placing the anchored stop halfway through the panel's travel.
     */
    private static final float DEFAULT_ANCHOR_POINT = 0.5f;

    /**
     * Subdirectory of the app's files directory that receives map style files, whether copied from
     * assets or from the installed style package.
     */
    private static final String CUSTOM_ROOT_LOCAL = "customStyle";
    /**
     * Asset directory searched for bundled style files by name.
     */
    private static final String CUSTOM_ROOT_ASSETS = "customStyle/baidu";

    /**
     * Bundle key under which each native marker's extra info carries the marker key; marker click
     * and drag callbacks read it to find the matching tracked marker.
     */
    public static final String EXTAR_MARKER_KEY = "extar_marker_key";

    public enum PanelType {
        NORMAL,
        SIMPLE,
    }

    /**
     * Pixel height reserved for the card head when it is visible, computed once at class load from
     * 44dp.
     */
    private static final int DEFAULT_HEAD_VIEW_HEIGHT = ResoucesUtils.getPixelFromDip(44.0f);
    /**
     * Pixel height always added on top of the card content for the toolbar area, in both the panel
     * height and the panel container height, whether or not the toolbar is visible.
     */
    private static final int DEFAULT_TOOLBAR_MAX_HEIGHT = ResoucesUtils.getPixelFromDip(248.0f);

    /**
     * Business type read from the bizType XML attribute, only in the two-argument constructor; it
     * is copied to the toolbar, nav bar and routers and tagged on logged metrics, and stays null
     * when the other constructors are used.
     */
    public String mBizType;

    public static class PanelConfig {
        public PanelType panelType;
        public float panelCollapsedHeight;
        public float panelExpandedHeight;
    }

    /**
     * Markers tracked by this view; lookups by key scan it linearly, and nulls are rejected before
     * insertion.
     */
    private Set<CBaiduMarker> mMapMarkerSet;
    private Set<CBaiduRouter> mRouterSet;

    /**
     * The one icon marker currently shown as selected; adding or updating another selected icon
     * marker deselects this one first.
     */
    private CBaiduMarker mCurSelectedIconMarker;
    private CBaiduMarker mCurLocationIconMarker;

    private MapView mBaiduMapView;
    private BaiduMap mBaiduMap;
    /**
     * Receives onMapLoaded either when the map finishes loading or immediately on registration if
     * loading already happened.
     */
    private BaiduMap.OnMapLoadedCallback mMapLoadedCallback;
    /**
     * Single receiver of the forwarded camera-change events; see setOnMapStatusChangeListener for
     * why it is set only once.
     */
    private BaiduMap.OnMapStatusChangeListener mMapStatusChangeListener;

    private FrameLayout mMapContentView;
    private CtripMapNavBarView mMapNavBarView;
    private CtripMapToolBarView mMapToolBarView;

    private SlidingUpPanelLayout mSlidingPanelView;
    private RelativeLayout mPanelContainer;
    private LinearLayout mMapHeightChangeView;
    private View mMapCardHeadView;
    private TextView mMapCardHeadText;
    private View mMapCardArrowView;
    private FrameLayout mMapCardContentView;
    /**
     * Last positive card content height in pixels given to setPanelHeight; reused whenever head
     * visibility changes and by the height helpers that compute the anchor fraction.
     */
    private int mLastPanelHeight;

    /**
     * Anchored height is kept in dip and converted to pixels when compared, while the expanded
     * height is kept in pixels; zero in either means not yet set and disables the cross-check
     * between them.
     */
    private float mCollapsedHeight;
    private float mAnchoredHeight;
    private float mExpandedHeight;
    private float mAnchorPoint;

    /**
     * Tracks which arrow drawable is showing, so the background is only replaced when the
     * direction actually changes.
     */
    private volatile boolean isArrowDown = false;
    /**
     * Written under mapLock in onMapLoaded; background tasks wait on mapLock until it becomes
     * true or the view is destroyed.
     */
    private boolean mMapLoaded;
    /**
     * Set under mapLock by onDestroy; background tasks waiting for the map check it after waking
     * and return without touching the map.
     */
    private boolean mDestroyed;
    /**
     * Monitor shared by onMapLoaded, onDestroy and the background tasks that must not use the map
     * before it has loaded.
     */
    private final Object mapLock = new Object();

    private CMapMarkerCallback mapMarkerCallback;

    private IToolbarBtnController mToolbarBtnController;

    /**
     * Copy-on-write, so dispatch iterates a snapshot and a listener that removes itself during a
     * callback does not disturb the loop; adding the same listener twice makes it receive every
     * event twice.
     */
    private List<SlidingUpPanelLayout.PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();

    /**
     * Without an attribute set the business type stays null when the child views are built.
     */
    public CBaiduMapView(@NonNull Context context) {
        super(context);
        mMapMarkerSet = new HashSet<>();
        mRouterSet = new HashSet<>();
        initViews();
    }

    public CBaiduMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mMapMarkerSet = new HashSet<>();
        mRouterSet = new HashSet<>();
        // Scans only the attributes actually present and picks bizType; it is read before
        // initViews so the toolbar, nav bar and metric receive it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CMapViewStyle);
        if (ta != null) {
            for (int i = 0; i < ta.getIndexCount(); i++) {
                int index = ta.getIndex(i);
                if (index == R.styleable.CMapViewStyle_bizType) {
                    mBizType = ta.getString(index);
                }
            }
            ta.recycle();
            LogUtil.d(TAG, "mBizType=" + mBizType);
        }
        initViews();
    }

    /**
     * The business type is not read here, so it stays null as in the one-argument constructor.
     */
    public CBaiduMapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMapMarkerSet = new HashSet<>();
        mRouterSet = new HashSet<>();
        initViews();
    }

    /**
     * Every child view must be looked up before the init helpers run, since each helper returns
     * early when its container is null; the map view is added to the content frame before the nav
     * bar, so the bar sits on top of the map.
     */
    private void initViews() {
        View rootView = View.inflate(getContext(), R.layout.cmap_content_view, this);
        mSlidingPanelView = (SlidingUpPanelLayout) rootView.findViewById(R.id.mapSlidingPanel);
        mPanelContainer = (RelativeLayout) rootView.findViewById(R.id.panel_container);
        mMapHeightChangeView = (LinearLayout) rootView.findViewById(R.id.mapHeightChangeView);
        mMapContentView = (FrameLayout) rootView.findViewById(R.id.mapContentView);
        mMapToolBarView = (CtripMapToolBarView) rootView.findViewById(R.id.mapToolBarView);
        mMapCardHeadView = rootView.findViewById(R.id.mapDragContentView);
        mMapCardHeadText = (TextView) rootView.findViewById(R.id.mapCardHeadText);
        mMapCardArrowView = rootView.findViewById(R.id.mapCardArrowView);
        mMapCardContentView = (FrameLayout) rootView.findViewById(R.id.mapCustomContent);

        initMapView();
        initNavBarView();
        initSlidingPanelView();

        mMapToolBarView.mBizType = mBizType;
        // The toolbar acts as the default handler for the change and review buttons until another
        // controller is set.
        setToolbarBtnController(mMapToolBarView);
        Map<String, Object> tags = new HashMap<>();
        tags.put("biztype", mBizType);
        // One metric is logged per constructed view, tagged with the business type.
        LogUtil.logMetric("o_map_component_times", 1, tags);
    }

    /**
     * The map view is created in code and added to the content frame with a null saved state.
     * Camera and load callbacks are attached here, while marker click and drag listeners wait for
     * onMapLoaded.
     */
    private void initMapView() {
        if (mMapContentView == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        // Reset so that background tasks started before the first load keep waiting.
        mMapLoaded = false;
        mBaiduMapView = new MapView(this.getContext());
        mMapContentView.addView(mBaiduMapView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mBaiduMapView.onCreate(getContext(), null);
        mBaiduMap = mBaiduMapView.getMap();

        mBaiduMapView.showScaleControl(false);
        mBaiduMapView.showZoomControls(false);
        mBaiduMapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
        mBaiduMap.setCompassEnable(false);
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
    }

    /**
     * Replaces the button handler; the enable and disable methods below do nothing while it is
     * null.
     */
    public void setToolbarBtnController(IToolbarBtnController controller) {
        mToolbarBtnController = controller;
    }

    public void setCompassEnable(boolean enable) {
        setMapCompass(mBaiduMap, enable);
    }

    /**
     * Enabling decodes the compass drawable with inScaled false, so it keeps its file's pixel
     * size, and places it at the screen's right edge, two icon heights down: a 60x60 icon on a
     * 1080px-wide screen goes to (1020, 120). Enabling also turns rotate gestures on; disabling
     * turns the compass and overlooking gestures off but leaves rotate gestures as they were. A
     * null map makes either call a no-op.
     */
    private static void setMapCompass(BaiduMap baiduMap, boolean enable) {
        if (baiduMap == null) {
            return;
        }
        if (enable) {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inScaled = false;
            // Decoded with the application-wide context held by FoundationContextHolder rather
            // than a view's context, so the static overload works without a view.
            Bitmap compassBitmap = BitmapFactory.decodeResource(FoundationContextHolder.context.getResources(), R.drawable.cmap_compass, ops);
            baiduMap.setCompassIcon(compassBitmap);

            UiSettings uiSettings = baiduMap.getUiSettings();
            uiSettings.setCompassEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
            Point pos = new Point();
            pos.set(DeviceUtil.getScreenWidth() - compassBitmap.getWidth(),
                    compassBitmap.getHeight() * 2);
            baiduMap.setCompassPosition(pos);
        } else {
            baiduMap.setCompassEnable(false);
            baiduMap.getUiSettings().setCompassEnabled(false);
            baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        }
    }


    /**
     * Lets callers apply the same compass setup to another Baidu map instance.
     */
    public static void setCompassEnable(BaiduMap baiduMap, boolean enable) {
        setMapCompass(baiduMap, enable);
    }

    public void setMapMarkerCallback(CMapMarkerCallback callback) {
        mapMarkerCallback = callback;
    }

    /**
     * Only the first listener sticks: once a non-null listener is stored, later calls, including
     * ones passing null, are ignored.
     */
    public void setOnMapStatusChangeListener(BaiduMap.OnMapStatusChangeListener listener) {
        if (mMapStatusChangeListener == null) {
            mMapStatusChangeListener = listener;
        }
    }

    /**
     * Jumps without animation to the converted centre at zoom 12; a null centre does nothing.
     */
    public void initBaiduMapView(CtripMapLatLng center) {
        if (center == null) {
            return;
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center.convertBD02LatLng()).zoom(12f).build());
        mBaiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * Returns 0 when the panel view is missing, which is also a valid anchor value.
     */
    public float getAnchorPoint() {
        if (mSlidingPanelView != null) {
            return mSlidingPanelView.getAnchorPoint();
        }
        return 0f;
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return mSlidingPanelView;
    }

    public MapView getBaiduMapView() {
        return mBaiduMapView;
    }

    public BaiduMap getBaiduMap() {
        return mBaiduMap;
    }

    private void initNavBarView() {
        if (mMapContentView == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        mMapNavBarView = new CtripMapNavBarView(getContext());
        mMapContentView.addView(mMapNavBarView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMapNavBarView.mBizType = mBizType;
    }


    /**
     * Replaces any previous card content with the given view, stretched to the content frame.
     */
    public void setPanelContentView(@NonNull View contentView) {
        if (mMapCardContentView != null) {
            mMapCardContentView.removeAllViews();
            mMapCardContentView.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
    }

    public void enableChangeBtn(View.OnClickListener changeClickListener) {
        if (mToolbarBtnController != null) {
            mToolbarBtnController.enableChangeBtn(changeClickListener);
        }
    }

    public void disableChangeBtn() {
        if (mToolbarBtnController != null) {
            mToolbarBtnController.disableChangeBtn();
        }
    }

    public void enableReviewBtn(View.OnClickListener reviewClickListener) {
        if (mToolbarBtnController != null) {
            mToolbarBtnController.enableReviewBtn(reviewClickListener);
        }
    }

    public void disableReviewBtn() {
        if (mToolbarBtnController != null) {
            mToolbarBtnController.disableReviewBtn();
        }
    }

    public void setPanelScrollableView(@NonNull View scrollableView) {
        if (mSlidingPanelView != null) {
            mSlidingPanelView.setScrollableView(scrollableView);
        }
    }

    /**
     * Order matters here. The content and anchor are set before the panel is collapsed, and
     * setPanelHeight(0) leaves the height untouched because only positive heights are accepted;
     * setExpandedHeight then sizes the container. The listener is removed before being added, so
     * this view is registered exactly once.
     */
    private void initSlidingPanelView() {
        if (mSlidingPanelView != null) {
            View panelContentView = getPanelContentView();
            if (panelContentView == null) {
                panelContentView = new View(getContext());
            }
            setPanelContentView(panelContentView);
            setupAnchorPoint();
            setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            setPanelHeight(0);
            setExpandedHeight();
            mSlidingPanelView.removePanelSlideListener(this);
            mSlidingPanelView.addPanelSlideListener(this);
            Map<String, Object> tags = new HashMap<>();
            tags.put("biztype", mBizType);
            LogUtil.logMetric("o_map_component_card", 1, tags);
        }
    }

    /**
     * A configured anchored point is used only when strictly between 0 and 1: 0.3 is used, while 0
     * or 1.2 falls back to 0.5. Ignoring the anchored state forces 1.0.
     */
    private void setupAnchorPoint() {
        CTMapSlidingPanelConfig.HeightConfig heightConfig = CTMapSlidingPanelConfig.getBaiduMapHeightConfig();
        if (heightConfig != null) {
            if (heightConfig.ignoreAnchored()) {
                setPanelAnchorPoint(NO_ANCHOR_POINT);
            } else {
                if (heightConfig.getAnchoredPoint() > 0 && heightConfig.getAnchoredPoint() < NO_ANCHOR_POINT) {
                    setPanelAnchorPoint(heightConfig.getAnchoredPoint());
                } else {
                    setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
                }
            }
        } else {
            setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
        }
    }


    /**
     * The collapsed panel height is head plus toolbar reserve plus content: at density 2, with the
     * head visible and 200px of content, 88 + 496 + 200 = 784px. Zero or negative content leaves
     * both the panel and the stored height unchanged.
     */
    public void setPanelHeight(int cardContentHeight) {
        if (mSlidingPanelView != null) {
            if (cardContentHeight > 0) {
                mLastPanelHeight = cardContentHeight;
                int headViewHeight = (mMapCardHeadView != null && mMapCardHeadView.getVisibility() == View.VISIBLE) ?
                        DEFAULT_HEAD_VIEW_HEIGHT : 0;

                mSlidingPanelView.setPanelHeight(headViewHeight + DEFAULT_TOOLBAR_MAX_HEIGHT + cardContentHeight);
            }
        }
    }

    /**
     * Same sum as setPanelHeight, rebuilt from the stored content height and the head's current
     * visibility.
     */
    private int getPanelHeight(){
        int headViewHeight = (mMapCardHeadView != null && mMapCardHeadView.getVisibility() == View.VISIBLE) ?
                DEFAULT_HEAD_VIEW_HEIGHT : 0;

        return DEFAULT_TOOLBAR_MAX_HEIGHT + headViewHeight + mLastPanelHeight;
    }

    /**
     * Head plus content, without the toolbar reserve; it is the lower end from which the anchor
     * fraction is measured.
     */
    private int getInitialPanelContentHeight(){
        int headViewHeight = (mMapCardHeadView != null && mMapCardHeadView.getVisibility() == View.VISIBLE) ?
                DEFAULT_HEAD_VIEW_HEIGHT : 0;

        return headViewHeight + mLastPanelHeight;
    }

    /**
     * Container layout height minus the toolbar reserve; for example 1000px minus 496px gives
     * 504px at density 2. A height of 1 or MATCH_PARENT (-1) is returned unchanged rather than
     * reduced.
     */
    private int getDefaultPanelContentHeight(){
        ViewGroup.LayoutParams lp = mPanelContainer.getLayoutParams();
        if(lp.height == 1 ||
                lp.height == RelativeLayout.LayoutParams.MATCH_PARENT){
            return lp.height;
        }else {
            return lp.height - DEFAULT_TOOLBAR_MAX_HEIGHT;
        }
    }

    public void setCollapsedHeight(int collapsedHeight) {
        mCollapsedHeight = collapsedHeight;
    }

    /**
     * anchoredHeight is in dip and is compared in pixels with the initial content height. Example
     * at density 2: head 88px + content 200px = 288. An expanded height of 800px gives upHeight
     * 512. Anchored 272dp gives 544px, and (544 - 288) / 512 = 0.5.
     */
    public void setAnchoredHeight(float anchoredHeight) {
        // Rejects an anchor below the initial content height, which would give a negative
        // fraction.
        if(ResoucesUtils.getPixelFromDip(anchoredHeight) < getInitialPanelContentHeight()){
                return;
        }

        // Rejects an anchor above the expanded height, which would give a fraction above 1; this
        // check is skipped while the expanded height is still unset.
        if(mExpandedHeight != 0 && mExpandedHeight < ResoucesUtils.getPixelFromDip(anchoredHeight)){
            return;
        }

        mAnchoredHeight = anchoredHeight;
        int upHeight;

        // Without an expanded height, the container's default content height is the top of the
        // panel's travel.
        if(mExpandedHeight == 0){
            upHeight = getDefaultPanelContentHeight()  - getInitialPanelContentHeight();
        }else {
            upHeight = (int) mExpandedHeight - getInitialPanelContentHeight();
        }

        // A fraction outside 0 to 1, or infinity or NaN when upHeight is zero, fails the range
        // check in setPanelAnchorPoint and leaves the anchor unchanged, even though
        // mAnchoredHeight has already been stored.
        mAnchorPoint = (ResoucesUtils.getPixelFromDip(mAnchoredHeight) - getInitialPanelContentHeight()) * 1.0f / upHeight;
        setPanelAnchorPoint(mAnchorPoint);
    }

    /**
     * The expanded height comes from the height config when present, else from the container's
     * current content height. It is rejected when below the initial content height or below the
     * anchored height in pixels, so expanded never ends up under anchored. When accepted, the
     * container is resized to toolbar reserve plus expanded height: 800px at density 2 gives 496 +
     * 800 = 1296px.
     */
    public void setExpandedHeight() {
        float expandedHeight = CTMapSlidingPanelConfig.getBaiduMapHeightConfig() != null ?
                CTMapSlidingPanelConfig.getBaiduMapHeightConfig().getExpandedHeight():
                getDefaultPanelContentHeight();

        if(expandedHeight < getInitialPanelContentHeight()){
            return;
        }

        if(mAnchoredHeight != 0  && expandedHeight < ResoucesUtils.getPixelFromDip(mAnchoredHeight)){
            return;
        }

        mExpandedHeight = expandedHeight;

        ViewGroup.LayoutParams params = mPanelContainer.getLayoutParams();

        params.height = (int)(DEFAULT_TOOLBAR_MAX_HEIGHT + expandedHeight);
        mPanelContainer.setLayoutParams(params);
        mPanelContainer.requestLayout();
    }

    /**
     * Values outside 0 to 1 are silently ignored, leaving the previous anchor in place.
     */
    public void setPanelAnchorPoint(float anchorPoint) {
        if (mSlidingPanelView != null && 0 <= anchorPoint && anchorPoint <= 1) {
            mSlidingPanelView.setAnchorPoint(anchorPoint);
        }
    }

    public void setPanelState(SlidingUpPanelLayout.PanelState panelState) {
        if (mSlidingPanelView != null && panelState != null) {
            mSlidingPanelView.setPanelState(panelState);
        }
    }

    /**
     * If the map has already loaded, the callback fires at once, so a late registrant does not
     * miss the event; passing null simply clears it.
     */
    public void setMapLoadedCallbackListener(BaiduMap.OnMapLoadedCallback callback) {
        mMapLoadedCallback = callback;
        if (mMapLoaded && mMapLoadedCallback != null) {
            mMapLoadedCallback.onMapLoaded();
        }
    }

    public void addCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        synchronized (mPanelSlideListeners) {
            if (mPanelSlideListeners != null) {
                mPanelSlideListeners.add(listener);
            }
        }
    }

    public void removeCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        synchronized (mPanelSlideListeners) {
            if (mPanelSlideListeners != null) {
                mPanelSlideListeners.remove(listener);
            }
        }
    }

    public void setNavBarVisibility(boolean visible) {
        if (mMapNavBarView != null) {
            mMapNavBarView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * The panel height is recomputed from the last content height, but the toolbar reserve is
     * always included, so toolbar visibility alone does not change the result.
     */
    public void setToolBarVisibility(boolean visible) {
        if (mMapToolBarView != null) {
            mMapToolBarView.setVisibility(visible ? VISIBLE : GONE);
            setPanelHeight(mLastPanelHeight);
        }
    }

    public void setPanelHeadText(String headText) {
        if (headText != null && mMapCardHeadText != null) {
            mMapCardHeadText.setText(headText);
        }
    }

    /**
     * Showing or hiding the head adds or removes its 44dp from the collapsed panel height through
     * setPanelHeight; nothing changes if no positive content height has been set yet.
     */
    public void setPanelHeadVisibility(boolean visible) {
        if (mMapCardHeadView != null) {
            mMapCardHeadView.setVisibility(visible ? VISIBLE : GONE);
            setPanelHeight(mLastPanelHeight);
        }
    }

    public CtripMapNavBarView getMapNavBarView() {
        return mMapNavBarView;
    }

    public CtripMapToolBarView getMapToolBarView() {
        return mMapToolBarView;
    }


    /**
     * The flag is set and every waiting background task is woken before the callback runs. Marker
     * click and drag listeners are attached only now, so marker events are routed only after the
     * map has loaded.
     */
    @Override
    public void onMapLoaded() {
        synchronized (mapLock) {
            mMapLoaded = true;
            mapLock.notifyAll();
        }

        if (mMapLoadedCallback != null) {
            mMapLoadedCallback.onMapLoaded();
        }
        if (mBaiduMap != null) {
            mBaiduMap.setOnMarkerClickListener(this);
            mBaiduMap.setOnMarkerDragListener(this);
        }
    }

    /**
     * The host must forward its lifecycle; the map view is made visible again before the Baidu
     * view resumes.
     */
    @Override
    public void onResume() {
        if (mBaiduMapView != null) {
            mBaiduMapView.setVisibility(VISIBLE);
            mBaiduMapView.onResume();
        }
    }

    /**
     * Hidden while paused and paused in the SDK; onResume reverses both.
     */
    @Override
    public void onPause() {
        if (mBaiduMapView != null) {
            mBaiduMapView.setVisibility(INVISIBLE);
            mBaiduMapView.onPause();
        }
    }

    /**
     * Destruction is flagged under the lock first, so waiting tasks return instead of posting work
     * for a destroyed map. Markers and routes are destroyed before the Baidu view, and the shared
     * small-icon holder is cleared too.
     */
    @Override
    public void onDestroy() {
        synchronized (mapLock) {
            mDestroyed = true;
            mapLock.notifyAll();
        }
        clearMarker();

        clearRouter();

        if (mMapToolBarView != null) {
            mMapToolBarView.destoryView();
        }

        if (mBaiduMapView != null) {
            mBaiduMapView.onDestroy();
        }
        HotelSmallIconMarkerHolder.destroy();
    }

    private void updateArrowStatus(boolean isDown) {
        if (mMapCardArrowView != null && isArrowDown != isDown) {
            if (isDown) {
                isArrowDown = true;
                mMapCardArrowView.setBackgroundResource(R.drawable.cmap_arrow_down);
            } else {
                isArrowDown = false;
                mMapCardArrowView.setBackgroundResource(R.drawable.cmap_arrow_up);
            }
        }
    }

    /**
     * Offsets outside 0 to 1 are neither shown nor forwarded. The arrow points down only at
     * exactly 1, the fully expanded position, and up at every other offset.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (slideOffset < 0 || slideOffset > 1) {
            return;
        }

        if (slideOffset == 1) {
            updateArrowStatus(true);
        } else {
            updateArrowStatus(false);
        }

        synchronized (mPanelSlideListeners) {
            for (SlidingUpPanelLayout.PanelSlideListener listener : mPanelSlideListeners) {
                if (listener != null) {
                    listener.onPanelSlide(panel, slideOffset);
                }
            }
        }
    }

    /**
     * When the config ignores the anchored state, leaving EXPANDED forces COLLAPSED, so the panel
     * only toggles between those two states; listeners still receive the transition as reported.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        LogUtil.d("onPanelStateChanged", "previousState=" + previousState + "  newState=" + newState);
        if(SlidingUpPanelLayout.PanelState.EXPANDED == previousState &&
                CTMapSlidingPanelConfig.getBaiduMapHeightConfig() != null && CTMapSlidingPanelConfig.getBaiduMapHeightConfig().ignoreAnchored() ){
            setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        synchronized (mPanelSlideListeners) {
            for (SlidingUpPanelLayout.PanelSlideListener listener : mPanelSlideListeners) {
                if (listener != null) {
                    listener.onPanelStateChanged(panel, previousState, newState);
                }
            }
        }
    }

    /**
     * Hook for subclasses to supply initial card content; null here makes the panel start with an
     * empty placeholder view.
     */
    @Nullable
    protected
    View getPanelContentView() {
        return null;
    }

    /**
     * Clamps to 3 through 20, so 25 becomes 20 and 1 becomes 3, and applies the zoom without
     * animation; the double overload instead ignores values outside the map's own limits.
     */
    public void setZoomLevel(float zoomLevel) {
        if (mBaiduMap != null) {
            zoomLevel = Math.min(Math.max(3, zoomLevel), 20);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoomLevel));
        }
    }

    /**
     * A negative duration selects the SDK's animation call without an explicit duration.
     */
    public void animateToRegion(LatLngBounds bounds) {
        animateToRegion(bounds, -1);
    }

    /**
     * The camera is fitted to the bounds with no padding.
     */
    public void animateToRegion(LatLngBounds bounds, int durationMs) {
        if (mBaiduMap != null && bounds != null) {
            MapStatusUpdate mxUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);
            if (durationMs < 0) {
                mBaiduMap.animateMapStatus(mxUpdate);
            } else {
                mBaiduMap.animateMapStatus(mxUpdate, durationMs);
            }
        }
    }

    /**
     * Uses the same default-duration path as animateToRegion.
     */
    public void animateToCoordinate(LatLng coordinate) {
        animateToCoordinate(coordinate, -1);
    }

    /**
     * The map is centred on the coordinate and keeps its zoom.
     */
    public void animateToCoordinate(LatLng coordinate, int durationMs) {
        if (mBaiduMap != null && coordinate != null) {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(coordinate);
            if (durationMs < 0) {
                mBaiduMap.animateMapStatus(update);
            } else {
                mBaiduMap.animateMapStatus(update, durationMs);
            }
        }
    }

    public void fitToCoordinates(LatLng coordinate, float zoomLevel, final HashMap<String, Integer> edgePadding, boolean isMove) {
        if (mBaiduMap == null || coordinate == null) {
            return;
        }

        if (mBaiduMap.getMapStatus() == null) {
            return;
        }

        // Keep the current zoom when the requested one is outside the supported range
        float minZoom = mBaiduMap.getMinZoomLevel();
        float maxZoom = mBaiduMap.getMaxZoomLevel();
        if ((zoomLevel < minZoom || zoomLevel > maxZoom) && mBaiduMap.getMapStatus() != null) {
            zoomLevel = mBaiduMap.getMapStatus().zoom;
        }

        // Building from the current status keeps its other fields, such as rotation and overlook,
        // while replacing zoom and target; for example, with limits 4 to 21 a request of 25 keeps
        // the current zoom.
        MapStatus mapStatus = new MapStatus.Builder(mBaiduMap.getMapStatus())
                .zoom(zoomLevel)
                .target(coordinate)
                .build();

        // Missing sides of the padding map default to 0; the padding is applied through the
        // UI-thread helper.
        if (edgePadding != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBaiduMap.setViewPadding(edgePadding.get("left") != null ?edgePadding.get("left"):0,
                            edgePadding.get("top") != null ?edgePadding.get("top"):0,
                            edgePadding.get("right") != null ?edgePadding.get("right"):0,
                            edgePadding.get("bottom") != null ?edgePadding.get("bottom"):0);
                }
            });
        }

        // With isMove the new status animates; otherwise it is set at once, but only when the
        // built status carries a bound, and nothing moves when bound is null.
        if (isMove) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        } else if (mapStatus.bound != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }
    }

    /**
     * An already-tracked marker takes the update path, which also calls onMarkerUnclick on the
     * previous selection; for a new selected icon marker the previous one is only deselected,
     * without that callback.
     */
    void addMarker(CBaiduMarker marker) {
        if (marker == null) {
            return;
        }

        if (mMapMarkerSet.contains(marker)) {
            updateMarker(marker);
        } else {
            mMapMarkerSet.add(marker);

            if (marker.isIconMarker() && marker.isSelected()) {
                if (mCurSelectedIconMarker != null) {
                    mCurSelectedIconMarker.updateSelectedStatus(false);
                }
                mCurSelectedIconMarker = marker;
            }
        }
    }

    /**
     * Removes only the first marker whose key matches, then stops; the marker is not destroyed and
     * the selection reference is left as it is.
     */
    void removeMarker(String markerKey) {
        if (TextUtils.isEmpty(markerKey) || mMapMarkerSet.size() <= 0) {
            return;
        }
        Iterator<CBaiduMarker> iterator = mMapMarkerSet.iterator();
        while (iterator.hasNext()) {
            CBaiduMarker marker = iterator.next();
            if (marker == null) {
                continue;
            }
            String key = marker.getMarkerKey();
            if (markerKey.equals(key)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Clears the selection only when the given marker is the selected instance.
     */
    void removeSelectedMarker(CBaiduMarker marker) {
        if (marker == mCurSelectedIconMarker) {
            mCurSelectedIconMarker = null;
        }
    }

    /**
     * Ensures the marker is tracked. If it is a selected icon marker it becomes the single
     * selection, and a different previous selection is deselected and sent onMarkerUnclick.
     */
    void updateMarker(CBaiduMarker marker) {
        if (marker == null) {
            return;
        }

        if (!mMapMarkerSet.contains(marker)) {
            mMapMarkerSet.add(marker);
        }

        if (marker.isIconMarker() && marker.isSelected()) {
            if (mCurSelectedIconMarker != null && mCurSelectedIconMarker != marker) {
                mCurSelectedIconMarker.updateSelectedStatus(false);
                mCurSelectedIconMarker.onMarkerUnclick(mCurSelectedIconMarker);
            }
            mCurSelectedIconMarker = marker;
        }
    }


    /**
     * Destroys every tracked marker before emptying the set, and drops the selection reference so
     * it cannot point at a destroyed marker.
     */
    @Override
    public void clearMarker() {
        if (mMapMarkerSet == null || mMapMarkerSet.isEmpty()) {
            return;
        }
        Iterator<CBaiduMarker> it = mMapMarkerSet.iterator();
        while (it.hasNext()) {
            CBaiduMarker marker = it.next();
            marker.destory();
        }
        mCurSelectedIconMarker = null;
        mMapMarkerSet.clear();
    }

    /**
     * Maps a native marker back to its tracked wrapper through the key in its extra bundle,
     * scanning the set. Returns null when the bundle or key is missing or no tracked marker has
     * that key.
     */
    private CBaiduMarker getBaiduMapMarkerFromMarker(Marker marker) {
        if (marker == null) {
            return null;
        }
        Bundle bundle = marker.getExtraInfo();
        if (bundle == null) {
            return null;
        }
        String markerKey = bundle.getString(EXTAR_MARKER_KEY);
        if (TextUtils.isEmpty(markerKey)) {
            return null;
        } else {
            for (CBaiduMarker mapMarker : mMapMarkerSet) {
                if (markerKey.equals(mapMarker.getMarkerKey())) {
                    return mapMarker;
                }
            }
        }
        return null;
    }


    /**
     * The router inherits this view's business type; adding the same router twice keeps one entry.
     */
    void addRouter(CBaiduRouter router) {
        if (router == null) {
            return;
        }
        router.mBizType = this.mBizType;
        mRouterSet.add(router);
    }

    void removeRouter(CBaiduRouter router) {
        if (router == null || !mRouterSet.contains(router)) {
            return;
        }
        mRouterSet.remove(router);
    }


    /**
     * The camera callbacks are forwarded unchanged to the single listener, when one is set.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        if (mMapStatusChangeListener != null) {
            mMapStatusChangeListener.onMapStatusChangeStart(mapStatus);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
        if (mMapStatusChangeListener != null) {
            mMapStatusChangeListener.onMapStatusChangeStart(mapStatus, reason);
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        if (mMapStatusChangeListener != null) {
            mMapStatusChangeListener.onMapStatusChange(mapStatus);
        }
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        if (mMapStatusChangeListener != null) {
            mMapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    /**
     * An icon marker that is not already selected is marked selected before its own click callback
     * runs. Clicks on untracked markers do nothing, and false is returned for every marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        CBaiduMarker cMarker = getBaiduMapMarkerFromMarker(marker);
        if (cMarker != null) {
            if (cMarker.isIconMarker() && cMarker != mCurSelectedIconMarker) {
                cMarker.updateSelectedStatus(true);
            }
            cMarker.onMarkerClick(cMarker);

            Map<String, Object> tags = new HashMap<>();
            tags.put("biztype", mBizType);
            LogUtil.logMetric("o_map_component_dot_click", 1, tags);
        }
        return false;
    }


    /**
     * Drag start, move and end are all resolved the same way and reach tracked markers only.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        CBaiduMarker cMaker = getBaiduMapMarkerFromMarker(marker);
        if (cMaker != null) {
            cMaker.onMarkerDrag(cMaker);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        CBaiduMarker cMaker = getBaiduMapMarkerFromMarker(marker);
        if (cMaker != null) {
            cMaker.onMarkerDragEnd(cMaker);
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        CBaiduMarker cMaker = getBaiduMapMarkerFromMarker(marker);
        if (cMaker != null) {
            cMaker.onMarkerDragStart(cMaker);
        }
    }

    /**
     * Destroys every non-null route before emptying the set.
     */
    @Override
    public void clearRouter() {
        if (mRouterSet == null || mRouterSet.isEmpty()) {
            return;
        }
        Iterator<CBaiduRouter> it = mRouterSet.iterator();
        while (it.hasNext()) {
            CBaiduRouter router = it.next();
            if (router != null) {
                router.destory();
            }
        }
        mRouterSet.clear();
    }

    /**
     * The animation flag is not consulted; the map always animates to the converted position with
     * the default duration.
     */
    @Override
    public void moveToPosition(CtripMapLatLng position, boolean animation) {
        if (position == null) {
            return;
        }
        animateToCoordinate(position.convertBD02LatLng());
    }

    @Override
    public CMapMarker addMarker(CtripMapMarkerModel markerModel) {
        return null;
    }

    /**
     * Values outside the map's minimum and maximum zoom are ignored rather than clamped; the
     * current target and other status fields are kept.
     */
    @Override
    public void setZoomLevel(double zoomLevel) {
        if (zoomLevel < mBaiduMap.getMinZoomLevel() || zoomLevel > mBaiduMap.getMaxZoomLevel()) {
            return;
        }
        if (mBaiduMap.getMapStatus() != null) {
            MapStatus mapStatus = new MapStatus.Builder(mBaiduMap.getMapStatus())
                    .zoom((float) zoomLevel)
                    .build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }
    }

    /**
     * Only markers of the Baidu wrapper type are handled: the marker removes itself, then leaves
     * the tracked set. The selection reference is not cleared here.
     */
    @Override
    public void removeMarker(CMapMarker marker) {
        if (marker == null || !(marker instanceof CBaiduMarker)) {
            return;
        }
        ((CBaiduMarker) marker).remove();
        if (mMapMarkerSet != null && mMapMarkerSet.contains(marker)) {
            mMapMarkerSet.remove(marker);
        }
    }

    /**
     * Both corners are included only when both are given.
     */
    @Override
    public void zoomToSpan(CtripMapLatLng southwestCoordinate, CtripMapLatLng northeastCoordinate) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        if (southwestCoordinate != null && northeastCoordinate != null) {
            boundsBuilder.include(southwestCoordinate.convertBD02LatLng())
                    .include(northeastCoordinate.convertBD02LatLng());
        }
        final LatLngBounds bounds = boundsBuilder.build();
        animateToRegion(bounds);
    }


    @Override
    public void zoomToSpanWithPadding(List<CtripMapLatLng> coordinateList, Map<String, Integer> edgePadding, boolean isMove) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        if (coordinateList != null && coordinateList.size() > 0) {
            for (CtripMapLatLng coordinate : coordinateList) {
                LatLng converted = coordinate.convertBD02LatLng();
                boundsBuilder.include(converted);
                // A single point gets a slightly offset companion so the bounds have an extent
                if (coordinateList.size() == 1)
                    boundsBuilder.include(new LatLng(converted.latitude + 0.00001, converted.longitude + 0.00001));
            }
        }
        // Each edge padding is read in dip and converted to pixels, so all four keys must be
        // present with non-null values, because each one is unboxed. A single point at (31.2,
        // 121.4) is paired with (31.20001, 121.40001) before this build. With isMove the camera
        // animates over 300 ms.
        final LatLngBounds bounds = boundsBuilder.build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds,
                ResoucesUtils.getPixelFromDip(edgePadding.get("left")),
                ResoucesUtils.getPixelFromDip(edgePadding.get("top")),
                ResoucesUtils.getPixelFromDip(edgePadding.get("right")),
                ResoucesUtils.getPixelFromDip(edgePadding.get("bottom")));
        mBaiduMap.animateMapStatus(mapStatusUpdate, isMove ? 300 : -1);
    }
    /**
     * Delegates with animation off, though moveToPosition animates regardless of the flag.
     */
    @Override
    public void setMapCenter(CtripMapLatLng mapCenter) {
        moveToPosition(mapCenter, false);
    }

    /**
     * The centre is converted on the calling thread. The background task waits on the lock, is
     * woken by either load or destruction, and returns if the view was destroyed; the camera work
     * then runs on the UI thread.
     */
    @Override
    public void setMapCenterWithZoomLevel(final CtripMapLatLng mapCenter, final double zoomLevel, final boolean isMove) {
        final LatLng newLatLng = mapCenter.convertBD02LatLng();
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Block until the map has finished loading
                synchronized (mapLock) {
                    // Waits only when neither load nor destruction has happened yet; an interrupt
                    // is printed and falls through to the destroyed check.
                    if (!mMapLoaded && !mDestroyed) {
                        try {
                            mapLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mDestroyed) {
                        return;
                    }
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Animates to the centre first. fitToCoordinates then applies the
                        // requested zoom at the same target with no padding, animating with isMove
                        // or otherwise setting the status only when it has a bound.
                        animateToCoordinate(newLatLng);
                        fitToCoordinates(newLatLng, (float) zoomLevel, null, isMove);
                    }
                });
            }
        });
    }

    /**
     * Projects the coordinate to a screen pixel point using the map's current camera; returns null
     * when no map exists.
     */
    public android.graphics.Point convertCoordinate(CtripMapLatLng coordinate) {

        if (mBaiduMap != null) {
            return mBaiduMap.getProjection().toScreenLocation(coordinate.convertBD02LatLng());
        }
        return null;
    }

    /**
     * Builds a router bound to this view, which handles its own drawing; unlike the styled
     * overload, this one neither waits for the map to load nor clears earlier routes.
     */
    @Override
    public void searchRoute(CtripMapRouterModel routerModel) {
        new CBaiduRouter.RouterBuilder()
                .setRouterModel(routerModel)
                .setBindedView(this)
                .build()
                .drawAndCaculateBoth();
    }

    /**
     * Clearing happens at once on the caller's thread, before the load wait, and the colour and
     * width are written into the caller's own model object. The search itself is posted only once
     * the map has loaded.
     */
    @Override
    public void searchRoute(final CtripMapRouterModel routerModel, int color, int width, boolean isNeedClearLastLine) {
        if (routerModel == null) {
            return;
        }
        if (isNeedClearLastLine) {
            clearRouter();
        }
        routerModel.color = color;
        routerModel.width = width;

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mapLock) {
                    if (!mMapLoaded && !mDestroyed) {
                        try {
                            mapLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mDestroyed) {
                        return;
                    }
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            searchRoute(routerModel);
                        }
                    });
                }
            }
        });

    }

    /**
     * A null or empty point list returns before clearing, so existing lines stay. The router and
     * the converted points are prepared immediately, and only the drawing waits for the map to
     * load.
     */
    @Override
    public void drawPolyline(List<CtripMapLatLng> polylinePoint, final int color, final int lineWidth, final boolean isDotted, boolean isNeedClearLastLine) {
        if (polylinePoint == null || polylinePoint.isEmpty()) {
            return;
        }
        if (isNeedClearLastLine) {
            clearRouter();
        }
        final CBaiduRouter router = new CBaiduRouter.RouterBuilder()
                .setBindedView(this)
                .build();
        final List<LatLng> routerPoints = new ArrayList<>();
        for (CtripMapLatLng latLng : polylinePoint) {
            routerPoints.add(latLng.convertBD02LatLng());
        }

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mapLock) {
                    if (!mMapLoaded && !mDestroyed) {
                        try {
                            mapLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mDestroyed) {
                        return;
                    }
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            router.drawPolyLine(routerPoints, color, lineWidth, isDotted);
                        }
                    });
                }
            }
        });
    }


    /**
     * Polylines drawn by this view are routers, so clearing routes removes them as well.
     */
    @Override
    public void clearAllPolyLineForProxyView() {
        clearRouter();
    }

    @Override
    public void calculatePathInfo(CtripMapRouterModel model, RouterSearchCallback callback) {

    }

    // Copies the bundled style file to local storage if needed and applies it to the map
    public static void setCustomMapStyleFile(Context ctx, String customStyleFileName) {
        if (ctx == null) {
            return;
        }
        if(TextUtils.isEmpty(customStyleFileName)){
            return;
        }
        AssetManager manager = ctx.getAssets();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File customStyleFileOfLocalRootDir;
        try {
            // Asset names under the style directory, used to check that the requested file is
            // bundled.
            String[] fileList = manager.list(CUSTOM_ROOT_ASSETS);
            File root = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + CUSTOM_ROOT_LOCAL);
            if (!root.exists()) {
                root.mkdirs();
            }
            customStyleFileOfLocalRootDir = new File(root, customStyleFileName);
            // When the style package installs, its non-empty folder is copied into the local root,
            // so package files can supply the requested style before assets are considered.
            if (PackageInstallManager.installPackageForProduct("MapStyles")) {
                String webapp = PackageUtil.webappWorkDir.getAbsolutePath() + File.separator + "MapStyles";
                File configRoot = new File(webapp);
                if (configRoot.exists() && configRoot.isDirectory()
                        && configRoot.listFiles() != null && configRoot.listFiles().length > 0) {
                    FileUtil.copyFolder(webapp, root.getAbsolutePath());
                }
            }
            // The bundled asset is copied only when it exists and no local file of that name is
            // present yet, so an earlier copy or a package file takes precedence.
            if (fileList != null && Arrays.asList(fileList).contains(customStyleFileName)) {
                if (!customStyleFileOfLocalRootDir.exists()) {
                    inputStream = manager.open(CUSTOM_ROOT_ASSETS + "/" + customStyleFileName);
                    byte[] buffer = new byte[1024];
                    // If createNewFile returns false, nothing is written.
                    if (customStyleFileOfLocalRootDir.createNewFile()) {
                        outputStream = new FileOutputStream(customStyleFileOfLocalRootDir);
                        int bytesRead;
                        // Copied in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                }
            }
            // The path is applied only when a local file exists, from whichever source; the setter
            // is static on MapView, so it is not tied to one view.
            if(customStyleFileOfLocalRootDir.exists()){
                MapView.setCustomMapStylePath(customStyleFileOfLocalRootDir.getAbsolutePath());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not copying failed; a failure while closing
            // is only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A static switch on MapView, so it is not limited to this instance.
     */
    @Override
    public void enableMapCustomStyle(boolean isEnable) {
        MapView.setMapCustomEnable(isEnable);
    }
}
