package ctrip.foundation.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception text for logs and monitors.
 */
public class ExceptionUtil {

    /**
     * The full stack trace, causes included.
     */
    public static String getExceptionDetailInfor(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
