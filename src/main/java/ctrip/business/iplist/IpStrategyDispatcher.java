/*
 * Chooses the IP and port for each communication task and records task failures. An available IPv6
 * address wins outright. Otherwise the useIPtrategyV2 switch routes every call either to
 * IpWeightManager or to ServerScoreManager, so weights and scores are only updated by the path
 * that the switch currently selects.
 */
package ctrip.business.iplist;

import android.text.TextUtils;

import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.CommTask;
import ctrip.business.comm.Ipv6NetworkChecker;
import ctrip.business.comm.ServerScoreManager;
import ctrip.business.comm.TaskFailEnum;
import ctrip.foundation.util.LogUtil;

/**
 * ip地址/端口分配，使用策略模式
 */
public class IpStrategyDispatcher {

    /**
     * A single shared dispatcher instance, returned by every getDispatcher call.
     */
    static Dispatcher defaultDispatcher = new DefaultDispatcher();

    public static Dispatcher getDispatcher() {
        return defaultDispatcher;
    }

    public interface Dispatcher {
        /**
         * 获取任务的请求IP地址
         *
         * @return IP addr
         */

        String getIPForTask(CommTask task, String error);

        /**
         * 获取任务分配的port
         */
        int getPortForTask(CommTask task, int port0, int port1);

        /**
         * 报告任务的请求结果
         *
         * @param ip   ip addr
         * @param port port
         * @param code {@link TaskFailEnum}
         */
        void reportTaskFail(String ip, int port, TaskFailEnum code);
    }

    public static class DefaultDispatcher implements Dispatcher {
        @Override
        public void reportTaskFail(String ip, int port, TaskFailEnum code) {
            IpStrategyDispatcher.reportTaskFail(ip, port, code);
        }

        /**
         * The error argument is used only on the ServerScoreManager path; the weight path ignores
         * it.
         */
        @Override
        public String getIPForTask(CommTask task, String error) {
            String ip = Ipv6NetworkChecker.getAvailableIpV6();
            if (!TextUtils.isEmpty(ip)) {
                LogUtil.d("IPStrategyDispatcher", "createSocket: ====当前ip" + ip);
                return ip;
            }
            if (CommConfig.getInstance().getSOTPSwitchProvider().useIPtrategyV2()) {
                ip = IpWeightManager.getInstance().selectIP(task);
            } else {
                ip = ServerScoreManager.selectServerIp(task, error);
            }
            CommLogUtil.e("IPStrategyDispatcher", "getIPForTask:" + ip);
            return ip;
        }

        @Override
        public int getPortForTask(CommTask task, int port0, int port1) {
            // port0 and port1 are used only on the ServerScoreManager path; the weight path picks
            // from CommConfig's port list instead.
            int port;
            if (CommConfig.getInstance().getSOTPSwitchProvider().useIPtrategyV2()) {
                port = IpWeightManager.getInstance().selectPort(task);
            } else {
                port = ServerScoreManager.selectPort(task, port0, port1);
            }
            CommLogUtil.e("IPStrategyV2", "getPortForTask:" + port);
            return port;
        }
    }

    /**
     * On the weight path every result code is forwarded, including NO_FAIL, which can restore a
     * failed IP. On the score path only CONNECTION_FAIL and RECEIVE_LENGTH_FAIL decay scores;
     * every other code is dropped.
     */
    static void reportTaskFail(String ip, int port, TaskFailEnum code) {
        CommLogUtil.e("IPStrategyV2", "报告task完毕：" + code);
        if (CommConfig.getInstance().getSOTPSwitchProvider().useIPtrategyV2()) {
            IpWeightManager.getInstance().updateWeight(ip, port, code);
        } else {
            if (code == TaskFailEnum.CONNECTION_FAIL || code == TaskFailEnum.RECEIVE_LENGTH_FAIL) {
                ServerScoreManager.decayScores(ip, port);
            }
        }
    }
}
