/*
 * Supplies a SOA head as a JSON object and a map of HTTP headers.
 */
package ctrip.android.httpv2;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface ICTHTTPParamsPolicy {
    JSONObject getSOAHead();

    Map<String, String> getHTTPHeaders();
}
