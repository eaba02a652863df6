/*
 * Holds the outcome of one request: a state string, local and server error codes, messages, the
 * reply bean, and identifiers for the trace, task and connection. The private constructor, reached
 * only through getInstance, starts every entity as a success. It also sets no bean, no failure
 * type, an empty error and extra info, and a NULL server code, so a caller only sets the fields
 * that differ on failure or cancel.
 */
package ctrip.business;

import ctrip.business.comm.TaskFailEnum;

public class BusinessResponseEntity {

    /**
     * RESPONSE_SUCCES is a compile-time constant, so using it before its declaration at the end of
     * the class is allowed; the constructor assigns the same value again.
     */
    private String responseState = RESPONSE_SUCCES;
    /**
     * Left at 0, since the constructor does not set it.
     */
    private int errorCode;
    /**
     * Public with no accessor, so callers read or write it directly.
     */
    public ErrorCodeFromServerEnum errorCodeFromServer;
    private String errorInfo;
    private String addInfo;
    private CtripBusinessBean responseBean;
    private TaskFailEnum failType;

    /**
     * traceId, taskId and connectionId stay null until set, and toString then prints them as
     * 'null'.
     */
    private String traceId;

    private String taskId;

    private String connectionId;

    private BusinessResponseEntity() {
        errorCodeFromServer = ErrorCodeFromServerEnum.NULL;
        failType = TaskFailEnum.NO_FAIL;
        responseBean = null;
        responseState = RESPONSE_SUCCES;
        errorInfo = "";
        addInfo = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public static BusinessResponseEntity getInstance() {
        return new BusinessResponseEntity();
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public void setResponseBean(CtripBusinessBean responseBean) {
        this.responseBean = responseBean;
    }

    public CtripBusinessBean getResponseBean() {
        return responseBean;
    }

    public void setResponseState(String responseState) {
        this.responseState = responseState;
    }

    public String getResponseState() {
        return responseState;
    }

    public TaskFailEnum getFailType() {
        return failType;
    }

    public void setFailType(TaskFailEnum failType) {
        this.failType = failType;
    }

    public void setTraceId(String traceId) {

        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setConnectionID(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getConnectionID() {
        return connectionId;
    }

    @Override
    public String toString() {
        return "BusinessResponseEntity{" +
                "responseState='" + responseState + '\'' +
                ", errorCode=" + errorCode +
                ", errorCodeFromServer=" + errorCodeFromServer +
                ", errorInfo='" + errorInfo + '\'' +
                ", addInfo='" + addInfo + '\'' +
                ", responseBean=" + responseBean +
                ", failType=" + failType +
                ", traceId='" + traceId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", connectionID='" + connectionId + '\'' +
                '}';
    }

    /**
     * The state values are the strings "0", "1" and "2"; setResponseState accepts any string, so
     * the state holds one of these only if callers pass one of these constants.
     */
    public static final String RESPONSE_SUCCES = "0";
    public static final String RESPONSE_FAIL = "1";
    public static final String RESPONSE_CANCEL = "2";

}
