package ctrip.android.reactnative.manager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.handler.CRNErrorHandler;

/**
 * Hands the CRN pages their React instances: one kept for the product when the URL asks to reuse
 * it, else the instance prepared ahead, else a new one; none when the page's bundle is not in the
 * work dir.
 */
public class CRNInstanceManager {
    static final String COMMON_PRODUCT = "rn_common";
    private static ReactInstanceManager preparedInstance;
    private static final List<ReactInstanceManager> pages = new ArrayList<>();

    private static ReactInstanceManager createInstance(String bundlePath) {
        ReactInstanceManager instance = new ReactInstanceManager(CRNConfig.getContextConfig().getApplication(),
                bundlePath, CRNProvider.provideReactPackages(), CRNErrorHandler.getNativeExceptionHandler());
        instance.getCRNInstanceInfo().instanceID = String.valueOf(System.nanoTime());
        instance.createReactContext();
        return instance;
    }

    /** Makes an instance for the common bundle ahead of the next page, when there is none. */
    public static synchronized void prepareReactInstanceIfNeed() {
        if (preparedInstance == null) {
            preparedInstance = createInstance(CRNURL.getRNBundleWorkPath() + "/" + COMMON_PRODUCT);
            preparedInstance.getCRNInstanceInfo().inUseProductName = COMMON_PRODUCT;
        }
    }

    public static synchronized ReactInstanceManager getReactInstance(CRNURL url) {
        if (!new File(url.getBundlePath()).isFile()) {
            return null;
        }
        String productName = url.getProductName();
        ReactInstanceManager instance = url.reuseInstance() ? CRNInstanceCacheManager.get(productName) : null;
        if (instance == null) {
            instance = preparedInstance != null ? preparedInstance : createInstance(url.getBundlePath());
            preparedInstance = null;
            instance.getCRNInstanceInfo().inUseProductName = productName;
            if (url.reuseInstance()) {
                CRNInstanceCacheManager.put(productName, instance);
            }
        }
        instance.getCRNInstanceInfo().enterViewTime = System.currentTimeMillis();
        pages.add(instance);
        return instance;
    }

    /** A page closes: its instance goes unless it is kept for reuse. */
    public static synchronized void releaseReactInstance(CRNURL url, ReactInstanceManager instance) {
        pages.remove(instance);
        if (!pages.contains(instance) && CRNInstanceCacheManager.get(url.getProductName()) != instance) {
            instance.destroy();
        }
    }

    /** Whether a page shows the instance, or any instance when it is null. */
    public static synchronized boolean hasCRNPage(ReactInstanceManager instance) {
        return instance == null ? !pages.isEmpty() : pages.contains(instance);
    }

    public static void emitDeviceEventMessage(ReactInstanceManager instance, String eventName, WritableNativeMap data) {
        ReactContext context = instance == null ? null : instance.getCurrentReactContext();
        if (context != null && context.hasActiveCatalystInstance()) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
        }
    }
}
