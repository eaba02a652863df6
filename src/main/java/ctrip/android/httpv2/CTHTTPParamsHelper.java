/*
 * Turns a request's body into a Map of parameter names to values. JSON objects and Maps go through
 * a fastjson round trip. Any other object is read field by field through reflection, up its class
 * hierarchy. Every failure surfaces as an IllegalArgumentException.
 */
package ctrip.android.httpv2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.http.SOAHTTPUtil;
import ctrip.foundation.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CTHTTPParamsHelper {

    /**
     * 把body转换成map
     */
    public static Map<String, Object> parseParams(CTHTTPRequest request) {
        // A missing request or body yields null rather than an empty map.
        if (request == null || request.bodyData == null) {
            return null;
        }

        Map<String, Object> fields = null;
        try {
            try {
                // The classes are compared exactly, so a subclass of either JSONObject does not
                // take this branch and falls to the Map or reflection path.
                if (request.bodyData.getClass() == JSONObject.class || request.bodyData.getClass() == org.json.JSONObject.class) {
                    fields = JSON.parseObject(request.bodyData.toString(), new TypeReference<Map<String, Object>>() {
                    });
                } else if (request.bodyData instanceof Map) {
                    // Serializing with the shared HTTP config and parsing back turns nested
                    // objects into JSON-shaped maps and lists, so values are no longer the
                    // caller's own objects.
                    fields = JSON.parseObject(JSON.toJSONString(request.bodyData, SOAHTTPUtil.getHTTPSeralizeConfig())
                            , new TypeReference<Map<String, Object>>() {
                    });
                } else {
                    fields = getParamsFromPOJO(request.bodyData);
                }
            }catch (SOAHTTPUtil.OrgJsonException e){
                Map<String,String> infoMap = new HashMap<>();
                infoMap.put("message",e.getMessage());
                infoMap.put("url",request.url);
                LogUtil.e("o_http_orgjson_ser_error:"+request.url);
                LogUtil.logMonitor("o_http_orgjson_ser_error",0f,infoMap);
                throw e;
            }
        } catch (Exception e) {
            // Every exception, including the rethrown one, leaves as an IllegalArgumentException
            // with the original as its cause.
            throw new IllegalArgumentException("SOAHead must be map:" + e.getMessage(), e);
        }

        return fields;
    }

    private static Map<String, Object> getParamsFromPOJO(Object obj) {
        Map<String, Object> fieldMap = new HashMap<>();
        Class cls = obj.getClass();

        // Walks from the object's own class up to, but not including, Object. Subclass fields are
        // therefore read first. For a name repeated in a superclass, the superclass value replaces
        // the subclass one, except for "head".
        while (cls != Object.class) {
            // getDeclaredFields includes static fields, and nothing below filters them out.
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(ParamsIgnore.class)) {
                    continue;
                }
                // Skips fields whose name contains "this$" and whose modifiers print exactly
                // "1010" in hex.
                if (field.getName().contains("this$") && "1010".equals(Integer.toHexString(field.getModifiers()))) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // Keeps the first "head" found, which is the most-derived class's, so a
                    // superclass "head" does not overwrite it.
                    if (fieldMap.containsKey("head") && "head".equals(field.getName())) {
                        continue;
                    }
                    fieldMap.put(field.getName(), field.get(obj));
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is left out of the map, and the walk continues.
                    e.printStackTrace();
                }
            }
            cls = cls.getSuperclass();
        }

        return fieldMap;
    }

}
