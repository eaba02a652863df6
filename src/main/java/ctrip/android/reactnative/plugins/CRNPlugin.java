package ctrip.android.reactnative.plugins;

/**
 * A set of native functions that JS calls through CRNNativeCall under the plugin's name; each is a
 * {@link CRNPluginMethod} taking (Activity, String function, ReadableMap, Callback).
 */
public interface CRNPlugin {
    String getPluginName();
}
