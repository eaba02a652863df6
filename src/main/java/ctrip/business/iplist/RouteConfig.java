/*
 * Decides whether an IP string is the oversea gateway host and whether the switch-provider route
 * config is turned on.
 */
package ctrip.business.iplist;

import ctrip.business.comm.CommConfig;
import ctrip.foundation.util.StringUtil;

public class RouteConfig {
    public static class AkamaiConfig {
        public boolean enabled;
        public String host;
    }

    public static boolean isOverseaHost(String ip) {
       return StringUtil.equalsIgnoreCase(ip,"oversea-gateway.example");
    }

    public static boolean isAkamaiEnabled() {
        // False whenever the switch provider or its route config is null.
        return CommConfig.getInstance().getSOTPSwitchProvider() != null && CommConfig.getInstance().getSOTPSwitchProvider().akamaiConfig() != null &&
                CommConfig.getInstance().getSOTPSwitchProvider().akamaiConfig().enabled;
    }
}
