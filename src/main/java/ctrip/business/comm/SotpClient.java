/*
 * Sends a business request asynchronously and delivers at most one result per request to a
 * ResponseListener on the UI thread. sendRequest gives the entity a token if it has none, marks it
 * active in ThreadStateManager and returns it at once, while a pool thread builds the task and
 * starts the send. A scheduled timeout and the send's completion callback race to call the same
 * ResponseHandler, which lets only the first call through. cancelTask marks the token cancelled,
 * after which the handler clears the token's state instead of calling the listener.
 */
package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.handle.ObjectSerializer;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SotpClient {

    private SotpClient() {
    }

    private static class InstanceHolder {
        public static final SotpClient instance = new SotpClient();
    }

    /**
     * The holder class is initialised on the first call, so the single client and its thread pools
     * are created lazily and only once.
     */
    public static SotpClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The scheduler only runs timeout checks; the executor runs task building and result handling
     * away from the caller's thread, with idle threads above the first ending after 10 seconds.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);
    private ExecutorService executor = new ThreadPoolExecutor(1, 10,
            10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public interface ResponseListener {
        void onResponse(BusinessResponseEntity responseEntity, ResponseError error);
    }

    public static class ResponseError {
        public int errorCode;
        public String errorInfo;
        public ResponseError(int code, String info) {
            this.errorCode = code;
            this.errorInfo = info;
        }
    }

    /**
     * The token is written back to the entity, so the task built later and cancelTask use the same
     * key. The method returns before any network work starts.
     */
    public String sendRequest(BusinessRequestEntity entity, ResponseListener callback) {
        String token = entity.getToken();
        if (TextUtils.isEmpty(token)) {
            token = "SOTP" + "_" + System.currentTimeMillis() + "_" + System.nanoTime();
            entity.setToken(token);
        }
        ThreadStateManager.setThreadState(token, ThreadStateEnum.activite);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final CommTask task = CommRequestExecutor.createTask(entity);
                task.setServiceName("v2");

                // State was set to active before submission, since isCancelled reads the state
                // kept for this token.
                logRequest(entity.getRequestBean());

                final long startTime = System.currentTimeMillis();

                // A task that failed to build reaches the listener as an error, as a timeout
                // does; a cancelled one only has its state cleared.
                if (!task.isSuccess() || task.isCancelled()) {
                    new ResponseHandler(callback).notifyResult(startTime, task, entity);
                    return;
                }

                final ResponseHandler handler = new ResponseHandler(callback);
                long timeout = entity.getTimeoutInterval();
                // Fires after the entity's timeout in milliseconds; a cancelled task is skipped,
                // and otherwise TIMEOUT_FAIL is set, which later failures can no longer overwrite.
                final ScheduledFuture timeoutFuture = scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (task.isCancelled()) {
                            return;
                        }
                        task.setFailType(TaskFailEnum.TIMEOUT_FAIL);
                        handler.notifyResult(startTime, task, entity);
                    }
                }, timeout, TimeUnit.MILLISECONDS);

                // On completion the timer is cancelled without interrupting a run already in
                // progress, and the result is passed to the executor. If the timeout already
                // reported, the handler ignores this second call.
                AsyncSendHelper.sendAsync(task, new CommTask.TaskCallback() {
                    @Override
                    public void onInvoke() {
                        timeoutFuture.cancel(false);
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                handler.notifyResult(startTime, task, entity);
                            }
                        });
                    }
                });

            }
        });
        return token;
    }

    public void cancelTask(String token) {
        CommRequestExecutor.cancelThreadState(token);
    }

    /**
     * One per request. The responded flag is checked and set inside the synchronized block so only
     * the first of timeout and completion continues; with a null listener every result is dropped.
     */
    private class ResponseHandler {
        public ResponseHandler(ResponseListener listener) {
            this.listener = listener;
        }
        volatile boolean responded;
        private ResponseListener listener;
        public void notifyResult(long startTime, final CommTask task, BusinessRequestEntity entity) {
            synchronized (this) {
                if (responded || listener == null) {
                    return;
                }
                responded = true;
            }
            // A cancelled task reaches the listener in no branch; only its thread state is
            // removed.
            if (task.isCancelled()) {
                ThreadStateManager.removeThreadState(task.getToken());
                return;
            }
            final BusinessResponseEntity response = CommRequestExecutor.handleResponse(startTime, task, entity, entity.getResponseClass());
            if(response != null) {
                response.setTaskId(task.getToken());
            }
            // Success also needs a saved response with response code 0, so a server-side error
            // code still reaches the listener as an error.
            final boolean success = task.isSuccess() && !task.isCancelled() && task.getResponseData() != null && task.getResponseData().getResponseCode() == 0;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ResponseError error = null;
                    // A null response gives a fixed error code, a failed one carries the
                    // response's own code and text, and a success passes a null error. The token's
                    // state is removed only after the listener returns.
                    if (response == null) {
                        error = new ResponseError(2300001, "创建 Response 失败");
                    } else if (!success) {
                        error = new ResponseError(response.getErrorCode(), response.getErrorInfo());
                    }
                    SotpClient.logResponse(entity.getRequestBean(), response);
                    listener.onResponse(response, error);
                    ThreadStateManager.removeThreadState(task.getToken());
                }
            });
        }
    }

    /**
     * Dumps the request only outside the production environment and only for a non-null bean.
     */
    private static void logRequest(CtripBusinessBean request) {
        if (CommLogUtil.isProductEnv() || request == null) {
            return;
        }

        String dateString = DateUtil.getCurrentTime();
        ObjectSerializer.dump("\n" + "--SOTPClient请求报文--" + "[" + request.getRealServiceCode() + "]:" + dateString + "--请求报文--",request);
    }

    private static void logResponse(CtripBusinessBean request, BusinessResponseEntity response) {
        if (CommLogUtil.isProductEnv() || request == null || response == null) {
            return;
        }

        String dateString = DateUtil.getCurrentTime();
        ObjectSerializer.dump("\n" + "--SOTPClient返回报文--" + "[" + request.getRealServiceCode() + "]:" + dateString + "--返回报文----",response.getResponseBean());
    }
}
