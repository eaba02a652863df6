/*
 * Holds the shared configuration for the SOTP communication layer. It keeps pluggable providers
 * for switches, server-code handling, client ids, request params and test endpoints, along with
 * default server addresses, port lists and per-service-code rules for charset and encryption.
 * Callers register providers through the setters and must set the IP provider and the switch
 * provider before init, which seeds the server list from SharedPreferences or the defaults. When
 * the switch selects the V1 path, init registers a callback on the IP provider. That callback's
 * results replace the shared CopyOnWriteArrayList, persist the main list and refresh server
 * scores. Otherwise IpStrategy is initialised, and updateServerIPs returns early.
 */
package ctrip.business.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.iplist.IpStrategy;
import ctrip.business.iplist.ServerIPCallback;
import ctrip.business.iplist.RouteConfig.AkamaiConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.NetworkStateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommConfig {
    /**
     * Created lazily by getInstance. The constructor is public and could make other instances, but
     * static helpers such as isNeedCtripEnc always read this one.
     */
    private static CommConfig instance;
    // 默认主ip
    private String defaultServerIP;
    // 默认ip列表
    private List<String> defaultServerList;
    /**
     * Used without a null check by init, refreshIPListV1 and updateServerIPs, so it must be set
     * before any of them runs.
     */
    private SwitchProvider switchProvider;
    private ServerCodeActionPolicy serverCodeActionPolicy;
    private IpStrategy.IpProvider serverIPProvider;
    private ClientIdProvider clientIdProvider;
    private SotpParamsProvider sotpParamsProvider;
    /**
     * If nothing is set, the first getSotpTestConfig call fills this with a DefaultSotpTestConfig.
     */
    private SotpTestConfig sotpTestConfig;

    /**
     * A mutable list seeded with three ports. Being final fixes only the reference, so callers can
     * still add or remove entries.
     */
    public final List<Integer> shortPorts = new ArrayList<>(Arrays.<Integer>asList(995, 8080, 28749));
    /**
     * Filled by the constructor from the sotp.async.ports system property, or 443, 80 and 8080
     * when the property is absent.
     */
    public final List<Integer> asyncSocketPorts = new ArrayList<>();

    /**
     * Returned by DefaultSotpTestConfig.getSpecialProductIP for every tag.
     */
    public static final String MAIN_IP_SPECIAL_PRODUCT = "203.0.113.10";

    /**
     * Exact-match codes checked by isNeedUtf8Encode after its prefix rules fail.
     */
    public static ArrayList<String> utf8EncodeBusinessCodeArr = new ArrayList<String>(
            Arrays.asList("17000701", "15100201", "17000101",
                    "15102001", "15100001", "15101301", "15101801",
                    "15002701", "90300101", "15101401", "17300301",
                    "15101301", "15100102", "15100202", "30300101",
                    "30300201", "30300302", "30300401", "30300402",
                    "30300403", "22004701", "30301501", "30300601", "17100101",
                    "17101201", "15101201", "17101001", "15101001",
                    "17100201", "15002101", "15002103", "17100202",
                    "15003201", "17003201", "15002201", "17002201",
                    "17300301", "15000301", "17000301", "95007401", "90000801", "90000601"));

    /**
     * Exact-match codes for isNeedCtripEnc. A code that is not listed here can still need
     * encryption if the IP provider's needEnc returns true for it.
     */
    public static ArrayList<String> ctripEncArr = new ArrayList<String>(
            Arrays.asList("11000102", "11000801", "10400103", "10400202",
                    "15100102", "15100202", "15002902", "17000101",
                    "24000101", "24000301", "24000501", "31000301",
                    "90101102", "31000701", "31000702", "95007701",
                    "17100101", "17102601", "15102601", "17101201",
                    "15101201", "17101001", "15101001", "17100201",
                    "15002101", "95007801", "95007901", "95009201",
                    "95008101", "95008201", "95008301", "95008401",
                    "95008501", "95008601", "95008901", "95009101",
                    "95009501", "95009601", "17000301", "15000301",
                    "15020104", "17020104", "15030101", "17030101",
                    "15101401", "17300301", "15101701", "15002103",
                    "17100202", "15003201", "17003201", "15002201",
                    "17002201", "17300301"));

    /**
     * The second exact-match list that isNeedUtf8Encode consults, after utf8EncodeBusinessCodeArr.
     */
    public static ArrayList<String> utf8_flightServices = new ArrayList<String>(
            Arrays.asList("10001501", "10001601", "10001701", "10001801",
                    "10001901", "10200101", "10200301", "10200602",
                    "10200701", "10400101", "10400202", "10400702",
                    "10400801", "10400902", "10401002", "11000102",
                    "11000302", "11000502", "11000102", "11000601",
                    "11000802", "11000901", "11000902", "11001101",
                    "12200101", "13001201", "13001301", "13001401",
                    "13001502", "13001701", "10002102", "10400103", "13006701", "13009301"));

    /**
     * Returned by DefaultSotpTestConfig for both the async port and the secure port.
     */
    static int httpsPort = 443;
    static int pop3sPort = 995;

    public enum EnvTypeEnum {
        ENV_TYPE_TEST,// 测试
        ENV_TYPE_SPESCIAL,// 灰度
        ENV_TYPE_PRODUCT// 正式
    }

    // 底层IP服务列表
    private CopyOnWriteArrayList<String> totalServerIPs = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized CommConfig getInstance() {
        if (instance == null) {
            instance = new CommConfig();
        }
        return instance;
    }

    /**
     * Defaults come from JVM system properties so they can be overridden at startup. The server
     * list is a fixed-size Arrays.asList view split on commas, so "a,b" gives [a, b].
     */
    public CommConfig() {
        defaultServerIP = System.getProperty("sotp.server.ip", "203.0.113.11");
        defaultServerList = Arrays.asList(System.getProperty("sotp.server.ips",
                "203.0.113.12,203.0.113.11,203.0.113.13,203.0.113.14,203.0.113.15,203.0.113.16").split(","));
        // Each comma-separated entry must be a plain integer with no spaces. Otherwise
        // Integer.valueOf throws NumberFormatException and construction fails.
        for (String port : System.getProperty("sotp.async.ports", "443,80,8080").split(",")) {
            asyncSocketPorts.add(Integer.valueOf(port));
        }
    }

    public void setSOTPSwitchProvider(SwitchProvider switchProvider) {
        this.switchProvider = switchProvider;
    }

    public void setServerCodeActionPolicy(ServerCodeActionPolicy serverCodeActionPolicy) {
        this.serverCodeActionPolicy = serverCodeActionPolicy;
    }

    public ServerCodeActionPolicy getServerCodeActionPolicy() {
        return serverCodeActionPolicy;
    }

    public void setSotpParamsProvider(SotpParamsProvider sotpParamsProvider) {
        this.sotpParamsProvider = sotpParamsProvider;
    }

    public SotpTestConfig getSotpTestConfig() {
        if (sotpTestConfig == null) {
            sotpTestConfig = new DefaultSotpTestConfig();
        }
        return sotpTestConfig;
    }

    public SotpParamsProvider getSotpParamsProvider() {
        return sotpParamsProvider;
    }

    public SwitchProvider getSOTPSwitchProvider() {
        return switchProvider;
    }

    /**
     * A null or empty argument is ignored and the previous address is kept.
     */
    public void setDefaultServerIP(String defaultServerIP) {
        if (!TextUtils.isEmpty(defaultServerIP)) {
            this.defaultServerIP = defaultServerIP;
        }
    }

    /**
     * Null is ignored and the list is stored by reference. It is read only by initTotalServerIPs
     * during init, and only when no saved addresses exist.
     */
    public void setDefaltServerList(List<String> defaultServerList) {
        if (defaultServerList != null) {
            this.defaultServerList = defaultServerList;
        }
    }

    public String getDefaultServerIP() {
        return defaultServerIP;
    }

    public void setSotpTestConfig(SotpTestConfig sotpTestConfig) {
        this.sotpTestConfig = sotpTestConfig;
    }

    public void setClientIDProvider(ClientIdProvider clientIdProvider) {
        this.clientIdProvider = clientIdProvider;
    }

    public ClientIdProvider getClientIDProvider() {
        return this.clientIdProvider;
    }

    /**
     * Returns null until init has run. After that it is a CopyOnWriteArrayList, so readers can
     * iterate while updateServerIPs replaces its contents.
     */
    public List<String> getTotalServerIPList() {
        return totalServerIPs;
    }

    public void setServerIPProvider(IpStrategy.IpProvider serverIPProvider) {
        this.serverIPProvider = serverIPProvider;
    }

    /**
     * The order matters. A missing IP provider throws RuntimeException, and the total list is
     * seeded before either strategy can deliver new addresses. The switch provider is dereferenced
     * here without a check.
     */
    public void init() {
        if (serverIPProvider == null) {
            throw new RuntimeException("serverIPProvider must be init");
        }
        initTotalServerIPs();
        if (switchProvider.useIPtrategyV2()) {
            IpStrategy.getInstance().init(FoundationContextHolder.getContext(), serverIPProvider);
        } else {
            refreshIPListV1();
        }
    }

    public IpStrategy.IpProvider getServerIPProvider() {
        return serverIPProvider;
    }

    /**
     * Does nothing under V2. Each call under V1 registers one more callback on the provider.
     */
    public void refreshIPListV1() {
        if (!switchProvider.useIPtrategyV2()) {
            serverIPProvider.addServerIPSuccessCallback(new ServerIPCallback() {
                @Override
                public void onServerIPList(int type, List<String> normal, List<String> offline) {
                    CommConfig.this.updateServerIPs(normal, offline);
                }
            });
            // Refreshes scores for the addresses already held, without waiting for a callback
            // result.
            ServerScoreManager.getInstance().refreshScores();
        }
    }

    /**
     * Starts at 5000 ms. 4G and Wi-Fi get 3000 ms, and any other type gets 5000 ms. If reading the
     * type throws, or the type is null (a string switch on null throws NullPointerException), the
     * 5000 ms default is returned.
     */
    public static int getConnectTimeOut() {
        int connectionTimeOut = 5000;// 5秒
        try {
            String type = NetworkStateUtil.getNetworkTypeInfo();
            final String NetType_4G = "4G";
            final String NetType_WIFI = "WIFI";
            switch (type) {
                case NetType_4G:
                    connectionTimeOut = 3000;// 4G连接时间为3秒
                    break;
                case NetType_WIFI:
                    connectionTimeOut = 3000;// WI-FI连接时间为3秒
                    break;
                default:
                    connectionTimeOut = 5000;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return connectionTimeOut;
    }

    /**
     * A fixed read timeout of 15 seconds, in milliseconds.
     */
    public static int getReadTimeoutInterval() {
        return 15 * 1000;
    }

    /**
     * The charset is chosen from the real service code. For example, a code starting with "22"
     * yields UTF-8, while an unlisted code such as "10000000" falls through to GBK.
     */
    public static String getCharsetByRequestEntity(BusinessRequestEntity requestEntity) {
        String charsetStr;
        String code = requestEntity.getRequestBean().getRealServiceCode();
        if (isNeedUtf8Encode(code)) {
            charsetStr = "UTF-8";
        } else {
            charsetStr = "GBK";
        }
        return charsetStr;
    }

    /**
     * Prefix rules are checked before the two exact lists. For example, "30301234" matches the
     * "3030" prefix, but "30401234" returns true only if a list contains it. A null code throws
     * NullPointerException.
     */
    public static boolean isNeedUtf8Encode(String serviceCode) {

        if (serviceCode.startsWith("21") || serviceCode.startsWith("22")
                || serviceCode.startsWith("3030") || serviceCode.equals("95000000")) {
            return true;
        }
        if (utf8EncodeBusinessCodeArr.contains(serviceCode)) {
            return true;
        }
        if (utf8_flightServices.contains(serviceCode)) {
            return true;
        }
        return false;
    }

    public static boolean isNeedCtripEnc(String serviceCode) {
        // Short-circuits on the static list. For an unlisted code, the IP provider must already be
        // set or this throws NullPointerException.
        return ctripEncArr.contains(serviceCode) || getInstance().getServerIPProvider().needEnc(serviceCode);
    }

    /**
     * Idle keep-alive time in milliseconds, which is 45 seconds.
     */
    public static int getUnusedKeepAliveTime() {
        return 45000;
    }


    /**
     * Prefers the addresses persisted by saveServerIPs and falls back to defaultServerList when
     * the saved set is absent or empty. A new list object is built on every call, so anyone
     * holding the old reference keeps seeing the old contents.
     */
    private void initTotalServerIPs() {
        ArrayList<String> savedServerIPs = loadSavedServerIPs();
        if (savedServerIPs == null || savedServerIPs.size() == 0) {
            savedServerIPs = new ArrayList();
            savedServerIPs.addAll(defaultServerList);
        }
        totalServerIPs = new CopyOnWriteArrayList<String>();
        totalServerIPs.addAll(savedServerIPs);
    }

    /**
     * Returns null rather than an empty list when nothing is stored. The order follows the stored
     * set, not the order in which the addresses were saved.
     */
    private ArrayList<String> loadSavedServerIPs() {
        SharedPreferences sp = FoundationContextHolder.getContext().
                getSharedPreferences("comm_businessServerIPKey", Context.MODE_PRIVATE);
        Set<String> savedServerIPs = sp.getStringSet("comm_businessServerIPValue", null);

        if (savedServerIPs != null && savedServerIPs.size() > 0) {
            ArrayList<String> arrayList = new ArrayList<String>(savedServerIPs);
            return arrayList;
        }
        return null;
    }

    private void updateServerIPs(List<String> mainArray, List<String> backUpArray) {
        // Ignored under V2, so results from a registered V1 callback apply only while V1 is
        // selected.
        if (CommConfig.getInstance().getSOTPSwitchProvider().useIPtrategyV2()) {
            return;
        }
        // The instance lock orders the writers only. Unsynchronized readers of the
        // CopyOnWriteArrayList may observe it between clear and addAll.
        synchronized (this) {
            totalServerIPs.clear();
            if(mainArray != null)
                totalServerIPs.addAll(mainArray);
            if (backUpArray != null)
                totalServerIPs.addAll(backUpArray);
        }
        // Only the main list is persisted, so after a restart the backup addresses are absent
        // until the next callback. A null or empty main list leaves the stored set unchanged.
        saveServerIPs(mainArray);

        ServerScoreManager.getInstance().refreshScores();
    }

    /**
     * Stored as a string set, so duplicate addresses collapse and their order is lost. commit
     * writes synchronously on the calling thread.
     */
    private void saveServerIPs(List<String> savedArray) {
        if (savedArray != null && savedArray.size() > 0) {
            SharedPreferences sp =
                    FoundationContextHolder.getContext().
                            getSharedPreferences("comm_businessServerIPKey", Context.MODE_PRIVATE);
            sp.edit().putStringSet("comm_businessServerIPValue", new HashSet<String>(savedArray)).commit();
        }
    }

    /**
     * Runtime switches for this layer. useIPtrategyV2 selects between IpStrategy and the V1
     * callback path in init, refreshIPListV1 and updateServerIPs, and isTcpHeadV6Enable seeds the
     * tcp-head flag in CookieManager.
     */
    public interface SwitchProvider {
        public boolean useIPtrategyV2();

        public AkamaiConfig akamaiConfig();

        public long heatBeatInteval();

        public int getAsyncConnectionCount();

        public String ipV6FromConfig();

        public boolean isHeatBeatOpen();

        public boolean isTcpHeadV6Enable();

        public boolean isNetworkReporterOn();

    }

    public interface ServerCodeActionPolicy {

        void reportServerCode(String serverCode);

        void handleServerCode(String serverCode);

        void onPolicyReset();

        void handleAntiBot();

        void handleLimit(String message);
    }

    public interface ClientIdProvider {
        boolean hasClientId();

        String getClientId();

        void setClientId(String clientId);
    }

    public interface SotpParamsProvider {
        String getAwakeData();

        String getExtraData();
    }

    /**
     * Per-tag overrides for server address, sub-environment and ports. CookieManager adds
     * getSubEnv as a subEnv extension when it is non-empty.
     */
    public interface SotpTestConfig {
        String getServerIP(String tag);

        String getSubEnv();

        String getSpecialProductIP(String tag);

        int getAsyncPort(String tag);

        int getSecurePort(String tag);
    }

    /**
     * The fallback when no test config is set. The address is chosen by Env.isFAT, the
     * sub-environment is empty so CookieManager adds no subEnv pair, and both port lookups return
     * 443.
     */
    public static class DefaultSotpTestConfig implements SotpTestConfig {

        @Override
        public String getServerIP(String tag) {
            return Env.isFAT() ? "10.2.240.118" : "10.2.29.231";
        }

        @Override
        public String getSubEnv() {
            return "";
        }

        @Override
        public String getSpecialProductIP(String tag) {
            return MAIN_IP_SPECIAL_PRODUCT;
        }

        @Override
        public int getAsyncPort(String tag) {
            return httpsPort;
        }

        @Override
        public int getSecurePort(String tag) {
            return httpsPort;
        }
    }
}
