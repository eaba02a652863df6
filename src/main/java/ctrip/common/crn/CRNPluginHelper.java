/*
 * Reports a bridge method with no implementation by posting, through `ThreadUtils`, a task that
 * throws a `RuntimeException` naming that method.
 */
package ctrip.common.crn;

import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CRNPluginHelper {
    public static void reportEmptyImpl(final String methodName) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("CRNPlugin Empty Impl:" + methodName);
            }
        });
    }
}
