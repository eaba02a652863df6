/*
 * Delivers business results to RequestCallback listeners on the thread of the Handler passed in.
 * Each post wraps the outcome in a ResultRunnable and hands it to an Executor that posts to that
 * Handler. The runnable's kind field chooses between onSuccess with the response and onError with
 * the code and message.
 */
package com.weltarex.bus.business.framework.http;

import android.os.Handler;

import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.util.concurrent.Executor;

public class ResponseDispatcher {

    private final Executor executor;

    public ResponseDispatcher(final Handler handler) {
        // Adapts the Handler to an Executor, so commands queue on the handler's looper in the
        // order they were posted.
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public <T extends BusinessResponse> void postSuccess(final RequestCallback<T> listener, final T response) {
        executor.execute(new ResultRunnable<T>(0, response, listener));
    }

    public <T extends BusinessResponse> void postError(final int code, final String message, final RequestCallback<T> listener) {
        executor.execute(new ResultRunnable<T>(1, code, message, null, listener));
    }

    private class ResultRunnable<T extends BusinessResponse> implements Runnable {

        /**
         * 0 means success and 1 means error; any other value makes run do nothing.
         */
        private int kind;
        private int code;
        private String message;
        private RequestCallback<T> listener;
        private T response;

        public ResultRunnable(int kind, int code, String message, T response, RequestCallback<T> listener) {
            super();
            this.kind = kind;
            this.code = code;
            this.message = message;
            this.listener = listener;
            this.response = response;
        }

        /**
         * Success constructor, which leaves code at 0 and message null.
         */
        public ResultRunnable(int kind, T response, RequestCallback<T> listener) {
            super();
            this.kind = kind;
            this.listener = listener;
            this.response = response;
        }

        @Override
        public void run() {
            // Runs on the handler's thread, so listeners may touch the UI when the handler uses
            // the main looper.
            if (kind == 0) {
                listener.onSuccess(response);
            } else if (kind == 1) {
                listener.onError(code, message);
            }
        }
    }
}
