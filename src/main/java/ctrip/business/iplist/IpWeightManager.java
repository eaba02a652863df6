/*
 * Keeps a weight per server IP and picks among them for each request. Weights come from background
 * TCP connect probes and from the results of individual tasks. refreshWeights submits a probe task
 * to a single-thread executor and tags it with a ticket number. A newer refresh changes the
 * ticket, so an older task aborts at its next check instead of overwriting newer results. selectIP
 * reads the shared weight map to choose a top-weighted IP, selectPort cycles through the
 * configured ports, and any weight change is reported to the registered listener.
 */
package ctrip.business.iplist;

import ctrip.android.basebusiness.env.Env;
import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.CommTask;
import ctrip.business.comm.TaskFailEnum;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IpWeightManager {
    private static volatile IpWeightManager instance;
    /**
     * Read once from the sotp.server.port system property, defaulting to 443; every probe connects
     * to this port.
     */
    private static int defaultPort = Integer.getInteger("sotp.server.port", 443);
    /**
     * Used in milliseconds, both as the connect timeout and as the scale for probe weights.
     */
    private static int connectTimeout = 3000;

    /**
     * Incremented by each refreshWeights call; each task compares its own copy against this value
     * to detect that it has been superseded.
     */
    private volatile long ticket = 0;
    /**
     * Written by the probe thread and by updateWeight, and read by selectIP on request threads,
     * hence the concurrent map.
     */
    private Map<String, Integer> ipWeights = new ConcurrentHashMap<>();
    /**
     * -1 means no port has been handed out yet, so the next selectPort starts from the first
     * configured port.
     */
    private int lastPort = -1;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface WeightListener {
        void onWeightChanged();
    }

    private WeightListener listener;

    private IpWeightManager() {}

    public static synchronized IpWeightManager getInstance() {
        if (instance == null) {
            instance = new IpWeightManager();
        }

        return instance;
    }

    /**
     * Sets each given IP to 100 and leaves other entries untouched; a null or empty pool throws.
     */
    public void initWeights(List<String> ipPool) {
        if (ipPool == null || ipPool.isEmpty())
            throw new RuntimeException("origin List must not EMPTY");

        for (String ip : ipPool) {
            ipWeights.put(ip, 100);
        }
    }

    // 向业务层提供选人能力
    public String selectIP(CommTask task) {
        // In the product environment the highest weight wins, and ties are broken at random. For
        // example, with {A:2900, B:2900, C:0} either A or B is returned. The oversea gateway host
        // is skipped unless the route switch is on.
        if (Env.isProductEnv()) {
            // 返回权重最高的IP列表
            List<String> weightedIPs = new ArrayList<>();
            int maxWeight = -1;
            for (Map.Entry<String, Integer> entry : ipWeights.entrySet()) {
                if ( !RouteConfig.isAkamaiEnabled() && RouteConfig.isOverseaHost(entry.getKey())) {
                    continue;
                }
                if (entry.getValue() > maxWeight) {
                    maxWeight = entry.getValue();
                    weightedIPs.clear();
                    weightedIPs.add(entry.getKey());
                } else if (entry.getValue() == maxWeight) {
                    weightedIPs.add(entry.getKey());
                }
            }

            // 从列表中随机返回一个
            int index = new Random().nextInt(weightedIPs.size());
            return weightedIPs.get(index);
        } else {
            if (Env.isBaolei())
                return CommConfig.getInstance().getSotpTestConfig().getSpecialProductIP(task.getServiceCode());
            else
                return CommConfig.getInstance().getSotpTestConfig().getServerIP(task.getServiceCode());
        }
    }

    public int selectPort(CommTask task) {
        if (Env.isProductEnv()) {
            // 分配策略，轮询的方式
            List<Integer> ports = CommConfig.getInstance().asyncSocketPorts;
            int index = ports.indexOf(lastPort);
            if (index == -1) { // not found
                lastPort = ports.get(0);
                return lastPort;
            } else {
                lastPort = ports.get((index + 1) % ports.size());
                return lastPort;
            }
        } else {
            if (Env.isBaolei())
                return CommConfig.getInstance().getSotpTestConfig().getSecurePort(task.getServiceCode());
            else
                return CommConfig.getInstance().getSotpTestConfig().getAsyncPort(task.getServiceCode());
        }
    }

    /**
     * IPs with no weight entry are ignored. CONNECTION_FAIL sets the weight to 0 and any other
     * failure sets it to 5. NO_FAIL lifts a weight of 5 or below to 105, above the seed of 100,
     * and otherwise leaves the weight unchanged with no listener call. The listener is notified
     * before the new weight is stored.
     */
    public void updateWeight(String ip, int port, TaskFailEnum code) {
        Integer currentWeight = ipWeights.get(ip);
        if (currentWeight != null) {
            int oldWeight = currentWeight;
            // other failures drop the weight to 5
            int newWeight = 5;
            if (code == TaskFailEnum.CONNECTION_FAIL) {
                newWeight = 0;
            } else if (code == TaskFailEnum.NO_FAIL) {
                if (oldWeight <= 5) {
                    newWeight = 105;
                } else {
                    newWeight = -1;
                }
            }
            if (newWeight != -1) {
                notifyListener();
                ipWeights.put(ip, newWeight);
            }
            logWeights();
        }
    }

    public void setListener(WeightListener listener) {
        this.listener = listener;
    }

    // priorIP如果不存在有效IP，会依次尝试extIP
    public void refreshWeights(final List<String> priorIP, final List<String> extIP, final boolean priorOverseaIP) {
        if (CommLogUtil.isLogOpen()) {
            StringBuilder sb = new StringBuilder();
            for (String ip : priorIP) {
                sb.append(ip + "==");
            }
            StringBuilder sb2 = new StringBuilder();
            for (String ip : extIP) {
                sb2.append(ip + "==");
            }
            CommLogUtil.e("IPStrategyV2", "refreshIPWeightByConnect: preferIPList:" + sb.toString() + ", extIPList:" + sb2.toString() + ", checkAll:" + priorOverseaIP);
        }

        ticket ++;
        executor.submit(new WeightCalcTask(priorIP, extIP, priorOverseaIP, ticket));
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onWeightChanged();
        }
    }

    /**
     * One probe round. Its measurements go into tempWeights and replace the shared map only at the
     * end, so selectIP never sees a half-finished round.
     */
    private class WeightCalcTask implements Runnable {
        final List<String> preferIPs;
        final List<String> alternateIPs;
        final boolean checkAll;
        final long ticket;
        private Map<String, Integer> tempWeights = new HashMap<>();

        public WeightCalcTask(List<String> priorIPList, List<String> extIPList, boolean priorOverseaIP, long ticket) {
            this.preferIPs = priorIPList;
            this.alternateIPs = extIPList;
            this.checkAll = priorOverseaIP;
            this.ticket = ticket;
        }

        @Override
        public void run() {
            try {
                // checkTicket throws when a newer refresh exists; the exception is caught in run,
                // so a stale round stops quietly after logging.
                checkTicket();
                boolean preferIPFlag = false;

                HashMap<String, String> monitorMap = new HashMap<>();
                monitorMap.put("prior", preferIPs == null ? "" : StringUtil.join(preferIPs.toArray(), ","));
                monitorMap.put("alternate", alternateIPs == null ? "" : StringUtil.join(alternateIPs.toArray(), ","));
                LogUtil.logMonitor("o_network_weight_start", 1, monitorMap);

                for (String ip : preferIPs) {
                    checkTicket();
                    if ( !RouteConfig.isAkamaiEnabled() && RouteConfig.isOverseaHost(ip)) {
                        continue;
                    }
                    int weight = measureLatency(ip);
                    tempWeights.put(ip, weight);
                    // A single reachable preferred IP is enough to skip probing the alternate
                    // group, unless checkAll is set.
                    if (weight > 0) preferIPFlag = true;
                }

                // checkAll carries IpStrategy's preferOversea, so when oversea is preferred the
                // global group is always probed as well.
                if (!preferIPFlag || checkAll) {
                    for (String ip : alternateIPs) {
                        checkTicket();
                        if ( !RouteConfig.isAkamaiEnabled() && RouteConfig.isOverseaHost(ip)) {
                            continue;
                        }
                        int weight = measureLatency(ip);
                        tempWeights.put(ip, weight);
                    }
                } else {
                    // Unprobed alternates get weight 0, so selectIP picks them only when every
                    // preferred IP also measured 0.
                    for (String ip : alternateIPs) {
                        if ( !RouteConfig.isAkamaiEnabled() && RouteConfig.isOverseaHost(ip)) {
                            continue;
                        }
                        tempWeights.put(ip, 0);
                    }
                }

                if (tempWeights != null && !tempWeights.isEmpty()) {
                    // The ticket is checked again right before writing, so a round that was
                    // superseded while probing cannot replace newer weights.
                    checkTicket();
                    // The removal set is taken before putAll, so IPs missing from this round, such
                    // as ones dropped by updateIPLists, leave the map. Newly listed IPs enter it.
                    Set<String> removeSet = new HashSet<>(ipWeights.keySet());
                    removeSet.removeAll(tempWeights.keySet());
                    ipWeights.putAll(tempWeights);
                    ipWeights.keySet().removeAll(removeSet);
                    tempWeights.clear();
                    notifyListener();
                }

                reportWeights();
            } catch (Exception e) {
                e.printStackTrace();
                CommLogUtil.e("IPStrategyV2", "weight calc error:" +e.getMessage());
            }
        }

        private void checkTicket() {
            if (ticket != IpWeightManager.this.ticket) {
                CommLogUtil.e("IPStrategyV2", "checkTicket wrong");
                throw new IllegalArgumentException("current runnable ticket wrong, stop right now!");
            }
        }
    }

    /**
     * Returns 0 when the connect fails or times out. Otherwise it returns timeout minus latency
     * plus 100; for example, a 200 ms connect gives 3000 - 200 + 100 = 2900, and the range is 100
     * to 3100.
     */
    private int measureLatency(String ip) {
        int result = 0;
        Socket socket = new Socket();
        try {
            long start = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(ip, defaultPort), connectTimeout);
            long end = System.currentTimeMillis();
            long latency = end - start;
            // A negative difference, caused by the wall clock moving backwards, is treated as a
            // full timeout, giving the minimum weight of 100.
            latency = latency < 0 ? connectTimeout : latency;
            result = (int) (connectTimeout - latency) + 100;
            // With the route switch on, the oversea gateway host gets a fixed 3105 whenever it
            // connects. That is above any measured weight, so selectIP prefers it.
            if (RouteConfig.isAkamaiEnabled() && RouteConfig.isOverseaHost(ip)) {
                result = connectTimeout + 105;
            }
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * successCount is the number of IPs with a weight above 0 after the round, including weights
     * set by updateWeight.
     */
    private void reportWeights() {
        HashMap<String, String> monitorMap = new HashMap<>();
        int successCount = 0;
        if (ipWeights != null) {
            for (Map.Entry<String, Integer> entry : ipWeights.entrySet()) {
                monitorMap.put(entry.getKey(), entry.getValue() + "");
                if (entry.getValue() > 0)
                    successCount++;
            }
        }
        LogUtil.logMonitor("o_network_weight_complete", successCount, monitorMap);
    }

    private void logWeights() {
        if (!CommLogUtil.isLogOpen())
            return;
        StringBuilder sb = new StringBuilder();
        if (ipWeights != null) {
            for (Map.Entry<String, Integer> entry : ipWeights.entrySet()) {
                sb.append("ip:" + entry.getKey() + ", weight:" + entry.getValue() + " | ");
            }
        }
        CommLogUtil.e("IPStrategyV2", "current weights:" + sb.toString());
    }
}
