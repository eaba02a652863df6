package ctrip.android.basebusiness.sotp.models;

/**
 * Outcome of one sender run as the UI sees it: error code 0 and empty text on success, otherwise
 * the code and text of the response that failed (10001 server text, 9000x network or data errors).
 */
public class ResponseModel {
    private int errorCode;
    private String errorInfo = "";

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
