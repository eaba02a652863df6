/*
 * Keeps one heartbeat task cycling on TimerHandler for a single AsyncConnection. scheduleHeartBeat
 * posts the task after interval milliseconds. When the task runs it sends only while the app is in
 * the foreground, and only a successful send reschedules it. The loop therefore stops when a send
 * fails, when the app is in the background at run time, or when the connection is null. After any
 * of these, scheduleHeartBeat must be called again to restart it.
 */
package ctrip.business.heartbeat;

import ctrip.business.comm.AsyncConnection;
import ctrip.business.util.TimerHandler;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;

public class HeartBeatScheduler {
    private AsyncConnection connection;
    private Runnable heartBeatTask;
    private PacketFactory packetFactory;
    private long interval = 15000;
    public HeartBeatScheduler(AsyncConnection connection, long interval) {
        this.interval = interval;
        this.connection = connection;
        heartBeatTask = new Runnable() {
            @Override
            public void run() {
                if (AppInfoUtil.isAppOnForeground()) {
                    sendHeartBeat();
                }
            }
        };
        packetFactory = new PacketFactory();
    }

    public void scheduleHeartBeat() {
        LogUtil.e("AsyncConnection-heatBeat", "延迟发送心跳");
        // Clears any earlier posting of this same task before posting again, so repeated calls
        // restart the delay from now instead of queuing extra sends.
        TimerHandler.getInstance().removeCallbacks(heartBeatTask);
        TimerHandler.getInstance().postDelayed(heartBeatTask, interval);
    }

    private void sendHeartBeat() {
        if (connection != null) {
            LogUtil.e("AsyncConnection-heatBeat", "发送心跳");
            connection.sendHeartbeat(packetFactory.createPacket(), new AsyncConnection.ResultCallback(){
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        LogUtil.e("AsyncConnection-heatBeat", "发送心跳成功再次延迟发送");
                        scheduleHeartBeat();
                    } else {
                        LogUtil.e("AsyncConnection-heatBeat", "发送心跳失败");
                    }
                }
            });
        }
    }
}
