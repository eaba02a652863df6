/*
 * Dispatches React Native calls to native plugin methods found by reflection. Registration scans
 * each plugin's declared methods for the CRNPluginMethod annotation, checks their parameter types,
 * and stores the plugin with its method in a shared map keyed by plugin and function name.
 * invokeCallback looks up that key, falls back to the plugin's "*" entry, and invokes the method
 * with an activity, the function name, the argument map and the callback. The static helpers build
 * status maps and pass them to a callback, and every map access is synchronized on the map.
 */
package ctrip.android.reactnative.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.android.reactnative.utils.RNUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class CRNPluginManager {

    /**
     * Pairs a plugin instance with one annotated method so the method can be invoked on that
     * instance.
     */
    private static class CRNPluginParam {
        CRNPlugin mCRNPlugin;
        Method mCallFunction;
    }

    private final HashMap<String,CRNPluginParam> mFunctionMap = new HashMap<>();
    /**
     * Set once the core plugins are registered, so repeated calls to registCorePulgins do nothing.
     */
    private boolean mLoadPlugin = false;

    private static class CRNPluginHolder {
        private static final CRNPluginManager INSTANCE = new CRNPluginManager();
    }

    public static CRNPluginManager get() {
        return CRNPluginHolder.INSTANCE;
    }

    private CRNPluginManager() {
    }

    /**
     * Only the first call registers anything, while registFunctions can still add plugins
     * afterwards.
     */
    public void registCorePulgins(List<CRNPlugin> corePlugins) {
        if (mLoadPlugin) {
            return;
        }

        registFunctions(corePlugins);
        mLoadPlugin = true;
    }

    public void registFunctions(List<CRNPlugin> crnPlugins) {

        if(crnPlugins != null) {
            for(CRNPlugin crnPlugin : crnPlugins) {

                Method[] methods = crnPlugin.getClass().getDeclaredMethods();
                if(methods == null) {
                    continue;
                }

                for (Method m : methods) {
                    CRNPluginMethod rnMethod = m.getAnnotation(CRNPluginMethod.class);
                    if (rnMethod != null) {

                        Class<?>[] types = m.getParameterTypes();
                        // The first four parameters must be Activity, String, ReadableMap and
                        // Callback in that order, matching the arguments invokeCallback passes.
                        boolean error = types == null ||  types.length < 4 || types[0] != Activity.class || types[1] != String.class
                                || types[2] != ReadableMap.class || types[3] != Callback.class;
                        if(error) {
                            throw new IllegalArgumentException("The parameter tyeps of CRNPluginMethod is illegal! Must be [Activity String ReadableMap Callback]!");
                        }

                        CRNPluginParam param = new CRNPluginParam();
                        param.mCRNPlugin = crnPlugin;
                        param.mCallFunction = m;

                        synchronized (mFunctionMap) {
                            // A non-empty value wins and the functions list is ignored. If both
                            // are empty, the method is never registered, and a key already in the
                            // map is replaced by the later method.
                            if(!TextUtils.isEmpty(rnMethod.value())) {
                                mFunctionMap.put(getFunctionKey(crnPlugin.getPluginName(), rnMethod.value()), param);
                            }else if(rnMethod.functions().length > 0) {
                                // Each listed name maps to the same method, so one method can
                                // serve several functions.
                                for(String functionName : rnMethod.functions()) {
                                    mFunctionMap.put(getFunctionKey(crnPlugin.getPluginName(), functionName), param);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private static String getFunctionKey(String pluginName, String functionName) {
        // Both parts go through RNUtils.toLowerCase, and lookups use the same conversion, so
        // plugin "P" with function "F" is stored and found under the converted "P.F".
        return String.format("%s.%s", RNUtils.toLowerCase(pluginName), RNUtils.toLowerCase(functionName));
    }

    public boolean invokeCallback(final Activity activity, final String pluginName,final String function,final ReadableMap map, Callback rnCallback) {

        if(TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(function)) {
            return false;
        }

        String key = getFunctionKey(pluginName, function);

        CRNPluginParam param;
        synchronized (mFunctionMap) {
            param = mFunctionMap.get(key);
            if (param == null) {
                // With no exact entry, a method registered under the name "*" receives every
                // unmatched function of that plugin.
                key = getFunctionKey(pluginName, "*");
                param = mFunctionMap.get(key);
            }
        }

        if(param != null) {
            Activity ac;
            if(activity == null) {
                // A null activity is replaced by the current activity from CRNConfig.
                ac = CRNConfig.getContextConfig().getCurrentActivity();
            }else{
                ac = activity;
            }

            try {
                // Makes non-public annotated methods callable.
                if(!param.mCallFunction.isAccessible()) {
                    param.mCallFunction.setAccessible(true);
                }
                param.mCallFunction.invoke(param.mCRNPlugin, ac, function, map, rnCallback);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure inside the call is reported to JavaScript with status -1 and the
                // exception message.
                gotoCallback(rnCallback, buildFailedMap(function, "callFunction error: " + e.getMessage()));
                return false;
            }
        }

        // False when neither the exact key nor the wildcard key is registered.
        return false;
    }

    /**
     * 返回成功数据
     */
    public static WritableNativeMap buildSuccessMap(String function) {
        WritableNativeMap map = new WritableNativeMap();
        // Status 0 marks success, and failures carry a nonzero code.
        map.putInt("status", 0);
        map.putString("function", function);
        return map;
    }

    /**
     * 返回失败数据
     */
    public static WritableNativeMap buildFailedMap(String function, String errorDesc) {
        return buildFailedMap(-1, function, errorDesc);
    }

    /**
     * 返回失败数据
     */
    public static WritableNativeMap buildFailedMap(int errorCode, String function, String errorDesc) {
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("status", errorCode);
        map.putString("function", function);
        map.putString("errorDesc", errorDesc);
        return map;
    }

    public static String checkValidString(ReadableMap map, String key) {
        // Returns null when the key is absent, not an error.
        return map.hasKey(key) ? map.getString(key) : null;
    }


    public static Number checkValidDouble(ReadableMap map, String key) {
        // Boxes the double as a Double, or null when the key is missing.
        return map.hasKey(key) ? Double.valueOf(map.getDouble(key)) : null;
    }

    /**
     * callback回调
     */
    public static void gotoCallback(Callback callback, Object... argObjects) {
        if (callback != null) {
            try {
                // Exceptions from the callback are printed and not rethrown, so one failing
                // callback never reaches the caller.
                callback.invoke(argObjects);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
