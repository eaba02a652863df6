/*
 * Supplies the default SOA head fields taken from app and device config, and a single User-Agent
 * HTTP header.
 */
package ctrip.android.httpv2;

import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class DefaultCTHTTPParamsPolicy implements ICTHTTPParamsPolicy{
    @Override
    public JSONObject getSOAHead() {
        // If any getter throws, the whole head is dropped and an empty object is returned instead
        // of a partial one.
        try {
            JSONObject head = new JSONObject();
            head.put("syscode", AppInfoConfig.getSystemCode());
            head.put("lang", AppInfoConfig.getAppLanguage());
            head.put("auth", AppInfoConfig.getUserAuth());
            head.put("cid", AppInfoConfig.getClientId());
            head.put("ctok", DeviceUtil.getAndroidID());
            head.put("cver", AppInfoConfig.getAppInnerVersionCode());
            head.put("sid", AppInfoConfig.getSourceId());
            head.put("sauth", AppInfoConfig.getUserSAuth());
            return head;
        }catch (Exception e){
            e.printStackTrace();
            return new JSONObject();
        }
    }

    @Override
    public Map<String, String> getHTTPHeaders() {
        // A new map is built on each call, so callers may add to it without affecting other
        // requests.
        Map<String, String> headers = new HashMap<>(1);
        // Appends "_SOAHTTP" to the device user agent.
        headers.put("User-Agent",DeviceUtil.getUserAgent() + "_SOAHTTP");
        return headers;
    }
}
