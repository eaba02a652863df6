/*
 * Exposes app and environment facts to JavaScript as the constants of a React Native module named
 * Application. getConstants builds a fresh map on each call, and getEnv reduces the Env flags to a
 * single string label.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CRNApplicationEnv extends ReactContextBaseJavaModule {
    public CRNApplicationEnv(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Application";
    }

    /**
     * Checks run in the order FAT, UAT, Baolei, so the first true flag wins and no true flag
     * leaves "prd". If a check throws, the error is logged and the label reached so far is
     * returned.
     */
    private static String getEnv() {
        String env = "prd";
        try {
            if (Env.isFAT()) {
                env = "fat";
            } else if (Env.isUAT()) {
                env = "uat";
            } else if (Env.isBaolei()) {
                env = "battle";
            }
        } catch (Exception e) {
            LogUtil.e("error when convertJsonToMap", e);
        }

        return env;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        constants.put("version", AppInfoConfig.getAppVersionName());
        constants.put("internalVersion", AppInfoConfig.getAppInnerVersionCode());
        constants.put("appId", AppInfoConfig.getAppId());
        constants.put("systemCode", AppInfoConfig.getSystemCode());
        constants.put("sandboxPath", CRNConfig.getContextConfig().getApplication().getFilesDir().getAbsolutePath());
        constants.put("webappPath", PackageUtil.webappWorkDir.getAbsolutePath());
        constants.put("clientID", ClientID.getClientID());
        constants.put("env", getEnv());
        constants.put("subEnv", CRNConfig.getContextConfig().getSubEnv());

        // Comes from the original env type, not from the flags getEnv reads, so the two values are
        // computed independently.
        constants.put("isTestPackage", Env.getOriginalEnvType() != Env.eNetworkEnvType.PRD);

        return constants;
    }
}
