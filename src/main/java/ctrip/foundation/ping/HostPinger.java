package ctrip.foundation.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Measures the round trip to a host with the system ping command and reports the average.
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
        float average = -1;
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", String.valueOf(PING_COUNT), "-W", "2", ip)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = SUMMARY.matcher(line);
                if (matcher.find()) {
                    average = Float.parseFloat(matcher.group(2));
                }
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            average = -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        if (listener != null) {
            listener.onHostPingFinished(ip, average);
        }
    }
}
