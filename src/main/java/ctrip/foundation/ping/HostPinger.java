package ctrip.foundation.ping;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ctrip.android.map.util.PingUtil;

/**
 * Measures the round trip to a host with the system ping command (PingUtil) and reports the average.
 * pingHost blocks until ping ends, so call it off the main thread.
 */
public class HostPinger {

    public interface HostPingFinishedListener {
        /**
         * The average round trip in ms, or -1 when the host did not answer.
         */
        void onHostPingFinished(String ip, float pingAvg);
    }

    private static final int PING_COUNT = 3;
    /** ping's summary line, "rtt min/avg/max/mdev = 20.1/25.3/30.2/4.1 ms" (or "round-trip ..."). */
    private static final Pattern SUMMARY = Pattern.compile("=\\s*([\\d.]+)/([\\d.]+)/([\\d.]+)");

    private final HostPingFinishedListener listener;

    public HostPinger(HostPingFinishedListener listener) {
        this.listener = listener;
    }

    public void pingHost(String ip) {
        StringBuffer out = new StringBuffer();
        PingUtil.ping(ip, PING_COUNT, out);
        Matcher matcher = SUMMARY.matcher(out);
        float average = matcher.find() ? Float.parseFloat(matcher.group(2)) : -1;
        if (listener != null) {
            listener.onHostPingFinished(ip, average);
        }
    }
}
