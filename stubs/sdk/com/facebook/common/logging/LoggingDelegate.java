// Stand-in for Facebook's logging (com.facebook.common.logging): where FLog's messages go.
package com.facebook.common.logging;

public interface LoggingDelegate {
    void v(String tag, String msg);

    void e(String tag, String msg);
}
