/*
 * Unchecked exception (an IllegalStateException) that carries only a message.
 */
package ctrip.android.httpv2;

public class SOAACKException extends IllegalStateException {
    public SOAACKException(String message) {
        super(message);
    }
}
