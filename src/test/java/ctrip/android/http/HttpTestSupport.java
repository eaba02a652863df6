package ctrip.android.http;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.android.network.NetworkConfigManager;
import ctrip.android.network.serverip.ServerIPConfigManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.business.comm.CommConfig;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;
import replacement.SoaServer;
import replacement.SotpServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement SOA and SOTP servers once, on the loopback ports that the build's system
 * properties point the network classes at, the SOTP tunnel handing its HTTP requests to the SOA
 * server, and joins those classes as NetworkInitializer does, through NetworkConfigManager.init,
 * with the foundation set up as AppInitializer does. Each test class runs in a JVM of its own, so
 * a class that needs other addresses sets them before the app starts, in a @BeforeClass.
 */
public class HttpTestSupport {

    public static SoaServer server;
    public static SotpServer sotp;
    public static String sotpClientId = "";
    public static final List<String> observed = new CopyOnWriteArrayList<>();
    private static boolean joined;

    public static SoaServer start() throws Exception {
        return start("127.0.0.1");
    }

    /**
     * Starts the servers, once; a test class whose tables must be loaded before the app's own
     * start asks them calls it from a @BeforeClass. sotpIps: the SOTP server list the build's
     * properties name, served with a backup address.
     */
    public static SoaServer startServers(String sotpIps) throws Exception {
        if (server == null) {
            // the fixed loopback ports that the build's system properties name
            server = new SoaServer(java.net.URI.create(System.getProperty("soa.base.url")).getPort());
            sotp = new SotpServer(Arrays.stream(System.getProperty("sotp.async.ports").split(",")).mapToInt(Integer::parseInt).toArray());
            List<com.alibaba.fastjson.JSONObject> common = new java.util.ArrayList<>();
            for (String ip : (sotpIps + ",127.0.0.5").split(",")) {
                com.alibaba.fastjson.JSONObject address = new com.alibaba.fastjson.JSONObject();
                address.put("ip", ip);
                address.put("ipType", ip.equals("127.0.0.5") ? "backup" : "global");
                common.add(address);
            }
            server.serverIps.put("common", common);
            sotp.http = server;
        }
        return server;
    }

    public static SoaServer start(String sotpIps) throws Exception {
        boolean first = !joined;
        joined = true;
        startServers(sotpIps);
        Application app = RuntimeEnvironment.getApplication();
        FoundationLibConfig.init(app, "5133", "com.weltarex.bus.business", "1.0",
                "100", "32", "bus", "8888", new BaseInfoProvider() {
                    public String getUserId() { return "driver1"; }
                    public String getUserSAuth() { return null; }
                    public String getUserAuth() { return "token"; }
                    public String getLocale() { return null; }
                    public String getDeviceId() { return null; }
                    public String getClientID() { return ClientID.getClientID(); }
                    public String getPushToken() { return null; }
                    public String getFcmPushToken() { return null; }
                });
        app.getSharedPreferences("SOTPStorageManager", Context.MODE_PRIVATE).edit()
                .putBoolean("heartbeatEnable", true).putLong("heartbeatInterval", 1).commit();
        HttpConfig.HttpConfigOptions options = new HttpConfig.HttpConfigOptions().setAutoSetCookie(false).setDebugMode(false);
        options.setHttpResponseObserver(new CtripHTTPClientV2.HttpResponseObserver() {
            public void onFailed(String url, Exception e) { observed.add("failed " + url); }
            public void onSuccess(String url) { observed.add("success " + url); }
        });
        NetworkConfigManager.SOTPConfigOption option = new NetworkConfigManager.SOTPConfigOption();
        option.setClientIDProvider(new CommConfig.ClientIdProvider() {
            public boolean hasClientId() { return !sotpClientId.isEmpty(); }
            public String getClientId() { return sotpClientId; }
            public void setClientId(String clientId) { sotpClientId = clientId; }
        });
        NetworkConfigManager.getInstance().init(option, options);
        if (first) {
            // the SOTP server list that init fetches over HTTP answers on the main looper
            // (asked again until it lands: the app's own start asked before the servers were up)
            await(() -> {
                ServerIPConfigManager.getInstance().fetchSeverIPConfigFromServer();
                return ServerIPConfigManager.getInstance().serverIPArrayWithCategory("common") != null;
            });
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
