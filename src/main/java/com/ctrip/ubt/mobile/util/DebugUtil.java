package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.mobile.common.DispatcherContext;

public class DebugUtil {

    /**
     * An "ip:port" that overrides the collector's address while debugging (config TCP_DEBUG_IP), or "".
     */
    public static String getTCPDebugIP() {
        return DispatcherContext.getInstance().getConfigString("TCP_DEBUG_IP", "");
    }
}
