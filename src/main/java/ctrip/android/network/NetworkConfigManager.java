/*
 * Wires the app's HTTP and SOTP networking at startup by filling unset options with defaults and
 * pushing them into HttpConfig, CommConfig and ServerIPConfigManager. Callers build an
 * HttpConfigOptions and a SOTPConfigOption, then call init once on the singleton. HTTP is
 * configured first; SOTP then sets its switch provider, policies, server IP provider, client id,
 * test config and response hook, calls CommConfig.init, and finally starts a server IP fetch. Both
 * the HTTP and SOTP result hooks report each outcome to NetworkPerformanceMonitor before
 * forwarding it to any caller-supplied observer. DefaultSOTPSwitchProvider keeps its switches in
 * static fields loaded from SharedPreferences and refreshed by remote mobile config.
 */
package ctrip.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.HttpConfig;
import ctrip.android.network.monitors.NetworkPerformanceMonitor;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.android.network.tcphttp.CTHTTPSOTPSender;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.iplist.IpStrategy;
import ctrip.business.iplist.RouteConfig;
import ctrip.business.iplist.ServerIPCallback;
import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CommRequestExecutor;
import ctrip.business.comm.CommTask;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConfigManager {

    private NetworkConfigManager() {
    }

    /**
     * Holder idiom: the instance is built when this class is first loaded, which happens on the
     * first getInstance call, with the JVM's class-initialisation locking.
     */
    private static class InstanceHolder {
        public static final NetworkConfigManager instance = new NetworkConfigManager();
    }

    public static NetworkConfigManager getInstance() {
        return NetworkConfigManager.InstanceHolder.instance;
    }


    /**
     * HTTP is set up before SOTP. Both option objects are changed in place: null members get
     * defaults, and the HTTP observer is replaced by a wrapper.
     */
    public void init(SOTPConfigOption sotpOption, HttpConfig.HttpConfigOptions httpOption) {
        initHTTP(httpOption);
        initSOTP(sotpOption);
    }

    private void initHTTP(HttpConfig.HttpConfigOptions options) {
        // Defaults are applied only to members left null, so values the caller set explicitly are
        // kept.
        if (options.getSotpSender()==null) {
            options.setSotpSender(new CTHTTPSOTPSender());
        }
        if (options.getDebugMode()==null) {
            options.setDebugMode(Env.isTestEnv() || CtripAppHttpSotpManager.isHttpsIgnoreOpen());
        }
        // The caller's observer is captured before it is replaced, so the wrapper can still
        // forward to it; with no outer observer, only the monitor is told.
        final CtripHTTPClientV2.HttpResponseObserver outerObserver = options.getHttpResponseObserver();
        options.setHttpResponseObserver(new CtripHTTPClientV2.HttpResponseObserver() {
            @Override
            public void onFailed(String s, Exception e) {
                NetworkPerformanceMonitor.getInstance().reportHTTP(false);
                if (outerObserver!=null) {
                    outerObserver.onFailed(s, e);
                }
            }

            @Override
            public void onSuccess(String s) {
                NetworkPerformanceMonitor.getInstance().reportHTTP(true);
                if (outerObserver!=null) {
                    outerObserver.onSuccess(s);
                }
            }
        });

        // HttpConfig.init receives the options only after the defaults and the wrapped observer
        // are in place.
        HttpConfig.init(options);
    }

    private void initSOTP(SOTPConfigOption option) {
        // The switch provider is stored in CommConfig before any other SOTP setting, and the other
        // setters follow. CommConfig.init runs only after every setter. The server IP fetch is
        // started last.
        loadConfig(option);

        CommConfig.getInstance().setServerCodeActionPolicy(option.actionPolcy);
        CommConfig.getInstance().setSotpParamsProvider(option.paramsProvider);
        configServerIP(option);
        configClientId(option);
        configDevTools(option);
        configResponseCallback(option);

        CommConfig.getInstance().init();
        ServerIPConfigManager.getInstance().fetchSeverIPConfigFromServer();
    }


    /**
     * Writes the default provider back into the option, so after init the option holds the
     * provider that is actually in use.
     */
    private void loadConfig(SOTPConfigOption option) {

        if (option.sotpSwitchProvider==null) {
            option.sotpSwitchProvider = new DefaultSOTPSwitchProvider();
        }

        CommConfig.getInstance().setSOTPSwitchProvider(option.sotpSwitchProvider);
    }

    private void configClientId(SOTPConfigOption option) {
        CommConfig.getInstance().setClientIDProvider(option.clientIDProvider);
    }

    private void configDevTools(SOTPConfigOption option) {
        // A null test config is replaced with CommConfig's default rather than being passed
        // through.
        if (option.testConfig==null) {
            CommConfig.getInstance().setSotpTestConfig(new CommConfig.DefaultSotpTestConfig());
        }
        else {
            CommConfig.getInstance().setSotpTestConfig(option.testConfig);
        }
    }

    private void configResponseCallback(SOTPConfigOption option) {
        // Same pattern as the HTTP observer: the monitor records success or failure for each SOTP
        // response, then the caller's callback, if any, gets the same task and flag.
        final CommRequestExecutor.ResponseCallback outerObserver = option.getSotpResponseCallback();
        CommRequestExecutor.setCallback(new CommRequestExecutor.ResponseCallback() {
            @Override
            public void onResponse(CommTask commTask, boolean success) {
                NetworkPerformanceMonitor.getInstance().reportSOTP(success);
                if ( outerObserver!=null ) {
                    outerObserver.onResponse(commTask, success);
                }
            }
        });
    }

    private void configServerIP(SOTPConfigOption option) {
        // With no provider given, an anonymous subclass is used, so every default behaviour comes
        // from ServerIPProviderImpl.
        ServerIPProviderImpl serverIPProvider = option.serverIPProvider;
        if (option.serverIPProvider==null) {
            serverIPProvider = new ServerIPProviderImpl() {};
        }

        // One provider instance serves both ServerIPConfigManager, which asks it for location
        // data, and CommConfig.
        final ServerIPProviderImpl serverIPProviderTmp = serverIPProvider;
        ServerIPConfigManager.setServerIpDataProvider(new ServerIPConfigManager.ServerIpDataProvider() {
            @Override
            public ServerIPConfigManager.ServerIpLocationDataModel getServerIpLocationData() {
                return serverIPProviderTmp.getServerIpLocationData();
            }
        });
        CommConfig.getInstance().setServerIPProvider(serverIPProvider);
        CommConfig.getInstance().setDefaultServerIP(option.defaultIP);
        CommConfig.getInstance().setDefaltServerList(option.defaultIPList);

    }

    /**
     * Plain holder of SOTP settings. The fields are package-private, so this manager reads them
     * directly. Any left null are either defaulted during init (switch provider, test config,
     * server IP provider) or passed on as null.
     */
    public static class SOTPConfigOption {
        CommConfig.ServerCodeActionPolicy actionPolcy;
        CommConfig.SotpParamsProvider paramsProvider;
        CommConfig.SotpTestConfig testConfig;
        CommConfig.ClientIdProvider clientIDProvider;
        ServerIPProviderImpl serverIPProvider;
        CommRequestExecutor.ResponseCallback sotpResponseCallback;
        String defaultIP;
        List<String> defaultIPList;
        CommConfig.SwitchProvider sotpSwitchProvider;
        public void setServerCodeActionPolcy(CommConfig.ServerCodeActionPolicy policy) {
            this.actionPolcy = policy;
        }
        public void setStatisticsParamsProvider(CommConfig.SotpParamsProvider statisticsParamsProvider) {
            this.paramsProvider = statisticsParamsProvider;
        }

        public void setDevTestConfig(CommConfig.SotpTestConfig testConfig) {
            this.testConfig = testConfig;
        }


        public void setClientIDProvider(CommConfig.ClientIdProvider clientIDProvider) {
            this.clientIDProvider = clientIDProvider;
        }

        public void setServerIPProvider(ServerIPProviderImpl serverIPProvider) {
            this.serverIPProvider = serverIPProvider;
        }

        public void setSotpResponseCallback(CommRequestExecutor.ResponseCallback sotpResponseCallback) {
            this.sotpResponseCallback = sotpResponseCallback;

        }

        public void setDefaultIP(String defaultIP) {
            this.defaultIP = defaultIP;
        }

        public void setDefaultIPList(List<String> list) {
            this.defaultIPList = list;
        }

        public void setSotpSwitchProvider(CommConfig.SwitchProvider sotpSwitchProvider) {
            this.sotpSwitchProvider = sotpSwitchProvider;
        }

        CommRequestExecutor.ResponseCallback getSotpResponseCallback() {
            return this.sotpResponseCallback;
        }
    }

    /**
     * The static fields are shared by every instance, and each construction overwrites them from
     * SharedPreferences. The getters return those cached values.
     */
    public static class DefaultSOTPSwitchProvider implements CommConfig.SwitchProvider {
        private static boolean useIPtrategyV2 ;
        private static String ipV6FromConfig;
        /**
         * The initial values match the SharedPreferences defaults: 1 async connection and interval
         * -1.
         */
        private static int maxAsyncCount = 1;
        private static boolean useSOTPClient ;
        private static boolean heatbeatEnable ;
        private static long heartbeatInterval = -1;

        private static boolean networkReporterOn ;
        private static boolean akamaiEnable ;
        private static String akamaiHost ;
        private static int akamaiPort ;

        private SharedPreferences sotpConfigSP;

        /**
         * Needs FoundationContextHolder to already hold a Context, because the preferences file is
         * opened here.
         */
        public DefaultSOTPSwitchProvider() {
            sotpConfigSP = FoundationContextHolder.getContext().getSharedPreferences("SOTPStorageManager", Context.MODE_PRIVATE);
            useIPtrategyV2 = sotpConfigSP.getBoolean("useIPtrategyV2", false);
            maxAsyncCount = sotpConfigSP.getInt("maxAsyncConnectionCount", 1);
            useSOTPClient = sotpConfigSP.getBoolean("useSOTPClient", false);
            heatbeatEnable = sotpConfigSP.getBoolean("heartbeatEnable", false);
            heartbeatInterval = sotpConfigSP.getLong("heartbeatInterval", -1);
            ipV6FromConfig = sotpConfigSP.getString("TentativeIPv6", "");
            networkReporterOn = sotpConfigSP.getBoolean("networkReporterOn", false);
            akamaiEnable = sotpConfigSP.getBoolean("akamaiEnable", false);
            akamaiHost = sotpConfigSP.getString("akamaiHost", "");
            akamaiPort = sotpConfigSP.getInt("akamaiPort", 443);

            // The remote "CommunicationConfig" category is mirrored into SharedPreferences with
            // synchronous commits. Apart from the Akamai host and port, the values written here
            // reach the static fields only when a provider is next constructed, so they normally
            // apply on a later run.
            CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CommunicationConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
                @Override
                public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel) {
                    if (ctripMobileConfigModel != null && ctripMobileConfigModel.configJSON() != null) {
                        JSONObject json = ctripMobileConfigModel.configJSON();
                        // Unlike the keys below, an absent EnableConfigV2 leaves the stored
                        // useIPtrategyV2 value untouched instead of removing it.
                        if (json.has("EnableConfigV2")) {
                            sotpConfigSP.edit().putBoolean("useIPtrategyV2", json.optBoolean("EnableConfigV2", false)).commit();
                        }
                        if (json.has("TentativeIPv6")) {
                            sotpConfigSP.edit().putString("TentativeIPv6", json.optString("TentativeIPv6", "")).commit();
                        } else {
                            sotpConfigSP.edit().remove("TentativeIPv6").commit();
                        }
                        if (json.has("maxConnectionCount")) {
                            // The remote key is maxConnectionCount, but it is stored as
                            // maxAsyncConnectionCount. Removing the key makes the next
                            // construction fall back to 1.
                            sotpConfigSP.edit().putInt("maxAsyncConnectionCount", json.optInt("maxConnectionCount", 1)).commit();
                        } else {
                            sotpConfigSP.edit().remove("maxAsyncConnectionCount").commit();
                        }
                        if (json.has("useSOTPClient")) {
                            sotpConfigSP.edit().putBoolean("useSOTPClient", json.optBoolean("useSOTPClient", false)).commit();
                        }
                        else {
                            sotpConfigSP.edit().remove("useSOTPClient").commit();
                        }
                        if (json.has("HeartbeatEnable")) {
                            sotpConfigSP.edit().putBoolean("heartbeatEnable", json.optBoolean("HeartbeatEnable", false)).commit();
                        } else {
                            sotpConfigSP.edit().remove("heartbeatEnable").commit();
                        }
                        if (json.has("HeartbeatInterval")) {
                            sotpConfigSP.edit().putLong("heartbeatInterval", json.optLong("HeartbeatInterval", -1)).commit();
                        } else {
                            sotpConfigSP.edit().remove("heartbeatInterval").commit();
                        }

                        if (json.has("NetworkReporterOn")) {
                            sotpConfigSP.edit().putBoolean("networkReporterOn", json.optBoolean("NetworkReporterOn", false)).commit();
                        } else {
                            sotpConfigSP.edit().remove("networkReporterOn").commit();
                        }


                        if (json.has("AkamaiEnable")) {
                            sotpConfigSP.edit().putBoolean("akamaiEnable", json.optBoolean("AkamaiEnable", false)).commit();
                        }
                        else {
                            sotpConfigSP.edit().remove("akamaiEnable").commit();
                        }

                        if (json.has("AkamaiAddress")) {
                            String addr = json.optString("AkamaiAddress", "").trim();
                            if (!TextUtils.isEmpty(addr)) {
                                try {
                                    // address is "host:port"
                                    int loc = addr.lastIndexOf(":");
                                    // For "host:8443", the split at the last colon gives host
                                    // "host" and port 8443. With no colon, loc is -1 and substring
                                    // throws; with a non-numeric port, parseInt throws. Either way
                                    // the catch leaves fields and preferences unchanged.
                                    String tmpHost = addr.substring(0, loc);
                                    int tmpPort = Integer.parseInt(addr.substring(loc + 1, addr.length()));
                                    // The in-memory fields change only after both parts parse, so
                                    // host and port are updated together or not at all.
                                    akamaiHost = tmpHost;
                                    akamaiPort = tmpPort;
                                    sotpConfigSP.edit().putString("akamaiHost", akamaiHost).commit();
                                    sotpConfigSP.edit().putInt("akamaiPort", akamaiPort).commit();
                                } catch (Exception e) {

                                }
                            }

                        }
                        else {
                            sotpConfigSP.edit().remove("akamaiHost").commit();
                            sotpConfigSP.edit().remove("akamaiPort").commit();
                        }
                    }
                }
            });

        }

        @Override
        public boolean isTcpHeadV6Enable() {

            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("TcpHeadVersionConfig");
            if (configModel != null) {
                try {
                    JSONObject jSONObject = new JSONObject(configModel.configContent);
                    return StringUtil.equalsIgnoreCase("1", jSONObject.optString("OpenNewHeadSwitch", "0"));
                } catch (JSONException e) {
                    return true;
                }
            }
            return true;
        }

        @Override
        public String ipV6FromConfig() {
            // Empty unless TentativeIPv6 was stored by an earlier remote config.
            return ipV6FromConfig;
        }

        @Override
        public int getAsyncConnectionCount() {
            return maxAsyncCount;
        }

        @Override
        public boolean useIPtrategyV2() {
            return useIPtrategyV2;
        }

        public boolean isUseSOTPClient() {
            return useSOTPClient;
        }

        @Override
        public boolean isNetworkReporterOn() {
            return networkReporterOn;
        }

        @Override
        public boolean isHeatBeatOpen() {
            return heatbeatEnable;
        }

        @Override
        public long heatBeatInteval() {
            // -1 unless a HeartbeatInterval was stored.
            return heartbeatInterval;
        }

        @Override
        public RouteConfig.AkamaiConfig akamaiConfig() {
            RouteConfig.AkamaiConfig akamaiConfig = new RouteConfig.AkamaiConfig();
            akamaiConfig.host = akamaiHost;
            akamaiConfig.enabled = akamaiEnable;
            return akamaiConfig;
        }
    }


    /**
     * Base provider that subclasses can override piecemeal. The defaults are: no encryption for
     * any service, a non-oversea location, and fallback IP lists from system properties.
     */
    public abstract static class ServerIPProviderImpl implements IpStrategy.IpProvider {

        @Override
        public boolean needEnc(String service) {
            return false;
        }

        public ServerIPConfigManager.ServerIpLocationDataModel getServerIpLocationData() {
            // Every other field of the model keeps whatever the model's own constructor gives it.
            ServerIPConfigManager.ServerIpLocationDataModel model = new ServerIPConfigManager.ServerIpLocationDataModel();
            model.isOversea = false;
            return model;
        }

        @Override
        public void addServerIPSuccessCallback(final ServerIPCallback callback) {
            ServerIPConfigManager.getInstance().addServerIPConfigCallback(new ServerIPConfigManager.ServerIPConfigCallBack() {
                @Override
                public void onSeveripConfigSuccess(int isLocalData, Map<String, List<ServerIPConfigManager.SeverIPDetailModel>> maps) {
                    // Nothing is reported when the map or the callback is null. When the map has
                    // no "common" entry, the callback still fires, with two empty lists.
                    if (maps != null && callback!=null) {
                        List<ServerIPConfigManager.SeverIPDetailModel> ipList =
                                maps.get("common");
                        final List<String> globalIpList = new ArrayList<>();
                        final List<String> nonGlobalIpList = new ArrayList<>();
                        if (ipList != null) {
                            for (ServerIPConfigManager.SeverIPDetailModel ip : ipList) {
                                // Entries with an empty ip or ipType are dropped. ipType "global"
                                // (any case) goes to the global list and every other type goes to
                                // the non-global list. For example, types GLOBAL, intl and "" give
                                // one global entry, one non-global entry, and one dropped entry.
                                if (ip != null && !TextUtils.isEmpty(ip.ip) && !TextUtils.isEmpty(ip.ipType)) {
                                    if (ip.ipType.equalsIgnoreCase("global")) {
                                        globalIpList.add(ip.ip);
                                    } else {
                                        nonGlobalIpList.add(ip.ip);
                                    }
                                }
                            }
                        }
                        // isLocalData is passed through as received, whether the data came from
                        // the cache or from the server.
                        callback.onServerIPList(isLocalData, globalIpList, nonGlobalIpList);
                    }
                }
            });
        }

        @Override
        public List<String> getDefaultGlobalIPList() {
            // The system property overrides the built-in comma list. The split does no trimming,
            // so "a, b" yields "a" and " b". Arrays.asList returns a fixed-size list, so callers
            // cannot add or remove entries.
            return Arrays.asList(System.getProperty("sotp.global.ips", "203.0.113.1,203.0.113.2,203.0.113.3,203.0.113.4,203.0.113.5,203.0.113.6").split(","));
        }

        @Override
        public List<String> getDefaultOverseaIPList() {
            // Same override-and-split rule as the global list, using the sotp.oversea.ips
            // property.
            return Arrays.asList(System.getProperty("sotp.oversea.ips", "203.0.113.7,203.0.113.8,203.0.113.9").split(","));
        }

    }
}
