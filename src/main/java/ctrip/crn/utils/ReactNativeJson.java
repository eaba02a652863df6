/*
 * Converts between React Native bridge maps and arrays and JSON or Java collections. Every public
 * converter to a bridge type goes through the recursive toWritable, which builds native maps and
 * arrays. Map entries go through put and array items through the matching push, each chosen by the
 * value's runtime type. The reverse direction first uses ReadableMap.toHashMap, then org.json or
 * fastjson. Each converter returns null for null input, except convertToPOJO.
 */
package ctrip.crn.utils;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ctrip.foundation.util.LogUtil;

/**
 * Converts between the bridge's maps and arrays and JSON (org.json or fastjson) or Java objects.
 */
public class ReactNativeJson {

    public static WritableNativeMap convertJsonToMap(JSONObject jsonObject) {
        return jsonObject == null ? null : (WritableNativeMap) toWritable(jsonObject);
    }

    public static WritableNativeMap convertJsonToMap(com.alibaba.fastjson.JSONObject jsonObject) {
        // A fastjson JSONObject is a Map, so the Map branch of toWritable converts it.
        return jsonObject == null ? null : (WritableNativeMap) toWritable(jsonObject);
    }

    public static WritableArray convertJsonToArray(JSONArray jsonArray) {
        return jsonArray == null ? null : (WritableArray) toWritable(jsonArray);
    }

    public static WritableArray convertJsonToArray(com.alibaba.fastjson.JSONArray jsonArray) {
        // A fastjson JSONArray is a List, so the List branch of toWritable converts it.
        return jsonArray == null ? null : (WritableArray) toWritable(jsonArray);
    }

    /** A JSON, Map or List value as the bridge carries it: maps, arrays, strings, booleans, doubles. */
    private static Object toWritable(Object value) {
        // org.json's JSONObject is not a Map, so it needs its own branch, checked before the Map
        // test.
        if (value instanceof JSONObject) {
            WritableNativeMap map = new WritableNativeMap();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt returns JSONObject.NULL for a JSON null; the recursive call turns that into
                // Java null, so put stores an explicit null.
                put(map, key, toWritable(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value instanceof Map) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(map, String.valueOf(entry.getKey()), toWritable(entry.getValue()));
            }
            return map;
        }
        if (value instanceof JSONArray || value instanceof List) {
            WritableNativeArray array = new WritableNativeArray();
            // The same loop serves both kinds of array; only the size and the element lookup
            // depend on the type.
            int size = value instanceof JSONArray ? ((JSONArray) value).length() : ((List<?>) value).size();
            for (int i = 0; i < size; i++) {
                Object item = toWritable(value instanceof JSONArray ? ((JSONArray) value).opt(i) : ((List<?>) value).get(i));
                if (item == null) array.pushNull();
                else if (item instanceof Boolean) array.pushBoolean((Boolean) item);
                else if (item instanceof Number) array.pushDouble(((Number) item).doubleValue());
                else if (item instanceof WritableMap) array.pushMap((WritableMap) item);
                else if (item instanceof WritableArray) array.pushArray((WritableArray) item);
                else array.pushString(item.toString());
            }
            return array;
        }
        // Leaves other than JSONObject.NULL, such as strings, booleans and numbers, are returned
        // unchanged for the caller to place.
        return value == JSONObject.NULL ? null : value;
    }

    private static void put(WritableMap map, String key, Object item) {
        // A null value becomes an explicit null entry rather than a missing key.
        if (item == null) map.putNull(key);
        else if (item instanceof Boolean) map.putBoolean(key, (Boolean) item);
        else if (item instanceof Number) map.putDouble(key, ((Number) item).doubleValue());
        else if (item instanceof WritableMap) map.putMap(key, (WritableMap) item);
        else if (item instanceof WritableArray) map.putArray(key, (WritableArray) item);
        else map.putString(key, item.toString());
    }

    public static JSONObject convertMapToJson(ReadableMap readableMap) {
        // The JSONObject constructor also wraps the nested maps and lists that toHashMap produced.
        return readableMap == null ? null : new JSONObject(readableMap.toHashMap());
    }

    /** The map as an object of type, its fields (generic ones too) filled by name; null when it doesn't fit. */
    public static <T> T convertToPOJO(ReadableMap readableMap, Class<T> type) {
        try {
            // A null map becomes an empty map, so the result is an object with only default field
            // values, not null. The JSON string round trip lets fastjson fill fields by name.
            return JSON.parseObject(JSON.toJSONString(readableMap == null ? new HashMap<>() : readableMap.toHashMap()), type);
        } catch (Exception e) {
            LogUtil.e("error when convertToPOJO", e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static HashMap<String, Object> toHashMap(ReadableMap readableMap) {
        return readableMap == null ? null : readableMap.toHashMap();
    }

    public static ArrayList toArrayList(ReadableArray readableArray) {
        return readableArray == null ? null : readableArray.toArrayList();
    }
}
