/*
 * Chooses by score which server IP and port a task connects to, and opens the socket. A lazily
 * created singleton keeps two maps under one lock: IP scores seeded at 0 and port scores seeded at
 * 10000 from CommConfig's lists. In production, selectServerIp and selectPort pick the highest
 * score while skipping one excluded entry; other environments read the address from the test
 * configuration. decayScores lowers scores after a failure, and refreshScores, at most once per 30
 * seconds, reseeds the maps and pings each IP on a background thread to set fresh IP scores.
 * createSocket connects with the configured timeouts and logs a monitor event for each success or
 * failure.
 */
package ctrip.business.comm;

import ctrip.android.basebusiness.env.Env;
import ctrip.business.iplist.RouteConfig;
import ctrip.foundation.ping.HostPinger;
import ctrip.foundation.util.ExceptionUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器选择管理器(评分方式)
 */
public class ServerScoreManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile ServerScoreManager instance = null;

    /**
     * Starts at 0, so the first refreshScores call always passes the 30-second check.
     */
    private long lastRefreshTime = 0;
    /**
     * Every read and write of both score maps in this class takes this lock, including the ping
     * callbacks through updateIpScore.
     */
    private final Object lock = new Object();

    /**
     * Higher scores are preferred; ping results set values from 0 to 10000, or -100 when a host
     * gives no average.
     */
    private HashMap<String, Integer> ipScores = new HashMap<String, Integer>();
    private HashMap<Integer, Integer> portScores = new HashMap<Integer, Integer>();

    private ServerScoreManager() {
        loadServers();
    }

    public static ServerScoreManager getInstance() {
        if (instance == null) {
            synchronized (ServerScoreManager.class) {
                if (instance == null) {
                    instance = new ServerScoreManager();
                }
            }
        }

        return instance;
    }

    /**
     * put overwrites, so each call resets every listed IP to 0 and every listed port to 10000,
     * erasing earlier decay; entries for IPs no longer listed stay in the map.
     */
    private void loadServers() {
        synchronized (lock) {
            for (String serverIP : CommConfig.getInstance().getTotalServerIPList()) {
                ipScores.put(serverIP, 0);
            }

            for (Integer serverPort : CommConfig.getInstance().shortPorts) {
                portScores.put(serverPort, 10000);
            }
            for (Integer serverPort : CommConfig.getInstance().asyncSocketPorts) {
                portScores.put(serverPort, 10000);
            }
        }
    }

    /**
     * Resolves the address with InetAddress.getByName, connects with the configured connect
     * timeout, then sets the read timeout, disables Nagle and linger and enables keep-alive. On an
     * IOException it closes the half-open socket and rethrows the same exception, so the caller
     * sees the original error.
     */
    public static Socket createSocket(String ip, int port, CommTask task) throws IOException {
        long startTimeMS = System.currentTimeMillis();
        Socket socket = null;
        String currentNetworkInfo = NetworkStateUtil.getNetworkTypeInfo();
        HashMap<String, String> connectionMonitorInfor = new HashMap<String, String>();
        connectionMonitorInfor.put("networkInfo", currentNetworkInfo);
        connectionMonitorInfor.put("serverIP", ip);
        connectionMonitorInfor.put("serverPort", port + "");
        connectionMonitorInfor.put("taskTraceId", task.getSerialNumber());
        // "1" when RouteConfig counts the IP as an oversea host, otherwise "0".
        connectionMonitorInfor.put("akamai", RouteConfig.isOverseaHost(ip) ? "1" : "0");
        try {
            socket = new Socket();
            InetAddress serverIP = InetAddress.getByName(ip);
            SocketAddress remoteAddress = new InetSocketAddress(serverIP, port);
            socket.connect(remoteAddress, CommConfig.getConnectTimeOut());
            socket.setSoTimeout(CommConfig.getReadTimeoutInterval());
            socket.setTcpNoDelay(true);
            socket.setSoLinger(false, 0);
            socket.setKeepAlive(true);

            // Elapsed seconds from a float division, e.g. 1234 ms gives 1.234.
            double gap = (System.currentTimeMillis() - startTimeMS) / 1000.0f;
            connectionMonitorInfor.put("connectionID", "" + socket.hashCode());
            connectionMonitorInfor.put("exception", "");
            CommLogUtil.logMonitor("o_connection_success", gap, connectionMonitorInfor);
            return socket;

        } catch (IOException e) {
            double gap = (System.currentTimeMillis() - startTimeMS) / 1000.0f;
            connectionMonitorInfor.put("exception", ExceptionUtil.getExceptionDetailInfor(e));
            CommLogUtil.logMonitor("o_connection_fail", gap, connectionMonitorInfor);
            CommLogUtil.e("socket_factory", "获取连接失败：" + e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    CommLogUtil.e("socket_factory", "关闭连接失败：" + e1);
                }
            }
            throw e;
        }
    }
    /**
     * In production, an IP equal to exceptFor (ignoring case) or without a score entry is skipped,
     * and strict > keeps the first of equal scores: with A=0, B=5000, C=5000, B wins. If nothing
     * qualifies, CommConfig's default IP is returned. Other environments ignore exceptFor.
     */
    public static String selectServerIp(CommTask task, String exceptFor) {
        String iP = "";
        if (Env.isProductEnv()) {
            iP = CommConfig.getInstance().getDefaultServerIP();
            int maxScore = Integer.MIN_VALUE;
            synchronized (getInstance().lock) {
                for (String serverIP : CommConfig.getInstance().getTotalServerIPList()) {
                    if (exceptFor != null && exceptFor.equalsIgnoreCase(serverIP)) {
                        continue;
                    }
                    if (getInstance().ipScores.containsKey(serverIP)) {
                        int score = getInstance().ipScores.get(serverIP);
                        if (score > maxScore) {
                            iP = serverIP;
                            maxScore = score;
                        }
                    }
                }
            }
            // Reached when the default IP is null or empty and no scored IP was picked.
            if (iP == null || iP.length() == 0) {
                iP = "203.0.113.27";
            }
        }else if (Env.isBaolei()){
            iP = CommConfig.getInstance().getSotpTestConfig().getSpecialProductIP(task.getServiceCode());
        }else{
            iP = CommConfig.getInstance().getSotpTestConfig().getServerIP(task.getServiceCode());
        }
        return iP;

    }

    /**
     * In production, type 0 returns httpsPort without scoring; type 1 scores shortPorts with
     * pop3sPort as the fallback; type 2 scores asyncSocketPorts with httpsPort as the fallback;
     * any other type leaves 0. An exceptFor of 0 excludes nothing.
     */
    public static int selectPort(CommTask task, int exceptFor, int type) {
        int maxScore = Integer.MIN_VALUE;
        int port = 0;
        if (Env.isProductEnv()) {
            switch (type) {
                case 0:
                    port = CommConfig.getInstance().httpsPort;
                    break;

                case 1:
                    port = CommConfig.getInstance().pop3sPort;
                    synchronized (getInstance().lock) {
                        for (Integer serverPort : CommConfig.getInstance().shortPorts) {
                            if (exceptFor != 0 && exceptFor == serverPort) {
                                continue;
                            }
                            if (getInstance().portScores.containsKey(serverPort)) {
                                int score = getInstance().portScores.get(serverPort);
                                if (score > maxScore) {
                                    port = serverPort;
                                    maxScore = score;
                                }
                            }
                        }
                    }

                    break;

                case 2:
                    port = CommConfig.getInstance().httpsPort;
                    synchronized (getInstance().lock) {
                        for (Integer serverPort : CommConfig.getInstance().asyncSocketPorts) {
                            if (exceptFor != 0 && exceptFor == serverPort) {
                                continue;
                            }
                            if (getInstance().portScores.containsKey(serverPort)) {
                                int score = getInstance().portScores.get(serverPort);
                                if (score > maxScore) {
                                    port = serverPort;
                                    maxScore = score;
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }else if (Env.isBaolei()){
            port = CommConfig.getInstance().getSotpTestConfig().getSecurePort(task.getServiceCode());
        }else{
            port = CommConfig.getInstance().getSotpTestConfig().getAsyncPort(task.getServiceCode());
        }

        // A port still 0, from an unknown type or an empty test setting, becomes 443.
        return port == 0 ? 443 : port;
    }

    /**
     * Takes the same lock that decayScores already holds; Java monitors are reentrant, so the
     * nested call does not block.
     */
    private static void updateIpScore(String ip, int score) {
        ServerScoreManager sanager = ServerScoreManager.getInstance();
        synchronized (sanager.lock) {
            sanager.ipScores.put(ip, score);
        }
    }

    private static void updatePortScore(int port, int score) {
        ServerScoreManager sanager = ServerScoreManager.getInstance();
        synchronized (sanager.lock) {
            sanager.portScores.put(port, score);
        }
    }

    /**
     * Lowers both scores after a failure: positive halves (10000 → 5000, 1 → 0), zero drops to
     * -100, negative doubles (-100 → -200 → -400), stopping at Integer.MIN_VALUE rather than
     * wrapping. A null or empty ip changes nothing, not even the port.
     */
    public static void decayScores(String ip, int port) {
        if (ip == null || ip.length() == 0) {
            return;
        }
        ServerScoreManager sanager = ServerScoreManager.getInstance();
        synchronized (sanager.lock) {
            if (sanager.ipScores.containsKey(ip)) {
                int score = sanager.ipScores.get(ip);
                if (score > 0) {
                    updateIpScore(ip, score / 2);
                } else if (score < 0) {
                    updateIpScore(ip, score > Integer.MIN_VALUE / 2 ? score * 2 : Integer.MIN_VALUE);
                } else {
                    updateIpScore(ip, -100);
                }
            }

            Integer portKey = (int)port;
            if (sanager.portScores.containsKey(portKey)) {
                int score = sanager.portScores.get(portKey);
                if (score > 0) {
                    updatePortScore(port, score / 2);
                } else if (score < 0) {
                    updatePortScore(port, score > Integer.MIN_VALUE / 2 ? score * 2 : Integer.MIN_VALUE);
                } else {
                    updatePortScore(port, -100);
                }
            }
        }
    }


    /**
     * Returns early when less than 30000 ms have passed, e.g. 29999 ms after the last refresh.
     * lastRefreshTime is stamped before any work, so calls inside the window skip even while pings
     * are still running. loadServers resets IP scores to 0 first, and the pings then overwrite
     * them one by one as results arrive.
     */
    public void refreshScores() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastRefreshTime < 1000 * 30) {
            return;
        }

        lastRefreshTime = System.currentTimeMillis();

        loadServers();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final String ip : CommConfig.getInstance().getTotalServerIPList()) {
                    HostPinger pinger = new HostPinger(new HostPinger.HostPingFinishedListener() {
                        @Override
                        public void onHostPingFinished(String ip, float pingAvg) {
                            int score;
                            // Score is 10000 minus the rounded average, floored at 0: an average
                            // of 35.6 gives 9964 and an average of 12000 gives 0, so a reachable
                            // host never scores below an unreachable one at -100.
                            if (pingAvg > 0) {
                                score = Math.max(0, Math.round(10000 - pingAvg));
                            } else {
                                score = -100;
                            }
                            updateIpScore(ip, score);

                        }
                    });

                    pinger.pingHost(ip);
                }
            }
        }).start();
    }
}
