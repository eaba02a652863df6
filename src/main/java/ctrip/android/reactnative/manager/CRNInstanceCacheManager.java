package ctrip.android.reactnative.manager;

import com.facebook.react.ReactInstanceManager;

import java.util.HashMap;
import java.util.Map;

/** The instances kept for reuse, by product, for pages whose URL asks for reuseInstance. */
public class CRNInstanceCacheManager {
    private static final Map<String, ReactInstanceManager> cache = new HashMap<>();

    /** How many instances the host lets the cache keep; the config may be null (no limit). */
    public static class ReuseInstanceConfig {
        public int maxCacheCount;
    }

    static synchronized ReactInstanceManager get(String productName) {
        ReactInstanceManager instance = cache.get(productName);
        return instance == null || instance.isReactInstanceDestroyed() ? null : instance;
    }

    static synchronized void put(String productName, ReactInstanceManager instance) {
        ReuseInstanceConfig config = ctrip.android.reactnative.CRNConfig.getContextConfig().getReuseInstanceConfig();
        if (config == null || cache.size() < config.maxCacheCount) {
            cache.put(productName, instance);
        }
    }
}
