/*
 * Wires both HTTP clients from one options object in a single init call. Static switches on
 * CtripHTTPClientV2 are set first; then CTHTTPClient's singleton gets its params, serialize and
 * cache policies, a default cache config, the SOTP sender and the event listener. The URL policy
 * and anti-bot policy are exposed statically for other code to read. HttpConfigOptions is a fluent
 * builder whose setters return the same object, so calls can be chained.
 */
package ctrip.android.http;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPEventManager;
import ctrip.android.httpv2.DefaultCTHTTPCachePolicy;
import ctrip.android.httpv2.DefaultCTHTTPParamsPolicy;
import ctrip.android.httpv2.DefaultCTHTTPSerializePolicy;
import ctrip.android.httpv2.DefaultCTHTTPUrlPolicy;
import ctrip.android.httpv2.ICTHTTPUrlPolicy;
import ctrip.android.httpv2.ICTSOTPSender;

/**
 * Joins the HTTP stack at start: CtripHTTPClientV2's switches and observer, and CTHTTPClient's
 * policies, default cache config, SOTP sender and event listener.
 */
public class HttpConfig {

    /**
     * Null until init runs.
     */
    private static ICTHTTPUrlPolicy urlPolicy;

    public static ICTHTTPUrlPolicy getUrlPolicy() {
        return urlPolicy;
    }

    public static CtripHTTPClientV2.CtripHttpAntiBotPolicy getAntiBotPolicy() {
        // Read straight from CtripHTTPClientV2's static field, so it reflects whatever that class
        // currently holds.
        return CtripHTTPClientV2.ctripHttpAntiBotPolicy;
    }

    public static void init(HttpConfigOptions options) {
        // debugMode is read when the client is built, so it is set first.
        CtripHTTPClientV2.debugMode = options.debugMode != null && options.debugMode;
        CtripHTTPClientV2.setAutoSetCookie(options.autoSetCookie);
        CtripHTTPClientV2.setHttpResponseObserver(options.httpResponseObserver);
        urlPolicy = new DefaultCTHTTPUrlPolicy();

        CTHTTPClient client = CTHTTPClient.getInstance();
        // The parameter and serialize policies go in through init before the other client
        // settings.
        client.init(new DefaultCTHTTPParamsPolicy(), new DefaultCTHTTPSerializePolicy());
        client.setDefaultCachePolicy(new DefaultCTHTTPCachePolicy());
        // The time is five minutes in ms (5 * 60 * 1000 = 300000), paired with cache type
        // NO_CACHE.
        client.setDefaultCacheConfig(new CTHTTPClient.CacheConfig(5 * 60 * 1000, CTHTTPClient.CacheType.NO_CACHE));
        // A sender or listener that was never set is passed on as null.
        client.setDefaultSOTPSender(options.sotpSender);
        client.addEventListener(options.httpEventListener);
    }

    public static class HttpConfigOptions {
        private boolean autoSetCookie;
        /**
         * Boxed so that "never set" differs from false; getDebugMode then returns null.
         */
        private Boolean debugMode;
        private ICTSOTPSender sotpSender;
        private CtripHTTPClientV2.HttpResponseObserver httpResponseObserver;
        private CTHTTPEventManager.CTHTTPEventListener httpEventListener;

        public HttpConfigOptions setAutoSetCookie(boolean autoSetCookie) {
            this.autoSetCookie = autoSetCookie;
            return this;
        }

        public Boolean getDebugMode() {
            return debugMode;
        }

        public HttpConfigOptions setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public ICTSOTPSender getSotpSender() {
            return sotpSender;
        }

        public HttpConfigOptions setSotpSender(ICTSOTPSender sotpSender) {
            this.sotpSender = sotpSender;
            return this;
        }

        public CtripHTTPClientV2.HttpResponseObserver getHttpResponseObserver() {
            return httpResponseObserver;
        }

        public HttpConfigOptions setHttpResponseObserver(CtripHTTPClientV2.HttpResponseObserver httpResponseObserver) {
            this.httpResponseObserver = httpResponseObserver;
            return this;
        }

        public HttpConfigOptions setHttpEventListener(CTHTTPEventManager.CTHTTPEventListener httpEventListener) {
            this.httpEventListener = httpEventListener;
            return this;
        }
    }
}
