/*
 * Provides helpers for CRN plugins to report results to a React Native callback. Each callback
 * gets two arguments: a status map from CRNPluginManager built for the method name, and a result
 * map. On success the result map holds the payload under "data", converted by buildDataMap. On
 * failure it holds an "err" object with message, code and, when extra data is a JSON object
 * string, that object under "data". A null callback makes both helpers return without doing
 * anything.
 */
package ctrip.common.crn;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.crn.utils.ReactNativeJson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: base bridge plugin
 */
public abstract class BaseBridgePlugin implements CRNPlugin {

    protected static final String RESPONSE_KEY_DATA = "data";
    protected static final String RESPONSE_KEY_ERR = "err";

    /**
     * Uses error code -1 and no extra data.
     */
    protected void executeFailedCallback(String methodName, Callback successOrFailCallback, String errMsg) {
        executeFailedCallback(methodName, successOrFailCallback, -1, errMsg);
    }

    protected void executeFailedCallback(String methodName, Callback successOrFailCallback, int errorCode, String errMsg) {
        executeFailedCallback(methodName, successOrFailCallback, errorCode, errMsg, null);
    }

    protected void executeFailedCallback(String methodName, Callback successOrFailCallback, int errorCode, String errMsg,
                                         @Nullable Object data) {
        if (successOrFailCallback == null) {
            return;
        }

        WritableMap mapMsg = CRNPluginManager.buildFailedMap(methodName, errMsg);
        WritableMap errObj = new WritableNativeMap();
        errObj.putString("message", errMsg);
        errObj.putInt("code", errorCode);
        // Only String data is used, and it must parse as a JSON object. Other types are ignored.
        // Invalid JSON is printed and the error is still sent, just without "data".
        if (data instanceof String) {
            try {
                WritableNativeMap dataMap = ReactNativeJson.convertJsonToMap(new JSONObject((String) data));
                errObj.putMap("data", dataMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WritableMap failedResultMap = new WritableNativeMap();
        failedResultMap.putMap(RESPONSE_KEY_ERR, errObj);
        successOrFailCallback.invoke(mapMsg, failedResultMap);
    }

    /**
     * Wraps the payload in a map with a single "data" entry, choosing the put method by the first
     * matching type in this chain. Unmatched types are serialized by ReactNativeJson.toJson and
     * reparsed with fastjson, then passed back in once. If parsing throws, the raw JSON string is
     * stored instead. For example, a List of two beans becomes a JSON array string, parses into a
     * fastjson JSONArray, and lands under "data" as a WritableArray.
     */
    @NonNull
    protected WritableMap buildDataMap(Object data) {
        WritableMap map = new WritableNativeMap();

        if (data instanceof String) {
            map.putString(RESPONSE_KEY_DATA, (String)data);
        } else if (data instanceof Boolean) {
            map.putBoolean(RESPONSE_KEY_DATA, (Boolean)data);
        } else if (data instanceof Integer) {
            map.putInt(RESPONSE_KEY_DATA, (Integer)data);
        } else if (data instanceof Double) {
            map.putDouble(RESPONSE_KEY_DATA, (Double)data);
        } else if (data instanceof WritableMap) {
            map.putMap(RESPONSE_KEY_DATA, (WritableMap)data);
        } else if (data instanceof org.json.JSONObject) {
            WritableNativeMap jsonMap = ReactNativeJson.convertJsonToMap((JSONObject)data);
            map.putMap(RESPONSE_KEY_DATA, jsonMap);
        } else if (data instanceof com.alibaba.fastjson.JSONObject) {
            // The fastjson object is written to text and parsed again, and the result is cast back
            // to a fastjson JSONObject before conversion.
            String jsonStr = com.alibaba.fastjson.JSONObject.toJSONString(data);
            Object object = JSON.parseObject(jsonStr);
            WritableNativeMap jsonMap = ReactNativeJson.convertJsonToMap((com.alibaba.fastjson.JSONObject)object);
            map.putMap(RESPONSE_KEY_DATA, jsonMap);
        } else if (data instanceof JSONArray) {
            WritableArray jsonArray = ReactNativeJson.convertJsonToArray((JSONArray)data);
            map.putArray(RESPONSE_KEY_DATA, jsonArray);
        } else if (data instanceof com.alibaba.fastjson.JSONArray) {
            WritableArray jsonArray = ReactNativeJson.convertJsonToArray((com.alibaba.fastjson.JSONArray)data);
            map.putArray(RESPONSE_KEY_DATA, jsonArray);
        } else if (data instanceof List) {
            String json = ReactNativeJson.toJson(data);
            try {
                return buildDataMap(com.alibaba.fastjson.JSONArray.parseArray(json));
            } catch (Exception e) {
                return buildDataMap(json);
            }
        } else {
            String json = ReactNativeJson.toJson(data);
            try {
                return buildDataMap(com.alibaba.fastjson.JSONObject.parseObject(json));
            } catch (Exception e) {
                return buildDataMap(json);
            }
        }
        return map;
    }

    protected void executeSuccessCallback(String methodName, Callback successOrFailCallback, @Nullable Object data) {
        if (successOrFailCallback == null) {
            return;
        }

        // A null payload is replaced by a plain Object, which takes the fallback serialization
        // branch of buildDataMap.
        successOrFailCallback.invoke(CRNPluginManager.buildSuccessMap(methodName), buildDataMap(data == null ? new Object() : data));
    }
}
