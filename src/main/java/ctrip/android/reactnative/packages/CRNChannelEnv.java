/*
 * Native module named Channel whose constants come from the host's ChannelInfo: ReactNativeJson
 * turns it into JSON and fastjson parses that back into a map.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.Map;

import ctrip.android.reactnative.CRNConfig;
import ctrip.crn.utils.ReactNativeJson;

/** JS's Channel: the install channel the host gives in its ChannelInfo, as constants. */
public class CRNChannelEnv extends ReactContextBaseJavaModule {

    public static class ChannelInfo {
    }

    public CRNChannelEnv(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Channel";
    }

    @Override
    public Map<String, Object> getConstants() {
        // The info is read again on every call, and its JSON keys become the constant names JS
        // sees.
        return com.alibaba.fastjson.JSON.parseObject(ReactNativeJson.toJson(CRNConfig.getContextConfig().getChannelInfo()));
    }
}
