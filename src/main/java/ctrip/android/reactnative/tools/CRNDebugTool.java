/*
 * Builds one text from the exception's message and a stack, logs it, then posts an AlertDialog
 * titled with the exception's class name onto the UI thread over the current activity.
 */
package ctrip.android.reactnative.tools;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.react.devsupport.interfaces.StackFrame;

import ctrip.android.reactnative.CRNConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/** Outside the product environment, shows an error with its stack on the current screen (the red box). */
public class CRNDebugTool {

    /**
     * With no JS frames and isJSError false, the Java stack trace is appended.
     */
    public static void showRedBoxDialog(Exception e) {
        showRedBoxDialog(e, null, false);
    }

    public static void showRedBoxDialog(final Exception e, StackFrame[] stack, boolean isJSError) {
        // String.valueOf turns a null message into "null", because StringBuilder would throw on a
        // null String.
        final StringBuilder message = new StringBuilder(String.valueOf(e.getMessage()));
        if (stack != null) {
            for (StackFrame frame : stack) {
                message.append("\n").append(frame);
            }
        } else if (!isJSError) {
            for (StackTraceElement element : e.getStackTrace()) {
                message.append("\n").append(element);
            }
        }
        LogUtil.e("CRN red box", message.toString());
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                Activity activity = CRNConfig.getContextConfig().getCurrentActivity();
                // With no activity, or one that is finishing, no dialog is shown, but the error is
                // still in the log above.
                if (activity != null && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setTitle(e.getClass().getSimpleName())
                            .setMessage(message.toString()).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }
}
