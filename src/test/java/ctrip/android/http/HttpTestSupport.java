package ctrip.android.http;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;
import replacement.SoaServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement SOA server once and joins the HTTP classes as NetworkConfigManager.initHTTP
 * does (no SOTP sender, the observer wrapped), with the foundation set up as AppInitializer does.
 */
public class HttpTestSupport {

    public static SoaServer server;
    public static final List<String> observed = new CopyOnWriteArrayList<>();

    public static SoaServer start() throws IOException {
        if (server == null) {
            server = new SoaServer(0);
            System.setProperty("soa.base.url", server.baseUrl());
        }
        FoundationLibConfig.init(RuntimeEnvironment.getApplication(), "5133", "com.weltarex.bus.business", "1.0",
                "100", "32", "bus", "8888", new BaseInfoProvider() {
                    public String getUserId() { return null; }
                    public String getUserSAuth() { return null; }
                    public String getUserAuth() { return null; }
                    public String getLocale() { return null; }
                    public String getDeviceId() { return null; }
                    public String getClientID() { return ClientID.getClientID(); }
                    public String getPushToken() { return null; }
                    public String getFcmPushToken() { return null; }
                });
        HttpConfig.HttpConfigOptions options = new HttpConfig.HttpConfigOptions().setAutoSetCookie(false).setDebugMode(false);
        options.setHttpResponseObserver(new CtripHTTPClientV2.HttpResponseObserver() {
            public void onFailed(String url, Exception e) { observed.add("failed " + url); }
            public void onSuccess(String url) { observed.add("success " + url); }
        });
        HttpConfig.init(options);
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
