/*
 * A process-wide singleton front for one CTHTTPClientExecutor. init creates the executor once with
 * the params and serialize policies, and later calls set defaults, add listeners, send and cancel
 * by forwarding to it. sendRequest and cancelRequest throw if init has not run; the setters and
 * addEventListener do not check. The nested types hold per-request settings: pipe, cache mode and
 * expiry, retry limits, and timing stamps.
 */
package ctrip.android.httpv2;

import java.util.Map;

public class CTHTTPClient {
    /**
     * volatile, so the unlocked checks in init and checkInit see the write made inside the lock.
     */
    private volatile boolean initialized = false;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class InstanceHolder {
        public final static CTHTTPClient instance = new CTHTTPClient();
    }

    /**
     * Static and shared, and null until init runs.
     */
    private static CTHTTPClientExecutor executor = null;

    private CTHTTPClient() {
    }

    public static CTHTTPClient getInstance() {
        return InstanceHolder.instance;
    }

    public void init(ICTHTTPParamsPolicy ctHTTPParamsPolicy, ICTHTTPSerializePolicy httpSerializePolicy) {
        // Double-checked: once initialized, later calls are ignored, even with different policies.
        if (initialized) return;
        synchronized (InstanceHolder.instance) {
            if (initialized) return;
            executor = new CTHTTPClientExecutor();
            executor.setHTTPParamsPolicy(ctHTTPParamsPolicy);
            executor.setDefaultSerializePolicy(httpSerializePolicy);
            initialized = true;
        }
    }

    public void setDefaultCachePolicy(ICTHTTPCachePolicy ctHTTPCachePolicy) {
        executor.setDefaultCachePolicy(ctHTTPCachePolicy);
    }

    public void setDefaultSOTPSender(ICTSOTPSender ctsotpSender) {
        executor.setDefaultSOTPSender(ctsotpSender);
    }

    public void setDefaultCacheConfig(CacheConfig cacheConfig) {
        executor.setDefaultCacheConfig(cacheConfig);
    }

    public void addEventListener(CTHTTPEventManager.CTHTTPEventListener ctHTTPEventListener) {
        if (ctHTTPEventListener != null) {
            executor.addEventListener(ctHTTPEventListener);
        }
    }

    public <M> void sendRequest(CTHTTPRequest<M> request, CTHTTPCallback<M> callback) {
        checkInit();
        executor.sendRequest(request, callback);
    }

    public void cancelRequest(CTHTTPRequest request) {
        checkInit();
        executor.cancelRequest(request);
    }

    private void checkInit() {
        if (!initialized) {
            throw new RuntimeException("CTHTTPClient not initialized");
        }
    }


    public enum PipeType {
        HTTP,
        SOTP
    }

    public static class CacheConfig {
        /**
         * The only constructor assigns both fields, so these initial values are always
         * overwritten.
         */
        public long expireTime = 5 * 60 * 1000; //ms
        public CacheType cacheType = CacheType.NO_CACHE;

        public CacheConfig(long expireTime, CacheType cacheType) {
            this.expireTime = expireTime;
            this.cacheType = cacheType;
        }
    }

    public enum CacheType {
        NO_CACHE,
        LATEST,
        FAST
    }

    public static class RetryConfig {
        public int maxRetryCount = 1;
        public long increaseTimeOut = 0;
    }

    public static class RequestDetail {
        public String url;
        public CTHTTPRequest.HTTPMethod method;
        public String contentType = "application/json;charset=utf-8";
        public Map<String, String> httpHeaders;
        public long timeout = 15 * 1000;
        /**
         * Copies timeout's initial 15000 when the object is built; assigning timeout later does
         * not change it.
         */
        public long remainTimeout = timeout;
        public RetryConfig retryConfig;
        public boolean disableRetry = true;
        public CacheConfig cacheConfig = null;
        public boolean isByteResponse = false;
        public boolean isByteRequest = false;
        public boolean isSOARequest = false;
        public boolean useCommonHead = false;
        public boolean enableEncrypt = false;
        public ICTHTTPCachePolicy cachePolicy;
        public PipeType pipeType = PipeType.HTTP;
        protected ICTHTTPSerializePolicy serializePolicy;
        public byte[] bodyBytes;
        public String from;
        public long startTime;
        public long serializeStartTime;
        public long serializeEndTime;
        public long startExecuteTime;
        public long deserializeStartTime;
        public long deserializeEndTime;
        protected Class responseClass;
        /**
         * volatile, so a write from one thread is seen by reads on others.
         */
        volatile boolean disableCallback = false;
    }

    public static class CacheResponse {
        public byte[] data;
        public Map<String, String> headers;
        public int statusCode;
    }

}
