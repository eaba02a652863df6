package ctrip.android.map.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Pings a host with the system's ping command. */
public class PingUtil {

    /** Sends count echo requests to host, appends ping's output to out, and tells whether any was answered. */
    public static boolean ping(String host, int count, StringBuffer out) {
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", String.valueOf(count), "-W", "2", host)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            return process.waitFor() == 0;
        } catch (Exception e) {
            out.append(e);
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
