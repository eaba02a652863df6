/*
 * Abstract base holding a connection's socket, host, retry count and timing; subclasses implement
 * dispatch to send a task.
 */
package ctrip.business.comm;

import java.net.Socket;

public abstract class ConnectionTask {

	protected Socket socket = null;
	protected String host = "";
	protected int retryCount = 0;
	protected long startTime = 0;
	protected long endTime = 0;

	public long getEndTime() {
		return endTime;
	}

	protected abstract boolean dispatch(CommTask t);

}
