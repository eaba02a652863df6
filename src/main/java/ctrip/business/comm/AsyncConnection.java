/*
 * Runs business requests over one reusable TCP socket per instance, writing them in order on a
 * private single-thread executor and matching replies that arrive through a SocketReceiver.
 * sendRequest queues a task; on the executor, dispatch asks prepareSend to reuse or open the
 * socket and then writes the request bytes. Replies go to onReceiveResponse, which either logs a
 * heartbeat pong or finds the pending task by message number. pendingTasks, socketTasks and
 * socketConnectTimes are shared between the executor thread and the receiver callbacks. On a
 * network error, every task recorded against the broken socket fails through failTask and
 * finishTask.
 */
package ctrip.business.comm;

import ctrip.business.handle.SerializeWriter;
import ctrip.business.heartbeat.HeartBeatScheduler;
import ctrip.business.heartbeat.Packet;
import ctrip.business.heartbeat.PacketFactory;
import ctrip.business.iplist.RouteConfig;
import ctrip.business.iplist.IpStrategyDispatcher;
import ctrip.foundation.util.LogUtil;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 非阻塞通信实现，自定义线程池和数据接收方式
 */

public class AsyncConnection extends ConnectionTask {
    /**
     * In-flight tasks keyed by serial number: filled before each dispatch and emptied by
     * finishTask, so a reply whose number is missing here counts as a response without a task.
     */
    private final ConcurrentHashMap<String, CommTask> pendingTasks = new ConcurrentHashMap<String, CommTask>();
    /**
     * Tasks written on each socket, so that when a socket breaks every request still waiting on it
     * can be failed together.
     */
    private final ConcurrentHashMap<Socket, List<CommTask>> socketTasks = new ConcurrentHashMap<Socket, List<CommTask>>();
    /**
     * Wall-clock milliseconds at which each socket was created; used to report alive time in
     * seconds and to set each task's ping score.
     */
    private final ConcurrentHashMap<Socket, Long> socketConnectTimes = new ConcurrentHashMap<Socket, Long>();

    /**
     * Changed only by onNetworkFailed, and only to BROKEN on an AKAMAIM connection.
     */
    ConnectionStatus status = ConnectionStatus.ALIVE;
    long sendRequestCount = 0;

    ConnectionType connectionType;

    /**
     * Shared across instances; each constructor takes the current value as its index and then
     * increments it.
     */
    static int instanceCount;

    IpStrategyDispatcher.Dispatcher connectionInfoProvider;

    int index;

    /**
     * The running flag is volatile because stopHeartbeat may set it from another thread.
     * prepareSend reads it on the executor and opens a new socket while it is true.
     */
    private static class ExecutorHolder {
        private ExecutorService executor;
        private volatile boolean running = false;

        boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    /**
     * Holds at most five recent server-side durations in seconds, oldest first; recordTaskInterval
     * trims it and getPerformanceWeight averages it.
     */
    ConcurrentLinkedQueue<Double> taskIntervals;

    private ExecutorHolder executorHolder;

    private HeartBeatScheduler heartbeat;

    private SocketReceiver socketConnector;

    public enum ConnectionStatus {
        ALIVE, BROKEN
    }

    ;

    public enum ConnectionType {
        NORMAL, AKAMAIM
    }


    public AsyncConnection(ConnectionType connectionType, IpStrategyDispatcher.Dispatcher connectionInfoProvider) {
        this.connectionType = connectionType;
        this.connectionInfoProvider = connectionInfoProvider;
        startTime = System.currentTimeMillis();
        // The index is used in ipInfo strings as "index_socketHash" to tell connections apart.
        index = instanceCount++;

        // 每个连接维护一个单线程执行器
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A single worker thread runs requests and heartbeats in submission order, so their writes
        // on the shared socket are not interleaved with each other.
        executorHolder = new ExecutorHolder();
        executorHolder.executor = executor;

        taskIntervals = new ConcurrentLinkedQueue<Double>();

        // Without a scheduler, heartbeat stays null and sendRequest skips scheduling pings.
        if (PacketFactory.isHeartBeatEnabled()) {
            //心跳使用，通信框架中可选
            LogUtil.e("AsyncConnection-heatBeat", "初始化心跳发送器");
            heartbeat = new HeartBeatScheduler(this, PacketFactory.getHeartBeatInterval());
        }

        // Received frames go to onReceiveResponse and receive errors to onNetworkFailed with no
        // task, which fails every task registered on that socket.
        socketConnector = new SocketReceiver(new SocketReceiver.ReceiveListener() {

            @Override
            public void onData(byte[] bytes, Socket socket, int resultCode, long completeTime) {
                onReceiveResponse(bytes, socket, resultCode, completeTime);
            }

            @Override
            public void onError(Socket socket, TaskFailEnum error, Exception e) {
                onNetworkFailed(socket, null, error, e);
            }
        });
    }

    /**
     * 发起业务请求
     */
    public void sendRequest(final CommTask task, CommTask.TaskCallback listener) {
        // The caller thread only sets the connection type and callback; all socket work happens
        // later on the executor.
        task.candidateIps.add("1");
        LogUtil.e("AsyncConnection", "使用" + index + "发送请求");
        task.setConnectionType(connectionType);
        task.setCallback(listener);
        executorHolder.executor.submit(new Runnable() {
            @Override
            public void run() {
                sendRequestCount++;
                task.candidateIps.add("2");
                // Registered before the write, so a reply that arrives quickly on the receiver
                // thread can already find the task.
                pendingTasks.put(task.getSerialNumber(), task);
                // A false result means the task was cancelled, failed or could not connect; in
                // those paths the task has already been finished with its callback, so nothing
                // more is done here.
                boolean sendResult = dispatch(task);
                CommLogUtil.e("AsyncConnection2", "sendRequest result:" + sendResult + ", socket:" + socket.toString()+"," + task.getSerialNumber());
                if (sendResult) {
                    // socket is the field that dispatch may have just replaced, so the task is
                    // recorded against the socket it was actually written to.
                    List<CommTask> tasks = socketTasks.get(socket);
                    if (tasks == null) {
                        tasks = new CopyOnWriteArrayList<>();
                        socketTasks.put(socket, tasks);
                    }
                    if (!tasks.contains(task)) {
                        tasks.add(task);
                    }
                    task.candidateIps.add("12");
                    if (heartbeat != null) {
                        heartbeat.scheduleHeartBeat();
                    }
                    task.candidateIps.add("12.1");
                    // Started after every successful send; the receiver is given the current
                    // socket even when it is being reused.
                    socketConnector.startReceive(socket);
                }
            }
        });
    }

    /**
     * 建立连接阶段失败
     */
    public void onConnectFailed(CommTask task, TaskFailEnum reason, Exception e) {
        // Used when a socket cannot be opened; no socket is passed on, so no ping score is set and
        // no other task is failed.
        CommLogUtil.e("AsyncConnection", "onConnectFailed:" + (socket == null ? "" : socket) + "," + (reason == null ? "" : reason) + "," + (e == null ? "" : e));
        failTask(task, null, reason, e);
    }

    /**
     * 发送数据或接收响应阶段失败
     */
    public void onNetworkFailed(Socket socket, CommTask task, TaskFailEnum reason, Exception e) {
        //关闭当前发生异常的连接
        if (socket != null) {
            // Closing the socket first makes the receiver and later sends on it fail, and
            // prepareSend then sees a closed socket and reconnects.
            try {
                socket.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (connectionType == ConnectionType.AKAMAIM) {
            status = ConnectionStatus.BROKEN;
        }

        // The triggering task is failed first and then skipped in the loop below, so its callback
        // runs only once.
        if (task != null) {
            failTask(task, socket, reason, e);
        }
        if (socket != null) {
            List<CommTask> relatedTasks = socketTasks.get(socket);
            if (CommLogUtil.isLogOpen()) {
                CommLogUtil.e("AsyncConnection", "onNetworkFailed:" + (socket == null ? "" : socket) + "," + (reason == null ? "" : reason) + "," + (e == null ? "" : e) + ", " + (relatedTasks == null ? "0" : relatedTasks.size()));
            }
            if (relatedTasks != null) {
                // CopyOnWriteArrayList iterates over a snapshot, so the removals that failTask
                // makes through finishTask do not disturb this loop.
                for (CommTask relatedTask : relatedTasks) {
                    if (relatedTask == null || task == relatedTask) {
                        continue;
                    }
                    failTask(relatedTask, socket, reason, e);
                }
                //并清空socket
                relatedTasks.clear();
                // The mapping is dropped so a later socket with no tasks starts with a fresh list
                // in sendRequest.
                socketTasks.remove(socket);
            }
            HashMap<String, String> extData = new HashMap<>();
            extData.put("connectionID", "" +socket.hashCode());
            // disconnectType is "1" only when the exception message contains that exact read-size
            // text, otherwise "2".
            extData.put("disconnectType", e!= null && e.getMessage() != null && e.getMessage().contains("readByteSize=-1,should be 8")? "1" : "2"); //是否为主动断开
            extData.put("serverIP", socket.getInetAddress() == null ? "EMPTY" : socket.getInetAddress().getHostAddress());
            extData.put("serverPort", "" + socket.getPort());
            extData.put("sendRequestCount", "" + sendRequestCount);
            extData.put("error","" +(reason == null ? "UNKNOW" : reason) + ":" + (e == null ? "NO EXCEPTION:" : e.getMessage()));
            Long connectTime = socketConnectTimes.get(socket);
            // Example: a socket created 12,500 ms ago reports 12.5; a socket with no recorded time
            // reports -1.
            float aliveTime = connectTime == null ? -1 : (System.currentTimeMillis() - connectTime)/ 1000F;
            extData.put("aliveTime", "" + aliveTime); //连接从建立TCP到异常断开所持续的时间
            CommLogUtil.logMonitor("o_connection_disconnect", aliveTime, extData);
            socketConnectTimes.remove(socket);
            if (CommLogUtil.isLogOpen()) {
                String s = "";
                for (Socket key : socketTasks.keySet()) {
                    s += key.toString() + "=====";
                }
                CommLogUtil.e("AsyncConnection","clear socket:" + socket.toString() + ",remain:" + s);
            }
        }
    }

    private void failTask(CommTask task, Socket socket, TaskFailEnum reason, Exception e) {
        if (task == null) {
            return;
        }
        // A null reason is stored as NO_FAIL, so the task never ends up with a null fail type.
        task.setFailType(reason == null ? TaskFailEnum.NO_FAIL : reason);
        task.setException(e);
        task.setFromPool(true);
        finishTask(task, socket);
    }

    /**
     * Common end of every task path (success, failure, cancel): it removes the task from all
     * tracking maps and then invokes its callback.
     */
    private void finishTask(CommTask task, Socket socket) {
        if (task == null) {
            return;
        }

        // Removing the serial number first means a late reply for this task is later counted as a
        // response without a task rather than completing it twice.
        pendingTasks.remove(task.getSerialNumber());
        Collection<List<CommTask>> tasks = socketTasks.values();
        for (List<CommTask> list : tasks) {
            if (list != null) {
                list.remove(task);
            }
        }
        // The ping score is time since socket creation in seconds, for example 3,200 ms gives 3.2;
        // it is skipped when no socket is given.
        if (socket != null && socketConnectTimes.containsKey(socket)) {
            Long connectTime = socketConnectTimes.get(socket);
            if (connectTime != null) {
                task.setPingScore(((float) (System.currentTimeMillis() - connectTime)) / 1000F);
            }
        }
        task.candidateIps.add("14");
        task.invokeCallback();
    }


    /**
     * 收到响应结果
     */
    private void onReceiveResponse(byte[] bytes, Socket socket, int resultCode, long completeTime) {
        // Errors while parsing or handling are caught and logged here; they do not fail any task
        // or close the socket.
        CommLogUtil.e("AsyncConnection", "onReceiveResponse:" + resultCode + "," + completeTime);
        ResponseDataBean result = null;
        try {
            // Only frames with result code 6 are first tried as heartbeat pongs; if parsing gives
            // no packet, the bytes are treated as a normal response.
            if (resultCode == 6) {
                Packet pong = PacketFactory.parse(bytes);
                if (pong != null) {
                    LogUtil.e("AsyncConnection-heatBeat", "收到心跳回包：" + pong.sequence);
                    HashMap<String, String> extData = new HashMap<>();
                    Long connectTime = socketConnectTimes.get(socket);
                    float aliveTime = connectTime == null ? -1 : (System.currentTimeMillis() - connectTime)/ 1000F;
                    extData.put("connectionID", "" +socket.hashCode());
                    extData.put("sequence", "" + pong.sequence);
                    CommLogUtil.logMonitor("o_connection_pong", aliveTime, extData);
                } else {
                    result = ProcoltolHandle.buileResponse(bytes);
                    handleResponse(result, bytes, socket, resultCode, completeTime);
                }
            } else {
                result = ProcoltolHandle.buileResponse(bytes);
                handleResponse(result, bytes, socket, resultCode, completeTime);
            }
        } catch (Exception e) {
            // Alive time stays -1 unless the socket is known and has a recorded creation time.
            float aliveTime = -1;
            HashMap<String, String> extData = new HashMap<>();
            if (socket != null) {
                extData.put("connectionID", "" +socket.hashCode());
                extData.put("exception", e.getMessage());
                if (socketConnectTimes.containsKey(socket)) {
                    Long connectTime = socketConnectTimes.get(socket);
                    aliveTime = ((float) (System.currentTimeMillis() - connectTime)) / 1000F;
                }
            }
            CommLogUtil.logMonitor("o_build_response_error", aliveTime, extData);
            e.printStackTrace();
            CommLogUtil.e("AsyncConnection", "buildResponse Error:" + e.getMessage());
        }
    }

    /**
     * Writes one task on the current socket and returns true only when the bytes were flushed.
     * Time spent in prepareSend is added to the task's connect time, and time after that is added
     * to its parse time in finally, across retries.
     */
    @Override
    protected boolean dispatch(CommTask task) {
        long connectStartTime = System.currentTimeMillis();
        boolean canSend = false;
        try {
            // Each attempt raises the retry index by one.
            task.setRetryIndex(task.getRetryIndex() + 1);
            task.setListener(this);
            task.candidateIps.add("4");
            canSend = prepareSend(task);
            if (canSend) {
                task.candidateIps.add("10");
                //连接使用时间
                task.setConnectTime(System.currentTimeMillis() - connectStartTime + task.getConnectTime());
                // The timer restarts so that parse time, added in finally, excludes the connect
                // phase.
                connectStartTime = System.currentTimeMillis();
                // Checked again after prepareSend, so a cancel that happened while connecting is
                // finished here instead of being sent.
                if (!abortIfCancelled(task) && task.isSuccess() && socket != null) {
                    canSend = true;
                    // In this class, endTime is set to zero only when a new socket is opened and
                    // is raised by one here before each write.
                    endTime++;
                    //发送请求数据
                    byte[] data = task.getRequestBytes();
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(data);
                    outputStream.flush();
                    task.candidateIps.add("11");
                } else {
                    canSend = false;
                }
            } else {
                canSend = false;
            }
        } catch (Exception e) {
            // A write failure closes the socket and fails this task and every other task recorded
            // on it.
            onNetworkFailed(socket, task, TaskFailEnum.SEND_DATA_FAIL, e);
            canSend = false;
        } finally {
            // startTime is reset after every dispatch, whether it succeeds or fails.
            startTime = System.currentTimeMillis();
            task.setParseTime(System.currentTimeMillis() - connectStartTime + task.getParseTime());
        }
        return canSend;
    }


    /**
     * Runs on the same executor as requests, so a ping is written between whole requests and never
     * in the middle of one. The callback gets true only if the frame was flushed.
     */
    public void sendHeartbeat(final Packet heartbeat, final ResultCallback callback) {
        executorHolder.executor.submit(new Runnable() {
            @Override
            public void run() {
                boolean sendResult = false;
                try {
                    // If the socket is not open, nothing is written and sendResult stays false.
                    if (socket != null && !socket.isClosed() && socket.isConnected()) {
                        sendResult = true;
                        LogUtil.e("AsyncConnection-heatbeat", "心跳发送socket:" + socket);
                        // The frame is built by SerializeWriter from a fixed header value and the
                        // packet's data, then written in a single write call.
                        SerializeWriter writer = new SerializeWriter(14);
                        writer.writeInt(6, 8);
                        writer.writeByteArr(heartbeat.data, 6);
                        OutputStream outputStream = socket.getOutputStream();
                        outputStream.write(writer.toByteArr());
                        outputStream.flush();
                    }
                    HashMap<String, String> extData = new HashMap<>();
                    Long connectTime = socketConnectTimes.get(socket);
                    float aliveTime = connectTime == null ? -1 : (System.currentTimeMillis() - connectTime)/ 1000F;
                    extData.put("connectionID", "" +socket.hashCode());
                    extData.put("sequence", "" + heartbeat.sequence);
                    CommLogUtil.logMonitor("o_connection_ping", aliveTime, extData);
                } catch (Exception e) {
                    sendResult = false;
                    onNetworkFailed(socket, null, null, e);
                } finally {
                    startTime = System.currentTimeMillis();
                }
                // Called after finally, with false if the write failed or was skipped.
                if (callback != null) {
                    callback.onResult(sendResult);
                }
            }
        });
    }

    /**
     * Reports whether a heartbeat frame was written.
     */
    public interface ResultCallback {
        void onResult(boolean sendResult);
    }

    /**
     * Matches a parsed reply to its pending task by message number and completes it. Any reply
     * that matches no pending task is reported as o_response_without_task.
     */
    private void handleResponse(ResponseDataBean response, byte[] responseBytes, Socket socket, int resultCode, long completeTime) throws Exception {
        long startTime = System.currentTimeMillis();
        long cost = System.currentTimeMillis() - startTime;

        String serialNumber = "EMPTY";
        HashMap<String, String> extData = new HashMap<>();
        boolean handleSuc = false;
        // A null response or a null message number falls through to the monitor report below.
        if (response != null) {
            serialNumber = response.getMessageNumber();
            extData.put("gatewayTime", response.getGatewayTime());
            extData.put("businessCode", response.getServiceCode());
            extData.put("responseSize", (responseBytes == null ? 0 : responseBytes.length) + "");
            if (serialNumber != null) {
                // Serial numbers are removed in finishTask, so a reply for a task that was already
                // failed or cancelled finds nothing here.
                CommTask task = pendingTasks.get(serialNumber);
                if (task != null) {
                    task.candidateIps.add("13");
                    try {
                        task.setFlags(resultCode);
                        task.setResponseBytes(responseBytes);
                        task.saveResponse(response);
                        task.setCompleteTime(cost + completeTime);
                        recordTaskInterval(task);
                        task.setRemark(String.format("%s|code:%s", task.getRemark(), task.getResultCode()));
                        //整个请求流程到此结束
                        finishTask(task, socket);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Errors while storing the response still finish the task, marked
                        // BUILD_RESPONSE_DATA_FAIL, so its callback is not lost.
                        task.setFailType(TaskFailEnum.BUILD_RESPONSE_DATA_FAIL);
                        task.setException(e);
                        finishTask(task, socket);
                    }
                    // Set in both branches, so a matched task is never also reported as without a
                    // task.
                    handleSuc = true;
                } else {
                    LogUtil.d("IPStrategyDispatcher", "=====task 为空" + serialNumber);
                }
            }
        }

        if (!handleSuc) {
            float aliveTime = -1;
            if (socket != null) {
                extData.put("connectionID", "" +socket.hashCode());
                if (socketConnectTimes.containsKey(socket)) {
                    Long connectTime = socketConnectTimes.get(socket);
                    aliveTime = ((float) (System.currentTimeMillis() - connectTime)) / 1000F;
                }
            }
            extData.put("serialNumber", serialNumber);
            extData.put("aliveTime", "" + aliveTime);
            CommLogUtil.logMonitor("o_response_without_task", aliveTime, extData);
        }

    }

    /**
     * 校验连接是否可用，如果连接无法复用，则进行重新连接
     */
    public boolean prepareSend(CommTask task) {
        // Returns false for a cancelled or already failed task, and when a new socket cannot be
        // opened. Otherwise it leaves an open socket in the socket field and the chosen host and
        // port on the task.
        task.candidateIps.add("5");
        boolean cancelled = abortIfCancelled(task);
        if (!cancelled && task.isSuccess()) {
            task.candidateIps.add("6:" + cancelled + "," + task.isSuccess());
            // The socket is reused only while the running flag is false and the socket is open and
            // connected. Otherwise a new one is opened.
            if (!executorHolder.isRunning() && socket != null && !socket.isClosed() && socket.isConnected()) {
                task.setTraceCode(host);
                task.setStatusCode(retryCount);
                task.candidateIps.add("7");
                //格式：connection的序号_socket的hashCode
                task.setIpInfo(index + "_" + socket.hashCode());
            } else {
                // A fresh socket starts the endTime send counter at zero.
                endTime = 0;
                try {
                    // The dispatcher picks the host, and the value from getPortForTask is kept in
                    // retryCount and passed with the host to createSocket.
                    host = connectionInfoProvider.getIPForTask(task, null);
                    retryCount = connectionInfoProvider.getPortForTask(task, 0, 2);
                    task.setTraceCode(host);
                    task.setStatusCode(retryCount);
                    socket = ServerScoreManager.createSocket(host, retryCount, task);
                    // connectionType is reset each time a socket is opened: oversea hosts give
                    // AKAMAIM and all others give NORMAL.
                    if (RouteConfig.isOverseaHost(host)) {
                        connectionType = ConnectionType.AKAMAIM;
                    } else {
                        connectionType = ConnectionType.NORMAL;
                    }
                    //格式：connection的序号_socket的hashCode
                    task.setIpInfo(index + "_" + socket.hashCode());
                    // The creation time is recorded only for sockets opened here; it is the base
                    // for alive time and ping score.
                    socketConnectTimes.put(socket, System.currentTimeMillis());
                    task.candidateIps.add("8");
                    CommLogUtil.e("AsyncConnection2", "create socket:" + socket.toString());
                } catch (Exception e) {
                    task.candidateIps.add("9");
                    // The task is failed and its callback invoked before false is returned.
                    onConnectFailed(task, TaskFailEnum.CONNECTION_FAIL, e);
                    return false;
                }
                // Clears the flag that stopHeartbeat sets, so later sends reuse this new socket.
                executorHolder.setRunning(false);
            }
            startTime = System.currentTimeMillis();
            task.setRemark(String.format("%s|ip:%s+port%d", task.getRemark(), task.getTraceCode(), task.getStatusCode()));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Throws on a null task. A cancelled task is finished here with no socket, so the caller only
     * has to stop.
     */
    private boolean abortIfCancelled(CommTask task) {
        if (task == null) {
            throw new NullPointerException("task is null!");
        } else if (task.isCancelled()) {
            task.candidateIps.add("15");
            finishTask(task, null);
            return true;
        }
        return false;
    }


    /**
     * Only sets the running flag; the next prepareSend then opens a new socket instead of reusing
     * the current one.
     */
    public void stopHeartbeat() {
        if (executorHolder != null) {
            executorHolder.setRunning(true);
        }
    }

    /**
     * Counts tasks dispatched and not yet finished, including ones still waiting to be written on
     * the executor.
     */
    public int getPendingCount() {
        return pendingTasks.size();
    }

    /**
     * 获取连接的性能指标
     *
     * @return currentPerformanceWeight
     */
    public double getPerformanceWeight() {
        // Weight is the pending count times the mean recorded interval. For example, intervals 0.2
        // and 0.4 average 0.3, and with 3 pending tasks the weight is 0.9.
        try {
            double cost = 0f;
            int size = taskIntervals.size();
            if (size > 0) {
                Iterator<Double> iterator = taskIntervals.iterator();
                while (iterator.hasNext()) {
                    cost += iterator.next();
                }
                cost = cost / size;
            }
            // With no intervals, or a mean of exactly zero, the weight falls back to the pending
            // count alone.
            if (cost == 0) {
                return getPendingCount();
            }
            return getPendingCount() * cost;
        } catch (Exception e) {
            LogUtil.e("AsyncConnection", "error when getCurrentPerformanceWeight:" + e.getMessage());
        }
        return getPendingCount();
    }

    /**
     * Records elapsed seconds since the task started minus the gateway time from the response.
     * Example: started 1,500 ms ago with gateway time "0.4" gives 1.1.
     */
    public void recordTaskInterval(CommTask task) {
        try {
            // A start time of zero means the task was never timed, so nothing is recorded.
            if (task.getStartTime() != 0) {
                double cost = (System.currentTimeMillis() - task.getStartTime()) / 1000f - Double.parseDouble(task.getResponseData().getGatewayTime());

                // Once five values are held, the oldest is dropped before adding, so the queue
                // never grows past five.
                if (taskIntervals.size() == 5) {
                    taskIntervals.poll();
                }
                taskIntervals.offer(cost);
            }
        } catch (Exception e) {
            LogUtil.e("AsyncConnection", "error when addToTaskIntervals:" + e.getMessage());
        }
    }

}
