/*
 * Builds the same head in two JSON forms: the fastjson form starts from the params policy's
 * default head and overlays the map, and the org.json form converts that result through its JSON
 * text.
 */
package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.httpv2.DefaultCTHTTPParamsPolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the "head" of a SOA body: the default head fields, then the given entries.
 */
public class SOABodyHeadHelper {

    public static JSONObject buildRequestHeadForFastjson(Map<String, Object> map) {
        JSONObject head = new DefaultCTHTTPParamsPolicy().getSOAHead();
        if (map != null) {
            // Map entries replace any default head fields with the same key; a null map keeps the
            // defaults.
            head.putAll(map);
        }
        return head;
    }

    public static org.json.JSONObject buildRequestHead(HashMap<String, Object> map) {
        try {
            return new org.json.JSONObject(buildRequestHeadForFastjson(map).toJSONString());
        } catch (org.json.JSONException e) {
            // If the text cannot be parsed, an empty object is returned instead of an exception.
            return new org.json.JSONObject();
        }
    }
}
