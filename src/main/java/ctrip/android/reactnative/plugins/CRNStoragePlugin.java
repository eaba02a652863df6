/*
 * Exposes a Storage plugin backed by CTStorage. save, load, remove and getAllKeyValues each
 * convert the incoming map into SaveParams and pass its fields to the matching CTStorage call.
 * Only load and getAllKeyValues answer through the callback, and they do so later from CTStorage's
 * asynchronous result callbacks; save and remove give the caller no reply.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;

import java.util.Map;
import java.util.Set;

public class CRNStoragePlugin implements CRNPlugin {


    @Override
    public String getPluginName() {
        return "Storage";
    }

    @CRNPluginMethod(value = "save")
    public void save(Activity c, String function, ReadableMap jsonObject, Callback callback) {
        SaveParams params = ReactNativeJson.convertToPOJO(jsonObject, SaveParams.class);
        CTStorage.getInstance().set(params.domain, params.key, params.value, params.expires, params.isSecret);
    }


    @CRNPluginMethod(value = "load")
    public void load(Activity c, String function, ReadableMap jsonObject, final Callback callback) {
        SaveParams params = ReactNativeJson.convertToPOJO(jsonObject, SaveParams.class);
        // getAsync takes the key before the domain, the reverse of set and remove, and is given
        // null as its third argument.
        CTStorage.getInstance().getAsync(params.key, params.domain, null, params.isSecret,
                new CTStorage.ResultCallback() {
                    @Override
                    public void onResult(String value) {
                        // A missing value is sent as an empty string, so JS sees "" both for an
                        // absent key and for a stored empty string.
                        value = value == null ? "" : value;
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("load"), value);

                    }
                });

    }


    @CRNPluginMethod(value = "remove")
    public void remove(Activity c, String function, ReadableMap jsonObject, final Callback callback) {
        SaveParams params = ReactNativeJson.convertToPOJO(jsonObject, SaveParams.class);
        CTStorage.getInstance().remove(params.domain, params.key);
    }


    @CRNPluginMethod(value = "getAllKeyValues")
    public void getAllKeys(Activity c, String function, ReadableMap jsonObject, final Callback callback) {
        SaveParams params = ReactNativeJson.convertToPOJO(jsonObject, SaveParams.class);
        // The result is a two-level map of string maps. A null result gives an empty map, and
        // outer entries whose inner map is null are dropped; for example {a: {k: v}, b: null}
        // becomes {a: {k: v}}.
        CTStorage.getInstance().getAllKeysAsync(params.domain, new CTStorage.ResultAllKeysCallback() {
            @Override
            public void onResult(Map<String, Map<String, String>> values) {
                WritableNativeMap map = new WritableNativeMap();
                if (values == null) {
                    //do nothing
                } else {
                    Set<Map.Entry<String, Map<String, String>>> entries = values.entrySet();
                    for (Map.Entry<String, Map<String, String>> entry : entries) {
                        if (entry.getValue() != null) {
                            WritableNativeMap doumin = new WritableNativeMap();
                            Set<Map.Entry<String, String>> secondValue = entry.getValue().entrySet();
                            for (Map.Entry<String, String> second : secondValue) {
                                doumin.putString(second.getKey(), second.getValue());
                            }
                            map.putMap(entry.getKey(), doumin);
                        }
                    }
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("getAllKeyValues"), map);
            }
        });

    }

    /**
     * Shared parameter holder for all four methods; each reads only the fields it needs, e.g.
     * remove uses just domain and key.
     */
    public static class SaveParams {

        public String domain;

        //默认不加密
        public boolean isSecret;

        public String key;

        public String value;

        /**
         * Starts at -1; save passes it straight through as the expiry argument.
         */
        public long expires = -1;
    }
}
