/*
 * Holds the state of one request to the server: the built request bytes, the chosen server and
 * connection, timing figures, the parsed response and a fail type. The constructor fixes the
 * encoding on the request entity and a token, and isCancelled uses that token to look up a
 * cancelled state in ThreadStateManager. buildRequest turns payload bytes into a RequestDataBean
 * and records a build failure instead of throwing. saveResponse then keeps a response only while
 * the task has no fail type and is not cancelled. The fail type drives isSuccess, isFailed and
 * shouldRetry and maps to a negative code string for reporting, while TaskCallback lets the sender
 * signal completion through invokeCallback.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.ThreadStateManager;
import ctrip.business.util.CommEncodingType;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommTask implements Comparable<Object> {
    /**
     * Plain holder for one trace entry; the text fields start as empty strings and error starts as
     * null.
     */
    public static class TaskTrace {
        public String message = "";
        public String detail = "";
        public String info = "";
        public Exception error = null;
    }

    private RequestDataBean requestData;

    /**
     * Holds TaskTrace entries, not listener objects; getListeners hands out this same list, so
     * callers add entries to it directly.
     */
    private ArrayList<TaskTrace> listeners  = new ArrayList<TaskTrace>();

    private String serverIp = "";

    private long startTime = 0;
    private String hostName = "";
    private long connectTime = 0;
    private long sendTime   = 0;
    private long receiveTime = 0;
    private long parseTime = 0;
    private long completeTime = 0;
    private long totalTime = 0;
    private String traceCode = "";
    private int statusCode = 0;

    // request data
    private String serviceCode = "";
    private String token = "";
    private BusinessRequestEntity requestEntity;
    private byte[] requestBytes = null;
    private int flags = 0;
    private String finishDate = "";

    // response data
    private byte[] responseBytes = null;
    private ResponseDataBean responseData = null;
    private Exception exception = null;

    private CommTask.TaskCallback callback;
    private ConnectionTask listener = null;
    /**
     * Copied from the RequestDataBean in buildRequest; it stays 0 until a build succeeds, so
     * getSerialNumber returns "0" before that.
     */
    private long serialNumber = 0;
    private int retryIndex = 0;
    /**
     * Volatile so threads reading through getFailType or isSuccess see a write made by another
     * thread without taking the lock that setFailType holds.
     */
    private volatile TaskFailEnum failType = TaskFailEnum.NO_FAIL;
    private boolean reused = false;
    private boolean closed = false;
    private String remark = "";
    private long queueTime = 0;
    private boolean fromCache = false;
    /**
     * Created on the first addFailedIp, so getFailedIps returns null until then; duplicates are
     * kept in order of addition.
     */
    private List<String> failedIps;

    private boolean fromPool = false;

    /**
     * Stays at -1 until setPingScore is called.
     */
    private float pingScore = -1;

    private String ipInfo = "";

    /**
     * Package-private list that starts empty.
     */
    List<String> candidateIps = new ArrayList<>();

    /**
     * The entity must be non-null and carry a request bean. initEncoding runs before the service
     * code is read, so the entity's encoding type is settled from the moment the task exists.
     */
    public CommTask(BusinessRequestEntity entity) {
        requestEntity = entity;
        initEncoding(entity);

        serviceCode = entity.getRequestBean().getRealServiceCode();
        token = entity.getToken();
        if (TextUtils.isEmpty(token)){
            // An empty or null token is replaced by "SOTP_<millis>_<nanos>", e.g. 1000 ms and 42
            // ns give "SOTP_1000_42"; this generated value is kept only in the task, not written
            // back to the entity.
            token = "SOTP" + "_" + System.currentTimeMillis() + "_" + System.nanoTime();
        }
    }

    public interface TaskCallback {
        void onInvoke();
    }

    public void setCallback(CommTask.TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when no callback was set.
     */
    public void invokeCallback() {
        if (callback != null) {
            callback.onInvoke();
        }
    }

    public boolean isFromPool() {
        return fromPool;
    }

    public void setFromPool(boolean fromPool) {
        this.fromPool = fromPool;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public long getQueueTime() {
        return queueTime;
    }

    /**
     * An explicit type other than None is kept. Otherwise the charset from CommConfig sets the
     * UTF-8 flag, then Json wins over PB, which wins over UTF8, and anything still None becomes
     * Normal. Example: a non-JSON, non-PB entity whose charset is "utf-8" gets UTF8; with any
     * other charset it gets Normal. The charset must not be null, since equalsIgnoreCase is called
     * on it.
     */
    private void initEncoding(BusinessRequestEntity entity) {
        CommEncodingType type = entity.getCommEncodingType();
        if (type != CommEncodingType.None) {
            requestEntity.setCommEncodingType(type);
            return;
        }

        String charSet = CommConfig.getCharsetByRequestEntity(entity);
        if (charSet.equalsIgnoreCase("UTF-8")) {
            entity.setUTF8Encoded(true);
        } else {
            entity.setUTF8Encoded(false);
        }

        if (entity.isJsonFormatEncode()) {
            requestEntity.setCommEncodingType(CommEncodingType.Json);
        } else if (entity.isProtocolBuffer()) {
            requestEntity.setCommEncodingType(CommEncodingType.PB);
        } else if (entity.isUTF8Encoded()) {
            requestEntity.setCommEncodingType(CommEncodingType.UTF8);
        }

        if (requestEntity.getCommEncodingType() == CommEncodingType.None) {
            requestEntity.setCommEncodingType(CommEncodingType.Normal);
        }

    }

    /**
     * Tasks built from entities with the same token share one cancelled state.
     */
    public boolean isCancelled() {
        return ThreadStateManager.isThreadStateCancel(token);
    }

    /**
     * True only for the five build, serialize and repeat types; a task that failed on the network,
     * such as CONNECTION_FAIL or TIMEOUT_FAIL, gives false here although isSuccess is also false.
     */
    public boolean isFailed() {
        TaskFailEnum failType = getFailType();
        return failType == TaskFailEnum.BUILD_REQUEST_DATA_FAIL
                || failType == TaskFailEnum.BUILD_RESPONSE_DATA_FAIL
                || failType == TaskFailEnum.RESPONSE_REPEAT_FAIL
                || failType == TaskFailEnum.SERIALIZE_REQUEST_FAIL
                || failType == TaskFailEnum.SERIALIZE_RESPONSE_FAIL;
    }

    /**
     * On an exception the request fields keep their earlier values (null and 0 for a new task) and
     * the fail type is set, unless a timeout has already fixed it.
     */
    public void buildRequest(byte[] data) {
        try {
            RequestDataBean requestData = ProcoltolHandle.buileRequest(data, requestEntity);
            this.requestData = requestData;
            requestBytes = requestData.totelData;
            serialNumber = requestData.serialNumber;
        }
        catch (Exception e) {
            setFailType(TaskFailEnum.BUILD_REQUEST_DATA_FAIL);
            this.exception = e;
        }
    }

    /**
     * A failed or cancelled task drops the response, so getResponseData stays null and
     * isServerBusy and isLimitReached both give false.
     */
    public void saveResponse(ResponseDataBean data) {
        if (!isSuccess() || isCancelled()) {
            return;
        }

        responseData = data;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public long getParseTime() {
        return parseTime;
    }

    public void setParseTime(long parseTime) {
        this.parseTime = parseTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public ArrayList<TaskTrace> getListeners() {
        return listeners;
    }

    public String getTraceCode() {
        return traceCode != null ? traceCode : "";
    }

    public void setTraceCode(String traceCode) {
        this.traceCode = traceCode;
    }

    public String getStatusCodeText() {
        return String.valueOf(statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getToken() {
        return token;
    }

    public BusinessRequestEntity getRequestEntity() {
        return requestEntity;
    }

    public byte[] getRequestBytes() {
        return requestBytes;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns the value stored by setFlags.
     */
    public int getResultCode() {
        return flags;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    public void setResponseBytes(byte[] responseBytes) {
        this.responseBytes = responseBytes;
    }

    public RequestDataBean getRequestData() {
        return requestData;
    }
    public ResponseDataBean getResponseData() {
        return responseData;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public ConnectionTask getListener() {
        return listener;
    }

    public void setListener(ConnectionTask listener) {
        this.listener = listener;
    }

    public String getSerialNumber() {
        return String.valueOf(serialNumber);
    }

    public int getRetryIndex() {
        return retryIndex;
    }

    public void setRetryIndex(int retryIndex) {
        this.retryIndex = retryIndex;
    }

    public TaskFailEnum getFailType() {
        return failType;
    }

    /**
     * A caller's timeout is final: a connection that answers or fails later neither replaces nor
     * resets it.
     */
    public synchronized void setFailType(TaskFailEnum failType) {
        if (this.failType != TaskFailEnum.TIMEOUT_FAIL) {
            this.failType = failType;
        }
    }

    public boolean isReused() {
        return reused;
    }

    public void setReused(boolean reused) {
        this.reused = reused;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getRemark() {
        return remark != null ? remark : "";
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Only NO_FAIL, the starting value, counts as success; every other fail type, including a
     * timeout, gives false.
     */
    public boolean isSuccess() {
        return failType == TaskFailEnum.NO_FAIL;
    }

    /**
     * Never retries a succeeded or timed-out task or one that failed while receiving the body or
     * building or serializing the response; other failures defer to the entity's isNeedRetry.
     */
    public boolean shouldRetry() {
        if (failType == TaskFailEnum.NO_FAIL || failType == TaskFailEnum.TIMEOUT_FAIL) {
            return false;
        }

        if (failType == TaskFailEnum.RECEIVE_BODY_FAIL
                || failType == TaskFailEnum.BUILD_RESPONSE_DATA_FAIL
                || failType == TaskFailEnum.SERIALIZE_RESPONSE_FAIL) {
            return false;
        }

        return requestEntity.isNeedRetry();
    }

    /**
     * True only when a response was saved with response code 1 and this exact error code; with no
     * saved response it is false.
     */
    public boolean isServerBusy() {
        return getResponseData() != null && getResponseData().getResponseCode() == 1 && getResponseData().getErrorCode() == 90005;
    }

    public boolean isLimitReached() {
        return getResponseData() != null && getResponseData().getResponseCode() == 1 && getResponseData().getErrorCode() == 886886;
    }

    public void setPingScore(float pingScore) {
        this.pingScore = pingScore;
    }

    private AsyncConnection.ConnectionType connectionType;

    public void setConnectionType(AsyncConnection.ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public AsyncConnection.ConnectionType getConnectionType() {
        return connectionType;
    }

    public float getPingScore() {
        return pingScore;
    }

    public String getIpInfo() {
        return ipInfo;
    }

    public void setIpInfo(String ipInfo) {
        this.ipInfo = ipInfo;
    }

    public void addFailedIp(String failedIp) {
        if (failedIps == null) {
            failedIps = new ArrayList<>();
        }
        failedIps.add(failedIp);
    }

    public List<String> getFailedIps() {
        return failedIps;
    }

    /**
     * Maps each fail type to a code from 200 to 213 and prefixes a minus, e.g. TIMEOUT_FAIL gives
     * "-213" and NO_FAIL gives "-200". A value without a case keeps "" and is returned empty; a
     * null type throws NullPointerException at the switch.
     */
    public static String getFailCode(TaskFailEnum type) {
        String code = "";
        switch (type) {
            case NO_FAIL:
                code = "200";
                break;
            case GET_CONNECTION_FAIL:
                code = "201";
                break;
            case GET_IP_FAIL:
                code = "202";
                break;
            case CONNECTION_FAIL:
                code = "203";
                break;
            case SEND_DATA_FAIL:
                code = "204";
                break;
            case RECEIVE_LENGTH_FAIL:
                code = "205";
                break;
            case RECEIVE_BODY_FAIL:
                code = "206";
                break;
            case BUILD_REQUEST_DATA_FAIL:
                code = "207";
                break;
            case BUILD_RESPONSE_DATA_FAIL:
                code = "208";
                break;
            case SERIALIZE_REQUEST_FAIL:
                code = "209";
                break;
            case SERIALIZE_RESPONSE_FAIL:
                code = "210";
                break;
            case RESPONSE_REPEAT_FAIL:
                code = "211";
                break;
            case DISCONNECT_FAIL:
                code = "212";
                break;
            case TIMEOUT_FAIL:
                code = "213";
                break;
            default:
                break;
        }

        if (!StringUtil.emptyOrNull(code)) {
            code = "-" + code;
        }

        return code;
    }

    /**
     * Wraps a non-empty code in parentheses, e.g. CONNECTION_FAIL gives "(-203)"; an empty code
     * stays empty.
     */
    public static String getFormattedFailCode(TaskFailEnum type) {
        String code = getFailCode(type);
        if (!StringUtil.emptyOrNull(code)) {
            code = "(" + code + ")";
        }
        return code;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    private String serviceName;
    /**
     * Formats the task's current fail type, so a timeout that arrived first shows as "(-213)"
     * whatever fails later.
     */
    public String getFormattedFailType() {
        return getFormattedFailCode(failType);
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
