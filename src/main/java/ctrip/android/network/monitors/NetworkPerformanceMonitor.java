/*
 * Keeps running success and failure counts for HTTP and SOTP calls and, once a minute, compares
 * their success rates to report when one channel is failing while the other still works. The
 * constructor runs once, through the holder class, and reads the reporter switch only at that
 * moment: if it is on, it schedules checkRunnable through TimerHandler. reportHTTP and reportSOTP
 * post their increments as tasks through that same TimerHandler. Each periodic run evaluates the
 * counts, clears them and schedules itself again, so every check covers only the last interval.
 */
package ctrip.android.network.monitors;

import ctrip.business.comm.CommConfig;
import ctrip.business.util.TimerHandler;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class NetworkPerformanceMonitor {
    /**
     * Delay between checks, in the milliseconds passed to postDelayed (1 * 60 * 1000 = 60000).
     */
    private static long NET_MONITOR_INTEVAL = 1 * 60 * 1000;
    /**
     * A channel needs at least this many results in an interval before its rate is computed.
     */
    private static int NET_MONITOR_MIN_RATE_COUNT = 5;
    /**
     * A rate below this threshold counts as failing.
     */
    private static float NET_MONITOR_RATE_VALUE = 0.8f;

    private NetworkPerformanceMonitor() {
        // With no switch provider, or with the switch off, nothing is scheduled, so checks never
        // run for the life of the singleton.
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null
                && CommConfig.getInstance().getSOTPSwitchProvider().isNetworkReporterOn()) {
            LogUtil.e("NetworkPerformanceMonitor:true");
            checkRunnable = new Runnable() {
                @Override
                public void run() {
                    checkNetwork();
                    // The reset follows the check so the next interval starts from zero counts.
                    reset();
                    TimerHandler.getInstance().postDelayed(checkRunnable, NET_MONITOR_INTEVAL);
                }
            };
            TimerHandler.getInstance().postDelayed(checkRunnable, NET_MONITOR_INTEVAL);
        }
    }

    private Runnable checkRunnable;

    private static class InstanceHolder {
        public static final NetworkPerformanceMonitor instance = new NetworkPerformanceMonitor();
    }

    public static NetworkPerformanceMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private volatile int httpSuccessCount;
    private volatile int httpFailCount;
    private volatile int tcpSuccessCount;
    private volatile int tcpFailCount;

    public void reportHTTP(final boolean success) {
        // Returns early only when a provider exists and says the reporter is off; with no provider
        // the counts are still posted.
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null &&
                !CommConfig.getInstance().getSOTPSwitchProvider().isNetworkReporterOn()) {
            return;
        }
        TimerHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    httpSuccessCount++;
                } else {
                    httpFailCount++;
                }
            }
        });
    }

    public void reportSOTP(final boolean success) {
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null &&
                !CommConfig.getInstance().getSOTPSwitchProvider().isNetworkReporterOn()) {
            return;
        }
        TimerHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    tcpSuccessCount++;
                } else {
                    tcpFailCount++;
                }
            }
        });
    }

    private void checkNetwork() {
        float httpRate;
        float sotpRate;
        // Example: 3 successes and 2 failures give a total of 5, which meets the minimum, so the
        // rate is 3/5 = 0.6.
        if (httpSuccessCount + httpFailCount >= NET_MONITOR_MIN_RATE_COUNT) {
            httpRate = ((float) httpSuccessCount) / (httpSuccessCount + httpFailCount);
        } else {
            httpRate = -1;
        }

        if (tcpSuccessCount + tcpFailCount >= NET_MONITOR_MIN_RATE_COUNT) {
            sotpRate = ((float) tcpSuccessCount) / (tcpSuccessCount + tcpFailCount);
        } else {
            sotpRate = -1;
        }

        // A channel with too few results (rate -1) skips the whole check, because a comparison
        // needs both rates.
        if (httpRate == -1 || sotpRate == -1) {
            return;
        }

        int type = -1; //1-http宕，2-sotp宕

        // Example: HTTP at 0.6 and SOTP at 9/10 = 0.9 gives type 1; when both rates are below 0.8,
        // or both are at or above it, type stays -1 and nothing is logged.
        if (httpRate < NET_MONITOR_RATE_VALUE && sotpRate >= NET_MONITOR_RATE_VALUE) {
            type = 1;
        } else if (sotpRate < NET_MONITOR_RATE_VALUE && httpRate >= NET_MONITOR_RATE_VALUE) {
            type = 2;
        }

        if (type != -1) {
            Map<String, String> attachInfo = new HashMap<String, String>();
            attachInfo.put("type", "" + type);
            attachInfo.put("http_success", "" + httpSuccessCount);
            attachInfo.put("http_failure", "" + httpFailCount);
            attachInfo.put("sotp_success", "" + tcpSuccessCount);
            attachInfo.put("sotp_failure", "" + tcpFailCount);
            LogUtil.logMonitor("o_network_exception", 1, attachInfo);
            LogUtil.e("NetworkPerformanceMonitor-checkNetwork:" + httpRate + "/" + sotpRate);
        }

    }

    private void reset() {
        httpFailCount = 0;
        httpSuccessCount = 0;
        tcpSuccessCount = 0;
        tcpFailCount = 0;
    }
}
