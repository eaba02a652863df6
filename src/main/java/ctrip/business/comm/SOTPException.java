package ctrip.business.comm;

/**
 * A failure while reading a SOTP frame; code 10001 is the end of the stream before a frame, 10002
 * a frame length that could not be read.
 */
public class SOTPException extends Exception {
    public final int code;

    public SOTPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SOTPException(int code, String message, Exception cause) {
        super(message, cause);
        this.code = code;
    }
}
