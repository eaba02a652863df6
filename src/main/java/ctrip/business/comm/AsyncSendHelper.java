/*
 * Sends a CommTask over a shared pool of async connections, either without waiting through
 * sendAsync or blocking through sendWithTimeout, which waits on a latch until the completion
 * callback fires or the request's timeout passes. On every completion, sendAsync reports the
 * task's trace code, status code and fail type to the IP strategy dispatcher and, when configured,
 * to the server code policy. It then resends a failed, retryable task that is not yet marked
 * reused. The pool is built lazily and shared by every call, and shutdown stops its connections'
 * heartbeats.
 */
package ctrip.business.comm;

import ctrip.business.iplist.IpStrategyDispatcher;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncSendHelper {

	/**
	 * Set once by getPool; volatile so the double-checked lock there publishes a fully built pool.
	 */
	private static volatile ConnectionPool2 pool = null;


	/**
	 * Only the callback sets the flag to 1, so false means the wait ran out: 15000 ms when the
	 * task has no request entity, else the entity's timeout interval.
	 */
	private static boolean waitForCompletion(final CommTask t) throws InterruptedException {
		final CountDownLatch completeLatch = new CountDownLatch(1);
		final Holder<Integer> flag = new Holder<Integer>();
		flag.value = -1;
		long start = System.currentTimeMillis();
		sendAsync(t, new CommTask.TaskCallback() {
			@Override
			public void onInvoke() {
				flag.value = 1;
				completeLatch.countDown();
			}
		});
		completeLatch.await((t.getRequestEntity() == null)? 15000 : t.getRequestEntity().getTimeoutInterval(), TimeUnit.MILLISECONDS);
		CommLogUtil.e("AsyncConnetion",t.getSerialNumber() + ":time cost:" + (System.currentTimeMillis() - start));

		return flag.value == 1;
	}

	public static void sendWithTimeout(CommTask t) {

		try {

			if (!waitForCompletion(t)) {

				CommLogUtil.e("AsyncConnetion",t.getSerialNumber()+":time out");
				t.setFailType(TaskFailEnum.TIMEOUT_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			t.setException(e);

			t.setFailType(TaskFailEnum.SEND_DATA_FAIL);

		}
	}
	public static void shutdown()
	{
		if(null != getPool())
		{
			getPool().closeAll();
		}
	}
	/**
	 * A task that has already failed is not sent; the callback is called at once so a waiting
	 * caller returns without waiting for its timeout.
	 */
	public static void sendAsync(final CommTask t, final CommTask.TaskCallback callback) {
		if (!t.isSuccess()){
			if (callback != null) {
				callback.onInvoke();
			}
			return;
		}
		t.setFromPool(true);
		ConnectionPool2 pool = getPool();
		AsyncConnection connection = pool.pickConnection();
		connection.sendRequest(t, new CommTask.TaskCallback() {
			boolean finished = false;
			@Override
			public void onInvoke() {

				// Runs on every completion, including one that goes on to retry.
				IpStrategyDispatcher.getDispatcher().reportTaskFail(t.getTraceCode(), t.getStatusCode(), t.getFailType());
				{
					// Reported only when a trace code exists and the status code is positive; for
					// example, trace code a with status 80 becomes host a:80.
					if (null != t.getTraceCode() && t.getStatusCode() > 0) {
						String host = String.format("%s:%d", t.getTraceCode(), t.getStatusCode());
						if (CommConfig.getInstance().getServerCodeActionPolicy() != null)
							CommConfig.getInstance().getServerCodeActionPolicy().reportServerCode(host);
					}
				}

				if (finished) {
					CommLogUtil.e("AsyncConnetion","aready finished");
					return;
				}

				if (!t.isSuccess() && t.shouldRetry() && !t.isReused()) {

					t.setReused(true);

					StringBuilder rec=new StringBuilder(t.getTraceCode()).append("@").append(""+ t.getStatusCode());
					t.addFailedIp(rec.toString());
					t.setFailType(TaskFailEnum.NO_FAIL);
					// Passing this callback as the completion target makes the retry's result
					// re-enter onInvoke, where the reused flag leads to the else branch and then
					// to the original callback.
					AsyncSendHelper.sendAsync(t, this);
					finished = false;

					CommLogUtil.e("AsyncConnetion","retry send");
				} else {
					finished = true;
				}
				if (finished && callback != null) {
					CommLogUtil.e("AsyncConnetion",t.getSerialNumber()+":go back");
					callback.onInvoke();
				}
			}
		});
	}
	
	private static ConnectionPool2 getPool(){
		if (pool == null) {
			synchronized (AsyncSendHelper.class) {
				if (pool == null) {
					pool = new ConnectionPool2();
				}
			}
		}
		return pool;
	}

	private static class Holder<T>{
		public T value = null;
	}
}
