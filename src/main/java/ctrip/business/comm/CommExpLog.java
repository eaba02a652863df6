package ctrip.business.comm;

import ctrip.foundation.util.ExceptionUtil;

/**
 * The failure record of one task for the communication log; null for a task that did not fail.
 */
public class CommExpLog {
    private String serviceCode;
    private String serialNumber;
    private String failCode;
    private String exception;

    public static CommExpLog create(CommTask task) {
        if (task.isSuccess()) {
            return null;
        }
        CommExpLog log = new CommExpLog();
        log.serviceCode = task.getServiceCode();
        log.serialNumber = task.getSerialNumber();
        log.failCode = task.getFormattedFailType();
        log.exception = task.getException() == null ? "" : ExceptionUtil.getExceptionDetailInfor(task.getException());
        return log;
    }

    @Override
    public String toString() {
        return "{serviceCode:" + serviceCode + ", serialNumber:" + serialNumber + ", failCode:" + failCode + ", exception:" + exception + "}";
    }
}
