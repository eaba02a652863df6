/*
 * Hosts a map drawn by a local HTML page inside a WebView, with a nav bar, a toolbar and a sliding
 * card panel around it. It exposes centering, zooming, markers and routes by turning Java calls
 * into JavaScript strings. Construction loads the page with a randomly chosen key and a starting
 * view in its query string, then starts two health checks: a timer that polls the page's readiness
 * check every 500 ms, and a background ping. The page calls back through methods exposed as
 * GoogleMapUtils, and each one posts its work through ThreadUtils.post before reaching listeners.
 * Commands sent before onMapLoaded are queued in jsCommands, and coordinates are converted to
 * WGS84 before they are sent.
 */
package ctrip.android.map.google;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.bus.Bus;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapNavBarView;
import ctrip.android.map.CtripMapRouterModel;
import ctrip.android.map.CtripMapToolBarView;
import ctrip.android.map.IMapView;
import ctrip.android.map.IToolbarBtnController;
import ctrip.android.map.R;
import ctrip.android.map.RouterSearchCallback;
import ctrip.android.map.model.MapType;
import ctrip.android.map.model.PathInfo;
import ctrip.android.map.slidingPanel.SlidingUpPanelLayout;
import ctrip.android.map.util.CTMapSlidingPanelConfig;
import ctrip.android.map.util.GeoUtils;
import ctrip.android.map.util.PingUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import ctrip.geo.convert.GeoType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * onMapLoaded serves two roles: it is the method of the Baidu load-callback interface, and it is a
 * JavaScript entry point. The view also registers itself as a listener on its own sliding panel,
 * so it can update the arrow and fan events out to added listeners.
 */
public class CGoogleMapView extends FrameLayout implements BaiduMap.OnMapLoadedCallback, IMapView, SlidingUpPanelLayout.PanelSlideListener {
    private static final String TAG = "CGoogleMapView";
    /**
     * Put under the key mapType in every metric map this view logs, so metrics can be split by map
     * kind.
     */
    private final String MAP_TYPE = "GoogleMap";
    /**
     * Fixed pixel allowance converted once at class load. It is added on top of the content height
     * in setPanelHeight and setExpandedHeight, and subtracted again in
     * getDefaultPanelContentHeight.
     */
    private static final int DEFAULT_TOOLBAR_MAX_HEIGHT = ResoucesUtils.getPixelFromDip(248.0f);
    /**
     * Pixel height that is counted for the card head, but only while the head view is VISIBLE.
     */
    private static final int DEFAULT_HEAD_VIEW_HEIGHT = ResoucesUtils.getPixelFromDip(44.0f);
    /**
     * Passed as the anchor when the height config says to ignore anchoring. setPanelAnchorPoint
     * also uses it as the upper bound it accepts.
     */
    private static final float NO_ANCHOR_POINT = 1.0f;
    private static final float DEFAULT_ANCHOR_POINT = 0.5f;
    private WebView mGoogleWebView;
    private SlidingUpPanelLayout mSlidingPanelView;
    private FrameLayout mMapCardContentView;
    private View mMapCardArrowView;
    private TextView mMapCardHeadText;
    /**
     * Legacy load listener. Unlike mGMapLoadCallback, it is replayed at once when set after the
     * map has already loaded, and it is never told about load failures.
     */
    @Deprecated
    private BaiduMap.OnMapLoadedCallback mMapLoadedCallback;
    private OnGMapLoadedCallback mGMapLoadCallback;
    /**
     * Copy-on-write, so the loops in onPanelSlide and onPanelStateChanged walk a snapshot.
     * Listeners added or removed during a callback take effect from the next event.
     */
    private List<SlidingUpPanelLayout.PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();
    private OnPanelDragViewClick mOnPanelDragViewClick;
    private OnGMarkerClickCallback mOnGMarkerClickCallback;
    private OnGPageLoadListener mGPageLoadListener;
    private FrameLayout mMapContentView;
    private RelativeLayout mPanelContainer;
    private View mMapCardHeadView;
    private CtripMapNavBarView mMapNavBarView;
    private CtripMapToolBarView mMapToolBarView;
    /**
     * Callbacks waiting for the page's next onMapProperties reply. That reply answers all of them
     * at once and then empties the set.
     */
    private HashSet<OnGMapAttributesCallback> mAttrCallbackSet;
    private OnGMapZoomChangeListener mZoomChangeListener;
    private OnGMapCenterChangeListener mCenterChangeListener;
    private OnGMapClickListener mOnMapClickListener;
    /**
     * Remembers which arrow drawable is showing, so updateArrowStatus can skip a redundant
     * resource change on every slide frame.
     */
    private volatile boolean isArrowDown = false;
    /**
     * Last positive content height given to setPanelHeight. The visibility setters reuse it to
     * resize the panel, and getInitialPanelContentHeight uses it as the floor for the expanded
     * height.
     */
    private int mLastPanelHeight;
    /**
     * Commands waiting to be sent to the page. They are appended by any thread and removed only by
     * the flush that executeJS posts.
     */
    private CopyOnWriteArrayList<String> jsCommands = new CopyOnWriteArrayList<>();
    /**
     * Non-null while readiness polling runs. Both health checks and onDestroy read it under the
     * view's monitor to decide whether loading is still pending.
     */
    private Timer mTimer;
    private Set<CGoogleMarker> mMapMarkerSet;
    private OnRouteLineCallback mOnRouteLineCallback;
    private Set<CGoogleRouter> mRouterSet;
    private IToolbarBtnController mToolbarBtnController;
    private RouterSearchCallback mRouterSearchCallback;
    /**
     * Number of timer ticks so far. It is written on the Timer thread and reset to 0 by stopTimer.
     */
    private int mCount;
    /**
     * Start of loading. Each failure and success metric reports the elapsed time in whole seconds
     * from here.
     */
    private long mStartTime;
    /**
     * Static, so one failed ping turns the service off for every instance and for
     * isGoogleMapServiceEnable, until some later ping succeeds.
     */
    private static boolean mGoogleMapEnable = true;
    private String mBizType;
    private CGoogleMapProps mInitProps;
    /**
     * The one icon marker currently shown as selected. Selecting another icon marker through
     * addMarker, updateMarker or a click deselects this one first.
     */
    private volatile CGoogleMarker mCurSelectedIconMarker;
    private float mAnchorPoint;
    /**
     * Set to true by the page's onMapLoaded call and otherwise only reset in initViews. While it
     * is false, executeJS only queues commands.
     */
    private boolean mMapLoaded;
    private View mPanelContentView;
    /**
     * Last expanded content height that setExpandedHeight accepted, without the toolbar allowance.
     */
    private float mExpandedHeight;

    /**
     * The plain constructors leave mInitProps null, so initViews falls back to a default
     * CGoogleMapProps and mBizType stays null in every metric.
     */
    public CGoogleMapView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CGoogleMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CGoogleMapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * props must be assigned before initViews, because initWebView reads its keys, language and
     * initial view from mInitProps. A null props throws here on getBizType.
     */
    public CGoogleMapView(@NonNull Context context, CGoogleMapProps props) {
        super(context);
        mInitProps = props;
        mBizType = mInitProps.getBizType();
        initViews();
    }

    /**
     * The order matters: the props fallback must come before initWebView, and the views must be
     * found before initWebView, initNavBarView and initSlidingPanelView add children to them or
     * configure them. Metrics are logged last.
     */
    private void initViews() {
        mStartTime = System.currentTimeMillis();
        mAttrCallbackSet = new HashSet<>();
        mMapMarkerSet = new HashSet<>();
        mRouterSet = new HashSet<>();
        mMapLoaded = false;

        // initWebView reads the language, starting position, zoom limits and key list from this
        // object, so it must exist before the WebView is set up.
        if (null == mInitProps) mInitProps = new CGoogleMapProps();
        // Inflating with this view as root attaches the layout directly, so every findViewById
        // below searches the inflated tree.
        View rootView = View.inflate(getContext(), R.layout.cmap_content_view, this);
        // 面板
        mSlidingPanelView = rootView.findViewById(R.id.mapSlidingPanel);
        mPanelContainer = rootView.findViewById(R.id.panel_container);
        // 地图
        mMapContentView = rootView.findViewById(R.id.mapContentView);
        // 切换&监控
        mMapToolBarView = rootView.findViewById(R.id.mapToolBarView);
        // 卡片
        mMapCardHeadView = rootView.findViewById(R.id.mapDragContentView);
        mMapCardHeadText = rootView.findViewById(R.id.mapCardHeadText);
        mMapCardArrowView = rootView.findViewById(R.id.mapCardArrowView);
        mMapCardContentView = rootView.findViewById(R.id.mapCustomContent);
        mPanelContentView = rootView.findViewById(R.id.mapDragContentView);
        // Drag-area taps are forwarded only while setOnPanelDragViewClick has supplied a listener;
        // otherwise they are just logged.
        mSlidingPanelView.setOnDragViewClick(new SlidingUpPanelLayout.OnDragViewClick() {
            @Override
            public void onDragViewClick(View view) {
                LogUtil.d(TAG, "onDragViewClick======");
                if (mOnPanelDragViewClick != null) {
                    mOnPanelDragViewClick.onPanelDragViewClick(view);
                }
            }
        });
        // The toolbar view serves as the default button controller. setToolbarBtnController can
        // swap it, and the enable and disable methods become no-ops if it is set to null.
        setToolbarBtnController(mMapToolBarView);
        initWebView();
        // The nav bar goes into the same FrameLayout after the WebView, and a FrameLayout draws
        // later children on top, so the bar overlays the map.
        initNavBarView();
        initSlidingPanelView();
        //初始化参数
        mMapToolBarView.mBizType = mBizType;
        //启动定时向JS执行判断地图是ok的检查
        checkGoogleMapEnableByTimer();
        //ping测试
        checkGoogleMapEnableByPing();
        // Creation metrics are counted once per constructed view, with value 1.
        Map<String, Object> failMap = new HashMap<>();
        failMap.put("bizType", mBizType);
        failMap.put("mapType", MAP_TYPE);
        LogUtil.logMetric("o_map_view_create", 1, failMap);
        HashMap<String, Object> dictMap = new HashMap<>();
        dictMap.put("biztype", mBizType);
        LogUtil.logMetric("o_map_component_times", 1, dictMap);
    }

    /**
     * The task runs on the Timer's own thread, first immediately and then every 500 ms. Ticks 1 to
     * 20 ask the page for its readiness check. Tick 21 falls at 20 × 500 = 10,000 ms and reports
     * failure, unless googleMapIsGood or a failed ping has already stopped the timer.
     */
    private void checkGoogleMapEnableByTimer() {
        mTimer = new Timer();
        // 0秒后开始执行方法， 并且每隔500毫秒执行一次
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Incremented without the lock. Only the Timer thread writes it while the timer
                // runs, and stopTimer resets it.
                mCount++;
                LogUtil.d(TAG, "checkGoogleMapEnableByTimer:" + mCount);
                if (mCount <= 20) {
                    // While mMapLoaded is false this only appends to jsCommands, so repeated
                    // checks pile up in the queue and are sent together when it is next flushed.
                    executeJS("checkGoogleMapEnable();");
                } else {
                    // Timer.cancel does not interrupt a tick that is already running. The null
                    // check under the same monitor used by stopTimer and the ping makes sure only
                    // one of the timer or the ping reports the failure.
                    synchronized (CGoogleMapView.this) {
                        if (mTimer == null) return;
                        stopTimer();
                    }
                    // Called outside the lock. onMapLoadFailed only posts a runnable, so no
                    // listener code runs while the monitor is held.
                    onMapLoadFailed();
                }
            }
        }, 0, 500);
    }

    /**
     * Runs on a background thread. The host comes from the system property google.map.ping.host,
     * with a built-in default. The result sets the static enable flag and can end loading early.
     */
    public void checkGoogleMapEnableByPing() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                boolean pingGoogle = PingUtil.ping(System.getProperty("google.map.ping.host", "ditu.google.cn"), 5, new StringBuffer());
                LogUtil.d(TAG, "pingGoogle=" + pingGoogle);
                boolean failed;
                synchronized (CGoogleMapView.this) {
                    // A failed ping counts only while the timer is still running. If the page has
                    // already said it is good, mTimer is null, failed stays false and the flag is
                    // set to true.
                    failed = !pingGoogle && mTimer != null;
                    if (failed) {
                        stopTimer();
                    }
                }
                if (failed) {
                    // Written from the background thread and read by the static
                    // isGoogleMapServiceEnable, so the outcome reaches future map decisions beyond
                    // this view.
                    mGoogleMapEnable = false;
                    onMapLoadFailed();
                } else {
                    mGoogleMapEnable = true;
                }
            }
        });
    }

    /**
     * Synchronized on the view, the same monitor the timer tick and the ping use. It is
     * idempotent: a second call finds mTimer null and does nothing, including resetting mCount.
     */
    public synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCount = 0;
            LogUtil.d(TAG, "stopTimer");
        }
    }

    /**
     * Creates the WebView in code, configures it, installs the clients and the JavaScript bridge,
     * and finally starts loading the map page.
     */
    private void initWebView() {
        mGoogleWebView = new WebView(getContext());
        mMapContentView.addView(mGoogleWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Remote debugging of the page follows the test-environment flag, and it is only set on
        // releases newer than KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(Env.isTestEnv());
        mGoogleWebView.setVerticalScrollBarEnabled(false);
        mGoogleWebView.setHorizontalScrollBarEnabled(false);
        mGoogleWebView.setOverScrollMode(OVER_SCROLL_NEVER);
        WebSettings webSettings = mGoogleWebView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }

        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        // JavaScript must be enabled: every map command is sent as a javascript: URL, and the page
        // reports back through the interface added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setAppCacheEnabled(false);
        // Page console output is copied into the debug log, which is where script errors from the
        // map page show up.
        mGoogleWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.d(TAG, "onConsoleMessage=" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        mGoogleWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A page link with an http or https scheme is handed to another app through
                // ACTION_VIEW, and returning true keeps the WebView on the map page. Other
                // schemes, such as file: or javascript:, fall through to default handling.
                if (!StringUtil.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    getContext().startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtil.d(TAG, "shouldOverrideUrlLoading=" + view.getUrl());
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.shouldOverrideUrlLoading(view, request);
                }
                // The base WebViewClient implementation of this overload delegates to the String
                // overload above, so the external-link rule still applies after the listener has
                // been told.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted=" + url);
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.onPageStarted(view, url, favicon);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished=" + url);
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.onPageFinished(view, url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.d(TAG, "onReceivedSslError=" + view.getUrl());
                HashMap<String, Object> failMap = new HashMap<>();
                failMap.put("bizType", mBizType);
                failMap.put("mapType", MAP_TYPE);
                failMap.put("failType", "webviewerror");
                failMap.put("errorMsg", "onReceivedSslError:" + error.toString());
                LogUtil.logMetric("o_map_view_load_failed", (System.currentTimeMillis() - mStartTime) / 1000, failMap);
                if (mGPageLoadListener != null) {
                    mGPageLoadListener.onReceivedSslError(view, handler, error);
                }
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "onReceivedError description=" + description);
                HashMap<String, Object> failMap = new HashMap<>();
                failMap.put("bizType", mBizType);
                failMap.put("mapType", MAP_TYPE);
                failMap.put("failType", "webviewerror");
                failMap.put("errorMsg", "onReceivedError:" + description);
                LogUtil.logMetric("o_map_view_load_failed", (System.currentTimeMillis() - mStartTime) / 1000, failMap);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LogUtil.d(TAG, "WebResourceError=" + error.getDescription() + ";errorCode=" + error.getErrorCode());
                LogUtil.d(TAG, "WebResourceRequest=" + request.getUrl());
                HashMap<String, Object> failMap = new HashMap<>();
                failMap.put("bizType", mBizType);
                failMap.put("mapType", MAP_TYPE);
                failMap.put("failType", "webviewerror");
                failMap.put("errorReason", "onReceivedError:" + error.getDescription());
                LogUtil.logMetric("o_map_view_load_failed", (System.currentTimeMillis() - mStartTime) / 1000, failMap);
                super.onReceivedError(view, request, error);
            }
        });
        // Exposes this view to page scripts as GoogleMapUtils. Only methods annotated with
        // @JavascriptInterface can be called from the page, and they run on the WebView's bridge
        // thread, not the UI thread.
        mGoogleWebView.addJavascriptInterface(this, "GoogleMapUtils");
        // The map page is a bundled asset. All start-up settings reach it as query parameters
        // appended below.
        StringBuilder urlBuilder = new StringBuilder("file:///android_asset/googlemap/index.html?");
        ArrayList<String> keys = null;
        //从mobile配置获取KEY
        Object obj = Bus.callData(null, "common/getGoogleMapKey");
        if (null != obj && obj instanceof ArrayList) {
            try {
                keys = (ArrayList<String>) obj;
                LogUtil.d(TAG, "get key from server mobileConfig");
            } catch (Exception e) {
                LogUtil.d(TAG, "(ArrayList<String>) obj error");
            }
        }
        //从配置文件获取KEY
        if (keys == null || keys.size() == 0) {
            keys = mInitProps.getGoogleKeys();
            LogUtil.d(TAG, "get key from CGoogleMapProps");
        }
        //从内置数组获取KEY
        if (keys == null || keys.size() == 0) {
            keys = CGoogleMapProps.getLocalKeys();
            LogUtil.d(TAG, "get key from local");
        }
        String googleMapKey = "";
        // Math.random() lies in [0,1), so the index covers 0 to size−1. For example, with 3 keys
        // and a draw of 0.72, 0.72 × 3 = 2.16 truncates to index 2. With an empty list the key
        // stays the empty string.
        if (keys.size() > 0) {
            googleMapKey = keys.get((int) (Math.random() * keys.size()));
        }
        LogUtil.d(TAG, "googleMapKey length=" + googleMapKey.length());
        urlBuilder.append("mapKey=");
        urlBuilder.append(googleMapKey);
        urlBuilder.append("&ibuLanguage=");
        urlBuilder.append(mInitProps.getLanguageReg());
        urlBuilder.append("&initLat=");
        urlBuilder.append(mInitProps.getInitalLat());
        urlBuilder.append("&initLng=");
        urlBuilder.append(mInitProps.getInitalLng());
        urlBuilder.append("&initLevel=");
        urlBuilder.append(mInitProps.getInitalZoomLevel());
        urlBuilder.append("&minLevel=");
        urlBuilder.append(mInitProps.getMinZoomLevel());
        urlBuilder.append("&maxLevel=");
        urlBuilder.append(mInitProps.getMaxZoomLevel());
        // The key is masked in the logged URL, but the real URL with the key is what gets loaded.
        LogUtil.d(TAG, "loadURL=" + urlBuilder.toString().replace("mapKey=" + googleMapKey, "mapKey=***"));
        // Loading is asynchronous. Readiness is signalled later by the page calling onMapLoaded
        // and googleMapIsGood, or by the timer giving up.
        mGoogleWebView.loadUrl(urlBuilder.toString());
    }


    /**
     * Adds the nav bar at full width and wrapped height. It is skipped when the content frame or
     * the context is missing, and getMapNavBarView then returns null.
     */
    private void initNavBarView() {
        if (mMapContentView != null && getContext() != null) {
            mMapNavBarView = new CtripMapNavBarView(getContext());
            mMapContentView.addView(mMapNavBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mMapNavBarView.mBizType = mBizType;
        }
    }

    /**
     * Prepares the card: the content comes from the getPanelContentView hook, or is an empty
     * placeholder View when the hook returns null. The anchor, collapsed state and expanded height
     * are then set, and the view subscribes to its own slide events.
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
            // This call changes nothing, because setPanelHeight ignores heights that are not
            // positive. The layout's own panel height stays, and mLastPanelHeight remains 0.
            setPanelHeight(0);
            // Runs while mLastPanelHeight is still 0, so the validity check inside compares only
            // against the head height.
            setExpandedHeight();
            // Removing before adding keeps this view registered once even if initialisation runs
            // again.
            mSlidingPanelView.removePanelSlideListener(this);
            mSlidingPanelView.addPanelSlideListener(this);
            Map<String, Object> failMap = new HashMap<>();
            failMap.put("bizType", mBizType);
            failMap.put("mapType", MAP_TYPE);
            LogUtil.logMetric("o_map_component_card", 1, failMap);
        }
    }


    public void setToolbarBtnController(IToolbarBtnController btnController) {
        mToolbarBtnController = btnController;
    }

    public void enableChangeBtn(OnClickListener clickListener) {
        if (mToolbarBtnController != null) mToolbarBtnController.enableChangeBtn(clickListener);
    }

    public void disableChangeBtn() {
        if (mToolbarBtnController != null) mToolbarBtnController.disableChangeBtn();
    }

    public void enableReviewBtn(OnClickListener clickListener) {
        if (mToolbarBtnController != null) mToolbarBtnController.enableReviewBtn(clickListener);
    }

    public void disableReviewBtn() {
        if (mToolbarBtnController != null) mToolbarBtnController.disableReviewBtn();
    }

    public boolean isMapLoaded() {
        return mMapLoaded;
    }

    /**
     * Replaces everything in the card body with one child that fills it. The card head and arrow
     * are siblings outside this frame and are not touched.
     */
    public void setPanelContentView(@NonNull View contentView) {
        if (mMapCardContentView != null) {
            mMapCardContentView.removeAllViews();
            mMapCardContentView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Tells the sliding panel which inner view scrolls, so that drags inside it can be told apart
     * from drags of the panel itself.
     */
    public void setPanelScrollableView(@NonNull View scrollableView) {
        if (mSlidingPanelView != null) {
            mSlidingPanelView.setScrollableView(scrollableView);
        }
    }

    public void setPanelContentViewVisibility(boolean isVisible) {
        if (mPanelContentView != null) {
            mPanelContentView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The panel height is the toolbar allowance, plus the head height when the head is visible,
     * plus the content height. For example, with the head hidden and content of 300 px, it is the
     * 248 dp allowance in pixels plus 300. A value of 0 or less is ignored and is not remembered.
     */
    public void setPanelHeight(int contentMinHeight) {
        if (mSlidingPanelView != null && contentMinHeight > 0) {
            int toolBarHeight;
            if (null != mMapCardHeadView && mMapCardHeadView.getVisibility() == View.VISIBLE) {
                toolBarHeight = DEFAULT_HEAD_VIEW_HEIGHT;
            } else {
                toolBarHeight = 0;
            }
            mLastPanelHeight = contentMinHeight;
            mSlidingPanelView.setPanelHeight(DEFAULT_TOOLBAR_MAX_HEIGHT + toolBarHeight + contentMinHeight);
        }
    }

    /**
     * Smallest expanded content height that setExpandedHeight accepts: the head height while the
     * head is visible, plus the last content height. For example, with the head hidden and the
     * last height 200, the floor is 200.
     */
    private int getInitialPanelContentHeight() {
        int toolBarHeight;
        if (null != mMapCardHeadView && mMapCardHeadView.getVisibility() == View.VISIBLE) {
            toolBarHeight = DEFAULT_HEAD_VIEW_HEIGHT;
        } else {
            toolBarHeight = 0;
        }
        return toolBarHeight + mLastPanelHeight;

    }

    /**
     * Derives the content height from the container's current layout height. A height of 1 or
     * MATCH_PARENT is passed through unchanged. Otherwise the allowance is subtracted: with a 900
     * px container and a 500 px allowance, the result is 400. The container must already have
     * layout params.
     */
    private int getDefaultPanelContentHeight() {
        ViewGroup.LayoutParams params = mPanelContainer.getLayoutParams();
        if (params.height == 1 || params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            return params.height;
        }
        return params.height - DEFAULT_TOOLBAR_MAX_HEIGHT;
    }

    /**
     * The anchor comes from the config. If anchoring is ignored it is 1.0. A configured value
     * strictly between 0 and 1 is used, so 0.7 is kept. Anything else, such as 0 or 1.2, or a
     * missing config, gives 0.5.
     */
    private void setupAnchorPoint() {
        CTMapSlidingPanelConfig.HeightConfig heightConfig = CTMapSlidingPanelConfig.getGoogleMapHeightConfig();
        if (null != heightConfig) {
            if (heightConfig.ignoreAnchored()) {
                setPanelAnchorPoint(NO_ANCHOR_POINT);
            } else if (heightConfig.getAnchoredPoint() > 0 && heightConfig.getAnchoredPoint() < 1) {
                setPanelAnchorPoint(heightConfig.getAnchoredPoint());
            } else {
                setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
            }
        } else {
            setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
        }
    }

    /**
     * The config's expanded height wins over the container-derived one. For example, with
     * MATCH_PARENT the default is −1, which is below any floor, so the method returns and leaves
     * the container alone. An accepted float is truncated when added to the allowance as the
     * container height.
     */
    public void setExpandedHeight() {
        float height = 0;
        if (CTMapSlidingPanelConfig.getGoogleMapHeightConfig() != null) {
            height = CTMapSlidingPanelConfig.getGoogleMapHeightConfig().getExpandedHeight();
        } else {
            height = getDefaultPanelContentHeight();
        }
        //检查expandHeight的值是否有效
        if (height < getInitialPanelContentHeight()) {
            return;
        }
        mExpandedHeight = height;
        ViewGroup.LayoutParams params = mPanelContainer.getLayoutParams();
        params.height = (int) (DEFAULT_TOOLBAR_MAX_HEIGHT + height);
        mPanelContainer.setLayoutParams(params);
        mPanelContainer.requestLayout();
    }


    /**
     * Values outside 0 to 1 inclusive are dropped silently, so the panel keeps its previous
     * anchor.
     */
    public void setPanelAnchorPoint(float anchorPoint) {
        if (mSlidingPanelView != null && anchorPoint >= 0 && anchorPoint <= NO_ANCHOR_POINT) {
            mSlidingPanelView.setAnchorPoint(anchorPoint);
        }
    }

    /**
     * A null state is ignored, so the panel stays where it is.
     */
    public void setPanelState(SlidingUpPanelLayout.PanelState state) {
        if (mSlidingPanelView != null && null != state) {
            mSlidingPanelView.setPanelState(state);
        }
    }

    /**
     * 添加面板监听
     * 建议ViewController生命周期结束时调用 {@link #removeCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener)}
     *
     * @param listener SlidingUpPanelLayout.PanelSlideListener
     */
    public void addCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        // The list accepts duplicates, so adding the same listener twice delivers every event to
        // it twice.
        synchronized (mPanelSlideListeners) {
            if (mPanelSlideListeners != null) {
                mPanelSlideListeners.add(listener);
            }
        }
    }


    /**
     * 移除卡片监听
     */
    public void removeCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        // List.remove drops only the first occurrence, so a listener added twice needs two
        // removals.
        synchronized (mPanelSlideListeners) {
            if (mPanelSlideListeners != null) {
                mPanelSlideListeners.remove(listener);
            }
        }
    }

    public void setNavBarVisibility(boolean isVisible) {
        if (mMapNavBarView != null) {
            mMapNavBarView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Recomputes the panel height with the last content height. The sum in setPanelHeight always
     * includes the toolbar allowance, and nothing changes while mLastPanelHeight is still 0.
     */
    public void setToolBarVisibility(boolean isVisible) {
        if (mMapToolBarView != null) {
            mMapToolBarView.setVisibility(isVisible ? VISIBLE : GONE);
            //隐藏工具条时需重计算面板高度
            setPanelHeight(mLastPanelHeight);
        }
    }

    /**
     * A null text is ignored, while an empty string clears the label.
     */
    public void setPanelHeadText(String headerText) {
        if (headerText != null && mMapCardHeadText != null) {
            mMapCardHeadText.setText(headerText);
        }
    }

    /**
     * Changing the head's visibility switches the head term in setPanelHeight between its dp
     * height and 0, so the panel is resized straight away, as long as a content height has been
     * set.
     */
    public void setPanelHeadVisibility(boolean isVisible) {
        if (mMapCardHeadView != null) {
            mMapCardHeadView.setVisibility(isVisible ? VISIBLE : GONE);
            //隐藏卡片头时需重计算面板高度
            setPanelHeight(mLastPanelHeight);
        }
    }

    public void setOnPanelDragViewClick(OnPanelDragViewClick onPanelDragViewClick) {
        mOnPanelDragViewClick = onPanelDragViewClick;
    }

    public CtripMapNavBarView getMapNavBarView() {
        return mMapNavBarView;
    }

    public CtripMapToolBarView getMapToolBarView() {
        return mMapToolBarView;
    }

    @Override
    public void onResume() {
        // The lifecycle is forwarded only to the WebView, and the readiness timer keeps running
        // through a pause.
        if (mGoogleWebView != null) {
            mGoogleWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mGoogleWebView != null) {
            mGoogleWebView.onPause();
        }
    }

    /**
     * Tears down in order: it notes whether loading was still pending, stops polling, destroys
     * routes and markers while the WebView still exists, then detaches and destroys the WebView.
     * Any exception is swallowed, so a failure part-way skips the remaining steps and the cancel
     * metric.
     */
    @Override
    public void onDestroy() {
        if (mGoogleWebView != null) {
            try {
                LogUtil.d(TAG, "onDestroy stopTimer");
                // 定时器仍在运行说明地图尚未加载完成
                boolean isStillLoading = mTimer != null;
                // Must come after the mTimer read above, because stopTimer sets it to null and
                // would hide that loading was still in progress.
                stopTimer();
                clearRouter();
                clearMarker();
                mMapContentView.removeView(mGoogleWebView);
                mGoogleWebView.destroy();
                // A timer still running at destroy means the page never said it was good, so
                // closing the view is logged as a usercancel load failure.
                if (isStillLoading) {
                    LogUtil.d(TAG, "onDestroy usercancel");
                    HashMap<String, Object> failMap = new HashMap<>();
                    failMap.put("bizType", mBizType);
                    failMap.put("mapType", MAP_TYPE);
                    failMap.put("failType", "usercancel");
                    LogUtil.logMetric("o_map_view_load_failed", (System.currentTimeMillis() - mStartTime) / 1000, failMap);
                }
            } catch (Exception e) {

            }
        }
    }

    @Deprecated
    public void setMapLoadedCallbackListener(BaiduMap.OnMapLoadedCallback listener) {
        mMapLoadedCallback = listener;
        if (mMapLoaded && mMapLoadedCallback != null) {
            mMapLoadedCallback.onMapLoaded();
        }
    }

    public void setGMapLoadCallback(OnGMapLoadedCallback listener) {
        // Unlike the legacy setter, this does not replay a load that has already happened. Set it
        // before the page finishes loading, or the onMapLoaded call will be missed.
        mGMapLoadCallback = listener;
    }

    public void setGPageLoadListener(OnGPageLoadListener listener) {
        mGPageLoadListener = listener;
    }

    public void setGMarkerClickCallback(OnGMarkerClickCallback listener) {
        mOnGMarkerClickCallback = listener;
    }

    /**
     * No-op when the arrow view is missing or already shows the requested direction.
     */
    private void updateArrowStatus(boolean isDown) {
        if (mMapCardArrowView == null || isArrowDown == isDown) {
            return;
        }
        if (isDown) {
            isArrowDown = true;
            mMapCardArrowView.setBackgroundResource(R.drawable.cmap_arrow_down);
        } else {
            isArrowDown = false;
            mMapCardArrowView.setBackgroundResource(R.drawable.cmap_arrow_up);
        }
    }

    /**
     * Offsets outside 0 to 1 are dropped before the listeners see them. Exactly 1 turns the arrow
     * down, and any smaller value, even 0.99, turns it up.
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
                if (null != listener) {
                    listener.onPanelSlide(panel, slideOffset);
                }
            }
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        LogUtil.d("onPanelStateChanged", "previousState=" + previousState + "  newState=" + newState);
        // When anchoring is ignored, leaving EXPANDED for any state, for example EXPANDED to
        // DRAGGING, forces the panel back to COLLAPSED. Listeners are still told the original
        // newState after this.
        if (SlidingUpPanelLayout.PanelState.EXPANDED == previousState && CTMapSlidingPanelConfig.getGoogleMapHeightConfig() != null && CTMapSlidingPanelConfig.getGoogleMapHeightConfig().ignoreAnchored() == true) {
            setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        synchronized (mPanelSlideListeners) {
            for (SlidingUpPanelLayout.PanelSlideListener listener : mPanelSlideListeners) {
                if (null != listener) {
                    listener.onPanelStateChanged(panel, previousState, newState);
                }
            }
        }
    }

    @JavascriptInterface
    @Override
    public void onMapLoaded() {
        // The flag is set at once on the bridge thread, so executeJS calls made after this flush
        // immediately. Commands queued earlier wait until the next executeJS call, because this
        // method does not flush them itself.
        mMapLoaded = true;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (mMapLoadedCallback != null) {
                    LogUtil.d(TAG, "onMapLoaded--");
                    mMapLoadedCallback.onMapLoaded();
                }
                if (mGMapLoadCallback != null) {
                    LogUtil.d(TAG, "onMapLoaded--");
                    mGMapLoadCallback.onMapLoaded();
                }
            }
        });
    }

    /**
     * Called by the page in answer to checkGoogleMapEnable. It stops the polling, which also keeps
     * a later ping failure from being reported, and logs load success with the elapsed whole
     * seconds.
     */
    @JavascriptInterface
    public void googleMapIsGood() {
        //这里接收JS回调过来的Timer结束信号
        stopTimer();
        LogUtil.d(TAG, "googleMapIsGood--");
        Map<String, Object> failMap = new HashMap<>();
        failMap.put("bizType", mBizType);
        failMap.put("mapType", MAP_TYPE);
        LogUtil.logMetric("o_map_view_load_success", (System.currentTimeMillis() - mStartTime) / 1000, failMap);
    }

    /**
     * Reached from the page, from timer tick 21 or from the ping thread. It posts the report, and
     * only mGMapLoadCallback is told, not the legacy listener.
     */
    @JavascriptInterface
    public void onMapLoadFailed() {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "onMapLoadFailed--0");
                if (mGMapLoadCallback != null) {
                    LogUtil.d(TAG, "onMapLoadFailed--1");
                    mGMapLoadCallback.onMapLoadFailed();
                }
            }
        });
    }


    public void setCenterChangeListener(OnGMapCenterChangeListener centerChangeListener) {
        mCenterChangeListener = centerChangeListener;
    }

    public void setOnMapClickListener(OnGMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnRouteLineCallback(OnRouteLineCallback onRouteLineCallback) {
        mOnRouteLineCallback = onRouteLineCallback;
    }

    @JavascriptInterface
    public void onRouteLineCallback(final String params) {
        // If no route listener is set, the reply is dropped before parsing, so
        // mRouterSearchCallback from calculatePathInfo is not reached either.
        if (mOnRouteLineCallback == null) {
            return;
        }
        LogUtil.e(TAG, "onRouteLineCallback = " + params);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                mOnRouteLineCallback.onRouteLineCallback(params);
                if (mRouterSearchCallback != null) {
                    try {
                        // The JSON must carry distance, duration and status. For example,
                        // {"distance":1200,"duration":300,"status":true} gives PathInfo(1200f,
                        // 300f) and success. A missing field throws inside the try, and the search
                        // callback is skipped without a call.
                        JSONObject jsonObject = new JSONObject(params);
                        PathInfo pathInfo = new PathInfo(((float) jsonObject.getDouble("distance")), ((float) jsonObject.getDouble("duration")));
                        boolean isSuccess = jsonObject.getBoolean("status");
                        mRouterSearchCallback.onRouteSearchSuccess(isSuccess, pathInfo);
                    } catch (Exception e) {

                    }
                }

            }
        });
    }

    @JavascriptInterface
    public void onMapCenterChanged(final String params) {
        // Empty payloads are dropped on the bridge thread. The listener is looked up only when the
        // posted runnable runs, so one set or cleared in between takes effect.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (mCenterChangeListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // A missing coordinate becomes 0. For example, {"lat":31.2} reports (31.2,
                        // 0). Malformed JSON is swallowed and no change is reported.
                        double lat = jsonObject.has("lat") ? jsonObject.getDouble("lat") : 0;
                        double lng = jsonObject.has("lng") ? jsonObject.getDouble("lng") : 0;
                        CtripMapLatLng mapLatLng = new CtripMapLatLng();
                        mapLatLng.setLatLng(lat, lng);
                        //回调WGS84
                        mapLatLng.setCoordinateType(GeoType.WGS84);
                        mCenterChangeListener.gMapCenterChange(mapLatLng);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void onMapClicked(final String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("onMapClicked " + params);
                if (mOnMapClickListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // Same parsing as center changes: missing lat or lng default to 0, the
                        // point is tagged WGS84, and errors are swallowed.
                        double lat = jsonObject.has("lat") ? jsonObject.getDouble("lat") : 0;
                        double lng = jsonObject.has("lng") ? jsonObject.getDouble("lng") : 0;
                        CtripMapLatLng mapLatLng = new CtripMapLatLng();
                        mapLatLng.setLatLng(lat, lng);
                        //回调WGS84
                        mapLatLng.setCoordinateType(GeoType.WGS84);
                        mOnMapClickListener.onGMapClick(mapLatLng);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void setZoomChangeListener(OnGMapZoomChangeListener zoomChangeListener) {
        mZoomChangeListener = zoomChangeListener;
    }

    @JavascriptInterface
    public void onMapZoomChanged(final String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (mZoomChangeListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // A payload without zoom reports level 0.0. Malformed JSON means the
                        // listener is not called.
                        double zoom = jsonObject.has("zoom") ? jsonObject.getDouble("zoom") : 0.0;
                        mZoomChangeListener.gMapZoomChange(zoom);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Linear search that ignores case, so "A1" finds a marker keyed "a1", and the first match in
     * the hash set's iteration order is returned. An empty id gives null without locking.
     */
    private CGoogleMarker getGoogleMarker(String markerId) {
        if (!TextUtils.isEmpty(markerId)) {
            synchronized (mMapMarkerSet) {
                for (CGoogleMarker m : mMapMarkerSet) {
                    if (null != m && markerId.equalsIgnoreCase(m.getMarkerKey())) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    @JavascriptInterface
    public void onMarkerClick(final String params) {
        // The dot-click metric is logged on the bridge thread for any non-empty payload, even when
        // no marker id can be parsed from it.
        if (!TextUtils.isEmpty(params)) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    String markerId = "";
                    try {
                        JSONObject object = new JSONObject(params);
                        if (object.has("markerId")) {
                            markerId = object.getString("markerId");
                        }
                    } catch (Exception e) {

                    }
                    if (TextUtils.isEmpty(markerId))
                        return;
                    CGoogleMarker marker = getGoogleMarker(markerId);

                    if (null != marker) {
                        boolean isSelected = true;
                        // Only icon markers take part in selection. Clicking the icon marker that
                        // is already selected skips the status update, but its click handler and
                        // the callback still fire.
                        if (marker.isIconMarker()) {
                            if (marker != mCurSelectedIconMarker) {
                                marker.updateSelectedStatus(isSelected);
                                if ((mCurSelectedIconMarker != null) && (marker != mCurSelectedIconMarker)) {
                                    mCurSelectedIconMarker.updateSelectedStatus(!isSelected);
                                }
                                mCurSelectedIconMarker = marker;
                            }
                        }

                        // The marker's own handler runs before the view-level callback, and both
                        // run only when the id matched a registered marker.
                        marker.onMarkerClick(marker);
                        if (mOnGMarkerClickCallback != null) {
                            mOnGMarkerClickCallback.onMarkerClick(marker);
                        }
                    }
                }
            });
            Map<String, Object> failMap = new HashMap<>();
            failMap.put("bizType", mBizType);
            failMap.put("mapType", MAP_TYPE);
            LogUtil.logMetric("o_map_component_dot_click", 1, failMap);
        }
    }

    @JavascriptInterface
    public void onMapProperties(final String params) {
        if (!TextUtils.isEmpty(params)) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // Every pending callback receives the same parsed object. The set is then
                        // emptied, so one reply answers all requests made since the last one. If
                        // parsing throws, clear is skipped and the callbacks stay for the next
                        // reply.
                        for (OnGMapAttributesCallback callback : mAttrCallbackSet) {
                            callback.onMapProperties(jsonObject);
                        }
                        mAttrCallbackSet.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Each command is queued first. Once the map has loaded, a posted flush sends every queued
     * command as a javascript: URL in insertion order. Null or empty strings, or a missing
     * WebView, are ignored. Before load, commands just wait in the queue.
     */
    public void executeJS(final String jsString) {
        if (!TextUtils.isEmpty(jsString) && null != mGoogleWebView) {
            //1，kick in a queue
            jsCommands.add(jsString);
            //if the map is not ok, return
            if (!isMapLoaded()) {
                return;
            }
            //2，执行js方法
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mGoogleWebView) {
                        // The copy-on-write iterator walks a snapshot, so removing inside the loop
                        // is allowed. Commands added during the flush wait for the next one.
                        // Because remove drops the first equal string, duplicates are still
                        // removed one per send.
                        for (String js : jsCommands) {
                            mGoogleWebView.loadUrl("javascript:" + js);
                            jsCommands.remove(js);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setZoomLevel(double level) {
        // Negative levels are ignored. The double is printed by string concatenation, so a level
        // of 12 is sent as "setZoomLevel(12.0);".
        if (level < 0)
            return;
        executeJS("setZoomLevel(" + level + ");");
    }

    public void getMapPropterties(final OnGMapAttributesCallback callback) {
        // Adding the same callback instance again before the reply does nothing, because it is a
        // set, so the callback is called once.
        mAttrCallbackSet.add(callback);
        executeJS("getMapProperties();");
    }

    /**
     * 获取一定范围内的marker数量
     */
    public int getMarkerCountOnScreen(double southBoundary, double westBoundary, double northBoundary, double eastBoundary) {
        // Counts markers strictly inside the box, so a marker exactly on an edge, such as latitude
        // 30 with a south bound of 30, is left out. Markers whose countFlag is false are skipped,
        // and the positions are compared without coordinate conversion. A marker with no position
        // makes the whole method return 0.
        synchronized (mMapMarkerSet) {
            int count = 0;
            for (CGoogleMarker googleMarker : mMapMarkerSet) {
                if (null == googleMarker) {
                    continue;
                }
                //检查是否需要统计改Marker
                if (googleMarker.getParamsModel() != null && !googleMarker.getParamsModel().countFlag) {
                    continue;
                }
                CtripMapLatLng latLng = googleMarker.getPosition();
                if (null == latLng) {
                    return 0;
                }
                LogUtil.d(TAG, " getLatitude=" + latLng.getLatitude() + "getLongitude" + latLng.getLongitude());
                if (latLng.getLatitude() > southBoundary &&
                        latLng.getLatitude() < northBoundary &&
                        latLng.getLongitude() > westBoundary &&
                        latLng.getLongitude() < eastBoundary) {
                    count += 1;
                }
            }
            return count;
        }
    }

    public void animateToRegion(final List<CtripMapLatLng> latLngs) {
        if (latLngs == null || latLngs.isEmpty()) {
            return;
        }
        // Null points are skipped. Each remaining point is converted with convertWGS84LatLng on
        // the caller's own object before it is read.
        List<MapLatLngParams> localLatLngs = new ArrayList<>();
        for (int i = 0; i < latLngs.size(); i++) {
            CtripMapLatLng point = latLngs.get(i);
            if (null != point) {
                //转换为WGS84
                point.convertWGS84LatLng();
                MapLatLngParams params = new MapLatLngParams();
                params.lat = point.getLatitude();
                params.lng = point.getLongitude();
                localLatLngs.add(params);
            }
        }

        // fastjson serialises the public fields, giving an array such as
        // [{"lat":31.2,"lng":121.5}] that is passed straight into the script call.
        String parameter = JSON.toJSONString(localLatLngs);
        executeJS("animateMapToRegion(" + parameter + ");");
    }

    public void animateToCoordinate(CtripMapLatLng mapLatLng) {
        if (mapLatLng != null) {
            //转换为WGS84
            mapLatLng.convertWGS84LatLng();
            MapLatLngParams latLngParams = new MapLatLngParams();
            latLngParams.lat = mapLatLng.getLatitude();
            latLngParams.lng = mapLatLng.getLongitude();
            // Sent as a single object like {"lat":31.2,"lng":121.5}. A null point sends nothing.
            String parameter = JSON.toJSONString(latLngParams);
            executeJS("animateMapToLatLng(" + parameter + ");");
        }
    }

    @Override
    public void zoomToSpan(CtripMapLatLng southwest, CtripMapLatLng northeast) {
        // Both corners are converted to WGS84 first, using the caller's own objects, and then sent
        // as four comma-separated numbers. If either corner is null, nothing is sent.
        if (southwest != null && northeast != null) {
            //转换为WGS84
            southwest.convertWGS84LatLng();
            northeast.convertWGS84LatLng();
            executeJS("zoomToSpan(" + southwest.getLatitude() + "," + southwest.getLongitude() + "," + northeast.getLatitude() + "," + northeast.getLongitude() + ");");
        }
    }

    @Override
    public void zoomToSpanWithPadding(List<CtripMapLatLng> latLngs, Map<String, Integer> paddings, boolean animated) {
        // The bounds are built with the Baidu LatLngBounds.Builder. A single point is widened by
        // 0.1° in each direction, so (31.0, 121.0) gives a southwest corner of (30.9, 120.9) and a
        // northeast corner of (31.1, 121.1). The corners are tagged GCJ02 before conversion to
        // WGS84.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (CtripMapLatLng point : latLngs) {
            builder.include(new LatLng(point.getLatitude(), point.getLongitude()));
            if (latLngs.size() == 1) {
                builder.include(new LatLng(point.getLatitude() + 0.1, point.getLongitude() + 0.1));
                builder.include(new LatLng(point.getLatitude() - 0.1, point.getLongitude() - 0.1));
            }
        }
        LatLngBounds latLngBounds = builder.build();
        CtripMapLatLng southwest = new CtripMapLatLng();
        southwest.setLatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
        southwest.setCoordinateType(GeoType.GCJ02);
        CtripMapLatLng northeast = new CtripMapLatLng();
        northeast.setLatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);
        northeast.setCoordinateType(GeoType.GCJ02);
        // The paddings map becomes a JSON object argument, for example {"top":20,"bottom":80},
        // which is appended after the four corner numbers.
        JSONObject jsonObj = new JSONObject(paddings);
        //转换为WGS84
        southwest.convertWGS84LatLng();
        northeast.convertWGS84LatLng();
        executeJS("zoomToSpan2(" + southwest.getLatitude() + "," + southwest.getLongitude() + "," + northeast.getLatitude() + "," + northeast.getLongitude() + "," + jsonObj.toString() + ");");
    }

    @Override
    public void setMapCenter(CtripMapLatLng mapLatLng) {
        // The caller's point is converted to WGS84 before its values are sent. A null point does
        // nothing.
        if (mapLatLng != null) {
            //转换为WGS84
            mapLatLng.convertWGS84LatLng();
            executeJS("setMapCenter(" + mapLatLng.getLatitude() + "," + mapLatLng.getLongitude() + ");");
        }
    }

    public void setMapCenterZoom(CtripMapLatLng mapLatLng) {
        if (mapLatLng != null) {
            //转换为WGS84
            mapLatLng.convertWGS84LatLng();
            executeJS("setMapCenterZoom(" + mapLatLng.getLatitude() + "," + mapLatLng.getLongitude() + ");");
        }
    }

    @Override
    public void enableMapCustomStyle(boolean enable) {

    }

    @Override
    public void setMapCenterWithZoomLevel(CtripMapLatLng mapLatLng, double zoomLevel, boolean animated) {
        // Both steps only queue script commands, so the move is sent before the zoom and they run
        // in that order.
        moveToPosition(mapLatLng, animated);
        setZoomLevel(zoomLevel);
    }

    /**
     * Override hook for the card content. It is called from the constructor path, so an override
     * runs before the subclass's own field initialisers.
     */
    protected View getPanelContentView() {
        return null;
    }

    /**
     * Only queues a page command, so before load it takes effect once the queue is flushed.
     */
    public void disableGooglePOIInfoWindow() {
        executeJS("disableGooglePOIInfoWindow();");
    }


    /***************************************************
     * Google地图上Marker的管理API
     ***************************************************/
    @Override
    public CMapMarker addMarker(CtripMapMarkerModel markerModel) {
        return null;
    }

    /**
     * 将Marker添加到缓存集合
     */
    void addMarker(CGoogleMarker marker) {
        // Membership depends on CGoogleMarker's equals and hashCode. A new icon marker that is
        // already selected becomes the current selection and deselects the previous one. A marker
        // already in the set is handed to updateMarker.
        if (null != marker) {
            synchronized (mMapMarkerSet) {
                if (!mMapMarkerSet.contains(marker)) {
                    mMapMarkerSet.add(marker);
                    //这里保证设计上面，不是图钉来的marker，只有该marker被选中时后，才能够给mCurSelectedIconMarker赋值
                    if (marker.isIconMarker() && marker.isSelected()) {

                        if (null != mCurSelectedIconMarker) {
                            mCurSelectedIconMarker.updateSelectedStatus(false);
                        }
                        mCurSelectedIconMarker = marker;
                    }
                } else {
                    updateMarker(marker);
                }
            }
        }
    }

    /**
     * 将缓存集合中的marker移除
     */
    void removeMarker(String markerKey) {
        // Matches the key exactly, unlike getGoogleMarker, which ignores case, and removes only
        // the first match. It does not clear mCurSelectedIconMarker; removeSelectedMarker does
        // that.
        if (!TextUtils.isEmpty(markerKey) && mMapMarkerSet.size() > 0) {
            synchronized (mMapMarkerSet) {
                Iterator<CGoogleMarker> iterator = mMapMarkerSet.iterator();
                while (iterator.hasNext()) {
                    CGoogleMarker mapMarker = iterator.next();
                    if (mapMarker == null)
                        continue;
                    if (markerKey.equals(mapMarker.getMarkerKey())) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void removeMarker(CMapMarker marker) {
        // The cast means only CGoogleMarker instances are accepted. Removal goes through the
        // marker's own remove method.
        if (null != marker) {
            ((CGoogleMarker) marker).remove();
        }
    }

    /**
     * 支持将marker从集合中移除
     */
    void removeMarkerFromMarkerSet(CGoogleMarker marker) {
        if (mMapMarkerSet != null) {
            synchronized (mMapMarkerSet) {
                mMapMarkerSet.remove(marker);
            }
        }
    }

    /**
     * 移除当前被选中的Marker，如果存在
     */
    void removeSelectedMarker(CGoogleMarker marker) {
        // Only clears the reference. The marker's selected status is not changed here.
        if (null != marker && marker == mCurSelectedIconMarker) {
            mCurSelectedIconMarker = null;
        }
    }

    /**
     * 当Marker的属性改变的时候，需要更新Marker的状态
     */
    void updateMarker(CGoogleMarker marker) {
        // Puts the marker back in the set if it is missing. An icon marker reported as selected
        // takes over the selection, and the previous one is deselected unless it is the same
        // marker.
        if (marker != null) {
            // HashMap hashCode相同时，直接覆盖Key-Value,不会出现同时存在
            synchronized (mMapMarkerSet) {
                if (!mMapMarkerSet.contains(marker)) {
                    mMapMarkerSet.add(marker);
                }
                if (marker.isIconMarker() && marker.isSelected()) {
                    if (null != mCurSelectedIconMarker && mCurSelectedIconMarker != marker) {
                        mCurSelectedIconMarker.updateSelectedStatus(false);
                    }
                    mCurSelectedIconMarker = marker;
                }
            }

        }
    }

    /**
     * 清除所有的Marker
     */
    @Override
    public void clearMarker() {
        // Each marker's destory runs under the set's lock before the set is emptied.
        // mCurSelectedIconMarker is left as it is.
        if (mMapMarkerSet != null) {
            synchronized (mMapMarkerSet) {
                for (CGoogleMarker mapMarker : mMapMarkerSet) {
                    mapMarker.destory();
                }
                mMapMarkerSet.clear();
            }
        }
    }

    /***************************************************
     * Google地图RouterPolyline管理API
     ***************************************************/

    void addRouter(CGoogleRouter router) {
        if (router != null) {
            mRouterSet.add(router);
        }
    }

    void removeRouter(CGoogleRouter router) {
        if (router != null && mRouterSet.contains(router)) {
            mRouterSet.remove(router);
        }
    }

    @Override
    public void searchRoute(CtripMapRouterModel routerModel) {
        // The router draws first and is then registered, so clearRouter and onDestroy can destroy
        // it later.
        CGoogleRouter router = new CGoogleRouter.RouterBuilder().setRouterModel(routerModel).setBindedView(this).build();
        router.draw();
        addRouter(router);
    }

    @Override
    public void searchRoute(CtripMapRouterModel routerModel, int color, int width, boolean clearPreRouters) {
        // A null model does nothing. Older routes are cleared before drawing, and the color and
        // width are written into the caller's model.
        if (routerModel == null)
            return;
        if (clearPreRouters) {
            clearRouter();
        }
        routerModel.color = color;
        routerModel.width = width;
        searchRoute(routerModel);
    }

    @Override
    public void drawPolyline(List<CtripMapLatLng> latLngs, int color, int width, boolean geodesic, boolean isClear) {
        if (latLngs == null || latLngs.size() == 0) {
            return;
        }
        if (isClear) {
            clearAllPolyLineForProxyView();
        }
        List<CGoogleRouter.SimpleCoordinate> list = new ArrayList<>();
        for (CtripMapLatLng latLng : latLngs) {
            // Each point is converted to the coordinate type for the Google map kind. The router
            // built here is not added to mRouterSet, so only clearAllPolyLineForProxyView removes
            // this line.
            CtripMapLatLng mapLatLng = GeoUtils.convertGeoType(latLng, MapType.GOOGLE);
            list.add(new CGoogleRouter.SimpleCoordinate(mapLatLng.getLatitude(), mapLatLng.getLongitude()));
        }
        new CGoogleRouter.RouterBuilder().setBindedView(this).build().drawPolyline(list, color, width, geodesic);
    }

    @Override
    public void calculatePathInfo(CtripMapRouterModel routerModel, RouterSearchCallback callback) {
        // Replaces any earlier callback. The result comes back through onRouteLineCallback, which
        // passes it on only while a route-line listener is set. This router is not kept in
        // mRouterSet.
        mRouterSearchCallback = callback;
        CGoogleRouter router = new CGoogleRouter.RouterBuilder().setRouterModel(routerModel).setBindedView(this).build();
        router.calculate();
    }

    /**
     * 清除所有的RouterPolyline
     */
    @Override
    public void clearRouter() {
        // Returns early on an empty set. Otherwise each route is destroyed and the set is emptied.
        if (mRouterSet != null) {
            if (mRouterSet.isEmpty())
                return;
            for (CGoogleRouter router : mRouterSet) {
                if (null != router) {
                    router.destory();
                }
            }
            mRouterSet.clear();
        }
    }

    @Override
    public void clearAllPolyLineForProxyView() {
        // Removes every polyline on the page, including routes that are still tracked in
        // mRouterSet.
        executeJS("removeAllPolyLine();");
    }

    public static boolean isGoogleMapServiceEnable() {
        // A failed ping turns the service off outright. If it has not, and a cached location
        // exists that is not overseas, a remote flag that is exactly Boolean false also turns it
        // off. No cached location, an overseas location, or a missing flag all give true.
        if (!mGoogleMapEnable) {

            return false;
        }
        //如果当前定位在国外，需要让表示走国外Google链路
        CTCoordinate2D coordinate2D = CTLocationUtil.getCachedCoordinate();
        if (coordinate2D != null && !CTLocationUtil.isOverseaLocation(coordinate2D)) {
            //如果当前不在国外，服务端则返回表示不能够请求到Google服务
            Object serviceEnable = Bus.callData(null, "common/getGoogleMapServiceEnable");
            if (serviceEnable instanceof Boolean && !((Boolean) serviceEnable)) {

                return false;
            }
        }
        return true;
    }


    @Override
    public void moveToPosition(CtripMapLatLng mapLatLng, boolean animated) {
        // Delegates to the animated move, which converts the point to WGS84 and queues
        // animateMapToLatLng.
        animateToCoordinate(mapLatLng);
    }

    /**
     * Receives the raw JSON string from the page before any parsing.
     */
    public interface OnRouteLineCallback {
        void onRouteLineCallback(String info);
    }

    public interface OnPanelDragViewClick {
        void onPanelDragViewClick(View v);
    }

    /**
     * Public fields so fastjson writes them as {"lat":…,"lng":…}, the shape the page's animate
     * calls read.
     */
    public static class MapLatLngParams implements Serializable {
        public double lat;
        public double lng;
    }

    public static class MapSizeParams implements Serializable {
        public int width;
        public int height;
    }
}
