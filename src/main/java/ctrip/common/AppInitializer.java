/*
 * Configures the app's shared libraries at startup. initialize runs a fixed sequence of steps: the
 * foundation library, permission dialogs, networking, the login and device-info providers, the bus
 * registry, A/B testing, the React Native container (CRN), package install hooks and the image
 * loader. It then calls the empty onStartup hook. The public static fields hold server addresses,
 * ports and the sub-environment cache, which NetworkInitializer reads when routing requests, and
 * userId, which the foundation provider returns on every call. initUbt and buildUbtGlobalVars are
 * not called from initialize; they set up the analytics agent with app and device attributes.
 */
package ctrip.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.ctrip.android.asyncimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.ImageLoaderConfiguration;
import com.ctrip.android.asyncimageloader.utils.L;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.weltarex.bus.business.framework.crn.CRNDevicePlugin;

import ctrip.android.basebusiness.BaseBusinessConfig;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.permission.PermissionConfig;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.bus.BusManager;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.login.provider.CTDeviceInfoProvider;
import ctrip.android.login.provider.CTLoginSOTPProvider;
import ctrip.android.login.provider.User;
import ctrip.android.pkg.InstallProvider;
import ctrip.android.pkg.PackageConfig;
import ctrip.android.reactnative.CRNActivityShadow;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.IPageManager;
import ctrip.android.reactnative.bus.CRNBusObject;
import ctrip.android.reactnative.manager.CRNInstanceCacheManager;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.packages.CRNChannelEnv;
import ctrip.android.reactnative.plugins.CRNLoadingPlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.service.abtest.ABTestFilter;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.common.bus.BusObjectRegistry;
import ctrip.common.provider.ShareConfigSource;
import ctrip.common.provider.UserInfoProvider;
import ctrip.common.crn.CRNCalendarPlugin;
import ctrip.common.crn.CRNCountryCodePlugin;
import ctrip.common.crn.CRNURLPlugin;
import ctrip.common.crn.CRNUserPlugin;
import ctrip.common.crn.view.picker.DateTimePickerManager;
import ctrip.common.schema.SchemaHandler;
import ctrip.common.sotp.SOTPBusinessHandler;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.schema.CtripSchemaUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppInitializer {
    /**
     * Kept as text so it can be passed unchanged to FoundationLibConfig.init; port is parsed from
     * it once during class initialization, so reassigning portText later changes neither port nor
     * defaultPort.
     */
    public static String portText = "8892";

    /**
     * A non-numeric portText would throw NumberFormatException here, during class initialization,
     * which makes the whole class unusable.
     */
    public static final int port = Integer.parseInt(portText);

    public static int defaultPort = port;
    /**
     * Wrapped in a new ArrayList because the list from Arrays.asList is fixed-size; this copy can
     * be added to or removed from.
     */
    public static ArrayList<Integer> fallbackPorts = new ArrayList<Integer>(Arrays.asList(8080, 443));

    public static int defaultServerPort = 443;
    /**
     * Read on every call of NetworkInitializer's getServerIP for requests not classed as payment,
     * so reassigning it affects later requests without re-initializing.
     */
    public static String defaultServerIp = "10.2.29.231";//普通接口测试IP
    public static int paymentServerPort = 443;
    /**
     * Returned by getServerIP instead of defaultServerIp when SOTPBusinessHandler classes the
     * function code as a payment request.
     */
    public static String paymentServerIp = "10.3.2.86";//支付类接口测试IP
    public static int backupPort = 443;
    /**
     * Cache filled lazily by NetworkInitializer's getSubEnv in the FAT environment; an empty value
     * means it has not been loaded yet, or nothing was stored.
     */
    public static String subEnv = "";

    /**
     * The foundation BaseInfoProvider returns this field on every call, so assigning it after
     * initialize updates the user id the library sees.
     */
    public static String userId = "";

    public static void initialize(Context app) {
        initFoundation(app);

        // 初始化权限配置
        initPermissions();

        // 初始化网络请求
        NetworkInitializer.initNetwork();

        // 初始化 providers
        initLoginProviders(app);

        // 初始化 Bus Manager
        initBusManager();

        // ABTEST
        initABTest(app);
        // CRN
        initCRN(app);
        // 初始化package
        initPackages();
        // 初始化 Image loader
        initImageLoader(app);
        // Empty hook that runs after every other step, once all libraries are configured.
        onStartup(app);
    }

    public static void onStartup(Context context) {
    }

    /**
     * Any exception during setup is caught and printed, so an analytics failure leaves the agent
     * uninitialized without stopping the caller.
     */
    public static void initUbt(Context context){
        try {
            final String clientId = ClientID.getClientID();
            final String appId = "YOUR_UBT_APP_ID";
            Environment environment;
            // Test environments report to the DEV analytics environment; all others report to PRD.
            if (Env.isTestEnv()) {
                environment = Environment.DEV;
            } else {
                environment = Environment.PRD;
            }
            UBTMobileAgent.getInstance().init(context, appId, clientId, true, environment);
            // The agent is still initialized with a null context; only the global variables are
            // skipped in that case.
            if(context != null) {
                HashMap<String, Object> globalVars = buildUbtGlobalVars(context);
                UBTMobileAgent.getInstance().setGlobalVars(globalVars);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private static void initBusManager() {
        // Gives BusManager the registry it uses to resolve bus objects.
        BusManager.init(new BusObjectRegistry());
    }

    private static void initImageLoader(Context context) {
        // Returns early so that repeated calls do not reconfigure a loader that is already set up.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // The memory cache gets one seventh of the heap limit; for example, a 268435456-byte (256
        // MiB) heap gives 38347922 bytes, about 36.6 MiB.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        LRULimitedMemoryCache lruCacheObj = new LRULimitedMemoryCache(
                maxMemory / 7);

        L.enableLogging();

        // The launcher icon is shown while loading, for empty URIs and on failure; RGB_565 stores
        // 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory but dropping
        // transparency.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Loader threads run at NORM_PRIORITY - 2, which is 3, below normal UI work;
        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per image in the memory
        // cache.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(lruCacheObj)
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory();
        ImageLoader.getInstance().init(configBuilder.build());

    }

    /**
     * 初始化Foundation库
     */
    private static void initFoundation(final Context app) {
        // Registers DebugViewShadow as the shadow class used by the base activity before any other
        // library setup runs.
        CtripBaseActivity.setActivityShadowClz(DebugViewShadow.class);
        EncodeUtil.setInfo(true, app);
        CtripSchemaUtil.addSchemaHandler(new SchemaHandler());

        // Passes the app's identifying strings and portText to the foundation library; the
        // anonymous provider below is queried by the library whenever it needs user or client
        // details.
        FoundationLibConfig.init(
                app,
                "5133",
                "com.weltarex.bus.business",
                "1.0.1",
                "100.001",
                "32",
                "Ctrip",
                portText,
                new BaseInfoProvider() {

                    @Override
                    public String getUserId() {
                        return userId;
                    }

                    @Override
                    public String getUserSAuth() {
                        // Both auth values are reported as empty strings, whereas the locale,
                        // device id and push tokens below are reported as null.
                        return "";
                    }

                    @Override
                    public String getUserAuth() {
                        return "";
                    }

                    @Override
                    public String getLocale() {
                        return null;
                    }

                    @Override
                    public String getDeviceId() {
                        return null;
                    }

                    @Override
                    public String getClientID() {
                        // Read from ClientID on each call, so an id saved later through the
                        // network layer's setClientId is picked up.
                        return ClientID.getClientID();
                    }

                    @Override
                    public String getPushToken() {
                        return null;
                    }

                    @Override
                    public String getFcmPushToken() {
                        return null;
                    }
                });
    }

    /**
     * 配置权限检查
     */
    private static void initPermissions() {

        // Supplies the user info singleton and the dialog used when a permission has to be
        // explained to the user.
        BaseBusinessConfig.instance().config(UserInfoProvider.getInstance(),
                new PermissionConfig.PermissionConfigInterface() {
                    @Override
                    public void showPermissionDialog(String msg, Activity context, DialogInterface.OnClickListener onClickCancel, DialogInterface.OnClickListener onClickOK) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(msg);
                        // The cancel text goes in the positive slot with the cancel listener, and
                        // the settings text in the negative slot with the OK listener, so each
                        // label still matches the action it triggers.
                        builder.setPositiveButton("取消", onClickCancel);
                        builder.setNegativeButton("设置", onClickOK);
                        builder.create().show();
                        return;
                    }

                }
        );
    }


    private static void initLoginProviders(Context app) {
        // 获取sharePreference配置实例
        ShareConfigSource.getInstance(app);
        // 登录调用sotp接口
        CTLoginSOTPProvider.setICtripSOTPProvider(new CTLoginSOTPProvider.ICtripSOTPProvider() {

            @Override
            public ResponseModel getResponseModel(String responseCode) {
                // Login responses are mapped to models by the same SOTPBusinessHandler that the
                // network sender uses.
                return SOTPBusinessHandler.getResponseModel(responseCode);
            }

        });
        // deviceinfo获取处理
        CTDeviceInfoProvider
                .setIDeviceInfoProvider(new CTDeviceInfoProvider.IDeviceInfoProvider() {

                    @Override
                    public JSONObject getDeviceInfo() {
                        // Built by copying getDeviceInfoMap; if a put fails, copying stops and the
                        // entries added so far are returned.
                        JSONObject deviceInfo = new JSONObject();
                        try {
                            Map<String, String> deviceMap = getDeviceInfoMap();
                            for (String key : deviceMap.keySet()) {
                                deviceInfo.put(key, deviceMap.get(key));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return deviceInfo;
                    }

                    @Override
                    public Map<String, String> getDeviceInfoMap() {
                        // Always contains account, clientID, port, IP and mac; port and IP are
                        // always empty. An exception thrown later stops filling, so keys such as
                        // areaCode, OS or IMEI can be missing from the result.
                        Map<String, String> deviceMap = new HashMap<String, String>();
                        try {
                            // 当前登录账号
                            deviceMap.put("account",
                                    StringUtil.getUnNullString(User
                                            .getUserID()));
                            // 客户端id
                            deviceMap.put("clientID",
                                    StringUtil.getUnNullString(ClientID
                                            .getClientID()));

                            // 端口号
                            deviceMap.put("port", "");

                            // IP地址
                            deviceMap.put("IP", "");

                            // mac地址
                            deviceMap.put("mac",
                                    StringUtil.getUnNullString(DeviceUtil
                                            .getMacAddress()));

                            CTCoordinate2D cachedCoordinate = CTLocationUtil
                                    .getCachedCoordinate();

                            // Without a cached coordinate, latitude and longitude are empty
                            // strings; otherwise the double is concatenated into text, for example
                            // 31.23 becomes "31.23".
                            deviceMap
                                    .put("latitude",
                                            cachedCoordinate != null ? StringUtil
                                                    .getUnNullString(""
                                                            + cachedCoordinate.latitude)
                                                    : ""); // 实时纬度

                            deviceMap
                                    .put("longitude",
                                            cachedCoordinate != null ? StringUtil
                                                    .getUnNullString(""
                                                            + cachedCoordinate.longitude)
                                                    : ""); // 实时经度
                            String areaCode = "";
                            String baseStation = "";
                            TelephonyManager phone = (TelephonyManager) FoundationContextHolder
                                    .getApplication().getSystemService(
                                            Context.TELEPHONY_SERVICE);
                            CellLocation celllocation = phone.getCellLocation();
                            // For GSM, baseStation is the cell id and areaCode is the location
                            // area code; for CDMA, the base station id and network id fill the
                            // same keys; any other cell type, or no cell, leaves both empty.
                            if (celllocation != null) {
                                if (celllocation instanceof GsmCellLocation) {
                                    GsmCellLocation bs = (GsmCellLocation) celllocation;
                                    baseStation = Integer.toString(bs.getCid());
                                    areaCode = Integer.toString(bs.getLac());
                                } else if (celllocation instanceof CdmaCellLocation) {
                                    CdmaCellLocation bs = (CdmaCellLocation) celllocation;
                                    baseStation = Integer.toString(bs
                                            .getBaseStationId());
                                    areaCode = Integer.toString(bs
                                            .getNetworkId());
                                }
                            }

                            deviceMap.put("areaCode", areaCode);

                            deviceMap.put("baseStation", baseStation);

                            // WiFi Mac 地址
                            deviceMap.put("wifiMac", "");

                            // 操作系统
                            deviceMap.put("OS", "安卓");

                            String imei = DeviceUtil.getTelePhoneIMEI();

                            // IMEI号
                            if (!StringUtil.emptyOrNull(imei)) {
                                deviceMap.put("IMEI", imei);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return deviceMap;
                    }
                });
    }

    private static void  initPackages() {
        // Install hooks that always report failure: installBundle returns false, installHotfix
        // returns -1, and every bundle id maps to the same fixed path string.
        PackageConfig.init(new InstallProvider() {
            @Override
            public boolean installBundle(String path, String bundleId) {
                return false;
            }

            @Override
            public String getBundleOriginalApkPath(String bundleId) {
                return "TEST";
            }

            @Override
            public int installHotfix(String dynCodeConfig, InputStream pathInputStream) {
                return -1;
            }
        });
    }

    private static void initCRN(final Context context) {
        // CRN gets three configs: context (application, plugins, modules), UI (layouts, loading
        // views, texts) and router (page manager, navigation).
        CRNConfig.init(new CRNConfig.CRNContextConfig() {
            @Override
            public String renderABType() {
                return null;
            }

            @Override
            public boolean hasResumedActivity() {
                return false;
            }

            @Override
            public String getSubEnv() {
                return "";
            }

            @Override
            public Application getApplication() {
                // Application and current activity come from MainApplication statics at call time,
                // so this code does not hold on to any activity.
                return MainApplication.getInstance();
            }

            @Override
            public Activity getCurrentActivity() {
                return MainApplication.currentActivity;
            }

            @Override
            public List<CRNPlugin> getExtCRNPlugins() {
                // A new list is built on every call: five built-in plugins first, then any module
                // plugins, in that order.
                List<CRNPlugin> plugins = new ArrayList<CRNPlugin>();

                plugins.add(new CRNCalendarPlugin());
                plugins.add(new CRNURLPlugin());
                plugins.add(new CRNDevicePlugin());
                plugins.add(new CRNUserPlugin());
                plugins.add(new CRNCountryCodePlugin());

                // The cast requires that initialize received the MainApplication instance; any
                // other Context throws ClassCastException when CRN asks for plugins.
                List<CRNPlugin> modulePlugins = ((MainApplication)context).provideModuleCRNPlugins();

                // A null module list is tolerated and leaves only the built-in plugins.
                if (modulePlugins != null){
                    plugins.addAll(modulePlugins);
                }

                return plugins;
            }

            @Override
            public boolean needHookResource() {
                return false;
            }

            @Override
            public List<ReactPackage> getExtReactPackages() {
                return Collections.emptyList();
            }

            @Override
            public List<NativeModule> getExtNativeModules(ReactApplicationContext reactContext) {
                return Collections.emptyList();
            }

            @Override
            public List<ViewManager> getExtViewManagers(ReactApplicationContext reactContext) {
                // Registers the native date-time picker view; as with the plugins, a fresh list is
                // returned on every call.
                List<ViewManager> viewManagers = new ArrayList<>();
                viewManagers.add(new DateTimePickerManager());
                return viewManagers;
            }

            @Override
            public Map<String, String> getDeviceInfo() {
                return null;
            }

            @Override
            public CRNActivityShadow getCRNActivityShadow() {
                return null;
            }

            @Override
            public void logMarketPagePerformance(String moduleName,
                                                 String pageName, Map<String, String> customMap) {
            }

            @Override
            public CRNChannelEnv.ChannelInfo getChannelInfo() {
                // Returns a ChannelInfo with no fields set, so CRN sees default channel values.
                CRNChannelEnv.ChannelInfo info = new CRNChannelEnv.ChannelInfo();
                return info;
            }

            @Override
            public boolean needClearViewsWhenDestory() {
                return false;
            }

            @Override
            public CRNInstanceCacheManager.ReuseInstanceConfig getReuseInstanceConfig() {
                return null;
            }

            @Override
            public boolean syncLoadScript() {
                return false;
            }

            @Override
            public boolean ignoreSoLibLoadFailed() {
                return false;
            }
        }, new CRNConfig.CRNUIConfig() {
            @Override
            public int getCRNActivityLayoutResId() {
                // The three layout resources inflated for CRN activities, fragments and the
                // loading view.
                return R.layout.rn_common_layout;
            }

            @Override
            public int getCRNFragmentLayoutResId() {
                return R.layout.fragment_layout;
            }

            @Override
            public int getCRNLoadingViewResId() {
                return R.layout.loading_view_layout;
            }

            // These loading, mask and icon hooks have empty bodies, so CRN requests to show or
            // hide them have no visible effect.
            @Override
            public void clearMaskAndDialogs(Activity activity) {

            }

            @Override
            public void showIconicLoadingV2(Activity mActivity, CRNLoadingPlugin.ProgressParams progressParams, CRNLoadingPlugin.OnMaskBackCallback callback) {

            }

            @Override
            public void hideIconicLoadingV2(Activity mActivity, String tip, ReadableMap alertParam, Callback callback) {

            }

            @Override
            public void hideMaskView(Activity activity, String name, ReadableMap options, Callback callback) {

            }

            @Override
            public void showIconView(Activity activity, String name, ReadableMap options, Callback callback) {

            }

            @Override
            public void hideIconView(Activity activity, String name, ReadableMap options, Callback callback) {

            }

            @Override
            public void showMaskView(Activity activity, CRNLoadingPlugin.ProgressParams progressParams, CRNLoadingPlugin.OnMaskBackCallback callback) {

            }

            @Override
            public void onShowError(Context mContext) {

            }

            @Override
            public String getToastPermissionMsg() {
                // User-facing texts shown when the overlay permission is off, and on the loading
                // and retry screens.
                return "您已关闭了System_Alert_window访问权限，为了保证功能的正常使用，请前往系统设置页面开启";
            }

            @Override
            public String getLoadingFailedText() {
                return "加载失败";
            }


            @Override
            public String getRetryText() {
                return "重试";
            }

            @Override
            public String getLoadingText() {
                return "正在加载中";
            }
        }, new CRNConfig.CRNRouterConfig() {
            @Override
            public IPageManager getPageManager() {
                // A new page manager with empty callbacks is returned on each call, so page
                // results and callbacks are not delivered anywhere.
                return new IPageManager() {
                    @Override
                    public void popPageWithCallback(Activity context, String callId, JSONObject retData) {

                    }

                    @Override
                    public void addCRNPageCallback(String callId, final String callback) {

                    }

                    @Override
                    public void removePageCallback(String callId) {

                    }

                };
            }

            @Override
            public void logCRNPage(String pageName) {

            }

            @Override
            public void gotoHome(Activity activity) {

            }

            @Override
            public boolean openUrl(Context context, String pageName, String params) {
                // Returning false reports that no URL was opened.
                return false;
            }

            @Override
            public void handleCRNProfile(Activity activity) {

            }
        });

        CRNBusObject.initPlugins();
        // The result of hasCRNPage is discarded, so the call is made only for its side effects,
        // and it runs after the configs are registered.
        CRNInstanceManager.hasCRNPage(null);

        ResourceDrawableIdHelper.setCRNLocalSourceHandler(null);


    }

    private static void initABTest(Context app) {
        // The filter returns null for every test name, so it never supplies a result of its own.
        CtripABTestingManager.getInstance().init(new ABTestFilter() {
            @Override
            public CtripABTestingManager.CtripABTestResultModel extABTestfilter(String testName, Map<String, Object> extABMap) {

                return null;
            }
        });
    }

    public static HashMap<String, Object> buildUbtGlobalVars(Context context){
        HashMap<String, Object> globalVars = new HashMap<String, Object>();
        // logTime
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String logTime = dateFormat.format(new Date(
                DateUtil.getCurrentCalendar().getTimeInMillis()));
        globalVars.put("logtime", logTime);
        // souceId
        if (context != null) {
            // Only sourceID depends on the context argument; the screen size below is read through
            // FoundationContextHolder instead.
            globalVars.put("sourceID", AppInfoConfig.getSourceId());
        }
        // systemCode
        globalVars.put("systemCode", AppInfoConfig.getSystemCode());
        // UID
        globalVars.put("UID", AppInfoConfig.getUserId());
        // app 自定义版本号
        globalVars.put("appVersion", AppInfoConfig.getAppInnerVersionCode());
        // OS
        globalVars.put("os", "Android");
        // osVersion
        globalVars.put("osVersion", android.os.Build.VERSION.RELEASE);
        // deviceType
        globalVars.put("deviceType", Build.MODEL);
        // deviceName
        globalVars.put("deviceName", Build.DEVICE);
        // IMSI
        globalVars.put("imsi", DeviceUtil.getTelePhoneIMSI());
        // androidID
        globalVars.put("androidID", DeviceUtil.getAndroidID());
        // serialNum
        globalVars.put("serialNum", DeviceUtil.getSerialNum());
        // 模拟器信息
        if(DeviceUtil.isEmulator()){
            // Added only when true, so a missing key means the device was not detected as an
            // emulator.
            globalVars.put("isEmulator", true);
        }
        // 设备分辨率信息
        int[] screenSize = DeviceUtil.getScreenSize(FoundationContextHolder.getApplication().getResources().getDisplayMetrics());
        // Width and height are added only when exactly two values come back: index 0 is the width
        // and index 1 the height.
        if (screenSize != null && screenSize.length == 2) {
            globalVars.put("screenWidth", screenSize[0]);
            globalVars.put("screenHeight", screenSize[1]);
        }

        // 网络类型
        globalVars.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        // 运营商
        globalVars.put("carrier", NetworkStateUtil.getCarrierName());

        // Location fields are always sent as the fixed text "Unknown".
        globalVars.put("country", "Unknown");
        globalVars.put("province", "Unknown");
        globalVars.put("city", "Unknown");

        return globalVars;
    }

}
