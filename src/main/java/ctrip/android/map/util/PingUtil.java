package ctrip.android.map.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Pings a host with the system's ping command. */
public class PingUtil {

    /** Sends count echo requests to host, appends ping's output to out, and tells whether any was answered. */
    public static boolean ping(String host, int count, StringBuffer out) {
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), "-W", "2", host)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            return process.waitFor() == 0;
        } catch (Exception e) {
            out.append(e);
            return false;
        }
    }
}
