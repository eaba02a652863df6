/*
 * Defines a checked exception with a fixed integer errorCode and a table of code constants. It
 * also has helpers that turn a low-level Throwable into one of those codes and that test for the
 * two TCP codes.
 */
package ctrip.android.httpv2;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class CTHTTPException extends Exception{
    public static final int TCP_CONNECTION_ERROR = 7001;
    public static final int TCP_OTHER_ERROR = 7002;
    public static final int UNKNOWN_ERROR = -120;
    public static final int HTTP_UNKNOWN_HOST_ERROR = -100;
    public static final int HTTP_SSL_ERROR = -102;
    public static final int HTTP_CONNECTION_ERROR = -103;
    public static final int SERIALIZE_ERROR = -105;
    public static final int DESERIALIZE_ERROR = -106;
    public static final int HTTP_STATUS_CODE_ERROR = -107;
    public static final int HTTP_TIMEOUT_ERROR = -109;
    public static final int HTTP_IO_ERROR = -120;
    public static final int SOA_ACK_ERROR = -9002;

    public final int errorCode;

    /**
     * The message and cause go to Exception unchanged; errorCode cannot change after construction.
     */
    public CTHTTPException(int errorCode,String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * The tests run from specific to general. UnknownHostException, SSLException,
     * SocketTimeoutException and ConnectException are all IOExceptions, so the IOException check
     * must stay near the end or they would all map to HTTP_IO_ERROR. A cause that is a
     * CTHTTPException with HTTP_TIMEOUT_ERROR also maps to a timeout. t must be non-null, because
     * a null fails every instanceof test and then throws at getCause().
     */
    public static int parseHTTPExceptionToCode(Throwable t){
        if(t instanceof UnknownHostException){
            return HTTP_UNKNOWN_HOST_ERROR;
        }else if (t instanceof UnknownHostException) {
            return HTTP_UNKNOWN_HOST_ERROR;
        } else if (t instanceof SSLException) {
            return HTTP_SSL_ERROR;
        } else if (t instanceof SocketTimeoutException) {
            return HTTP_TIMEOUT_ERROR;
        } else if (t instanceof ConnectException) {
            return HTTP_CONNECTION_ERROR;
        }else if (t.getCause() != null && t.getCause() instanceof CTHTTPException && ((CTHTTPException) t.getCause()).errorCode == CTHTTPException.HTTP_TIMEOUT_ERROR) {
                return HTTP_TIMEOUT_ERROR;
        }else if(t instanceof IOException){
            return HTTP_IO_ERROR;
        }else{
            return UNKNOWN_ERROR;
        }
    }

    /**
     * True only for 7001 and 7002. The exception must be non-null.
     */
    public static boolean isTCPError(CTHTTPException exception) {
        return ((exception.errorCode == TCP_CONNECTION_ERROR) || (exception.errorCode == TCP_OTHER_ERROR));
    }
}
