/*
 * Reads the comma-separated IP_LIST config once, keeps only entries with a colon, and starts a
 * daemon thread that hands each host to a HostPinger. Results come back through onHostPingFinished
 * into a host-keyed map. Each getSortedPingIpList call sorts a copy of the list by that map as it
 * stands, so the order can change while pings are still pending.
 */
package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.mobile.common.DispatcherContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.foundation.ping.HostPinger;

/**
 * Pings the hosts of the config's IP_LIST once, in the background, and orders the list by their
 * round trips: the fastest first, hosts that did not answer (or not yet) after, in list order.
 */
public class ConnectionIPByPing implements HostPinger.HostPingFinishedListener {
    private static ConnectionIPByPing instance;
    private final List<String> ipList = new ArrayList<>();
    /**
     * Keyed by host without the port; the callback writes to it while a sort may read it.
     */
    private final Map<String, Float> pingAverages = new ConcurrentHashMap<>();

    public static synchronized ConnectionIPByPing getInstance() {
        if (instance == null) {
            instance = new ConnectionIPByPing();
        }
        return instance;
    }

    private ConnectionIPByPing() {
        for (String ip : DispatcherContext.getInstance().getConfigString("IP_LIST", "").split(",")) {
            if (ip.contains(":")) {
                ipList.add(ip);
            }
        }
        Thread pinger = new Thread(new Runnable() {
            @Override
            public void run() {
                HostPinger hostPinger = new HostPinger(ConnectionIPByPing.this);
                for (String ip : ipList) {
                    hostPinger.pingHost(ip.split(":")[0]);
                }
            }
        }, "UBT-ping");
        pinger.setDaemon(true);
        pinger.start();
    }

    @Override
    public void onHostPingFinished(String ip, float pingAvg) {
        // A negative average is dropped, so that host sorts as if it never answered.
        if (pingAvg >= 0) {
            pingAverages.put(ip, pingAvg);
        }
    }

    public List<String> getSortedPingIpList() {
        List<String> sorted = new ArrayList<>(ipList);
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Float.compare(average(a), average(b));
            }
        });
        return sorted;
    }

    /**
     * Example: with averages h2=12.5 and h3=40 and none for h1, the list h1:80,h2:80,h3:443 sorts
     * into h2:80, h3:443, h1:80.
     */
    private float average(String ipWithPort) {
        Float average = pingAverages.get(ipWithPort.split(":")[0]);
        return average == null ? Float.MAX_VALUE : average;
    }
}
