/*
 * Reads length-prefixed packets from a socket on a pooled background thread and passes each packet
 * to a ReceiveListener. startReceive starts a new reader only when handed a socket other than the
 * last one. Each reader loops until its socket closes or a read fails. It then reports onError
 * exactly once, with a fail type derived from the exception that ended the loop.
 */
package ctrip.business.comm;

import android.os.Process;

import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * socket接收器
 */
public class SocketReceiver {
	/**
	 * A cached pool gives each new reader its own thread; a reader for an earlier socket keeps
	 * running until that socket ends, because nothing here stops it.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private ReceiveListener listener;
	//当前正在读Task
	private ReceiveTask readTask;
	//当前正在读取的socket
	private Socket socket;

	public SocketReceiver(ReceiveListener listener) {
		this.listener = listener;
	}

	/**
	 * Passing the same socket again does nothing; a different socket replaces the fields without
	 * stopping the earlier reader.
	 */
	public void startReceive(Socket socket) {
		if(this.socket!=socket) {
			CommLogUtil.e("AsyncConnetion","startReceive newRunnable");
			this.socket = socket;
			//new个Runnable
			this.readTask = new ReceiveTask(socket);
			//异步读
			executor.submit(readTask);
		}
	}

	/**
	 * 发送错误消息给观察者
	 * @param socket socket
	 * @param ex 错误
	 */
	private void notifyError(Socket socket,Exception ex){
		// Defaults to RECEIVE_BODY_FAIL, including a null exception when the loop ended because
		// the socket closed. SOTPException code 10001 maps to DISCONNECT_FAIL and code 10002 to
		// RECEIVE_LENGTH_FAIL. Exceptions thrown by the listener are swallowed.
		try {
			if (listener != null) {
				TaskFailEnum receiveWhat = TaskFailEnum.RECEIVE_BODY_FAIL;
				if (ex != null) {
					if (ex instanceof SOTPException) {//读取长度阶段
						switch (((SOTPException) ex).code) {
							case 10001: {
								receiveWhat = TaskFailEnum.DISCONNECT_FAIL;
							}
							break;
							case 10002: {
								receiveWhat = TaskFailEnum.RECEIVE_LENGTH_FAIL;
							}
							break;
							default:
								break;
						}
					}
				}
				listener.onError(socket, receiveWhat, ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 接收到的数据回调
	 * @param data
	 * @param socket
	 */
	private void notifyData(byte[] data,Socket socket,int packLen,long cost){
		// Catching listener exceptions keeps a failing onData from ending the read loop.
		try {
			if (listener != null) {
				listener.onData(data,socket,packLen,cost);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	class ReceiveTask implements Runnable {
		final Socket socket;
		Exception lastException;


		public ReceiveTask(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (socket!=null&&socket.isConnected()&&!socket.isClosed()) {
				try {
					// A timeout of Integer.MAX_VALUE lets each read block for the next packet
					// instead of failing on an idle socket.
					socket.setSoTimeout(Integer.MAX_VALUE);
					//读取数据开始时间.
					long start = System.currentTimeMillis();

					//1.先接收整个包的长度
					InputStream in = socket.getInputStream();
					int length = 0;
					try {
						length = SotpStreamReader.readPacketLength(in);
					}catch (Exception read){//读取长度失败
						// Any failure while reading the header becomes code 10002, which
						// notifyError maps to RECEIVE_LENGTH_FAIL.
						throw new SOTPException(10002,"READ BODY FAIL",read);
					}
					if ( length == -1) {
						//已经EOF
						throw new SOTPException(10001,"length -1 EOF");
					}

					// The reported cost starts before the header read, so it includes time spent
					// waiting for the packet to begin.
					byte[] dataBytes = SotpStreamReader.readFully(in,length, 1024);
					//收取完成，回调给监听者。
					notifyData(dataBytes,socket,length, System.currentTimeMillis() - start);
					CommLogUtil.e("AsyncConnetion","receiveData finish:"+length);
				} catch (Exception e) {
					lastException = e;
					CommLogUtil.e("AsyncConnetion","receiveData exception:"+e.getMessage());
					e.printStackTrace();
					// Any exception ends this reader for good; the loop does not retry on the same
					// socket.
					break;
				}

			}
			//消息送出.
			notifyError(socket,lastException);
		}
	}

	public interface ReceiveListener {

		/**
		 * 接收数据异常
		 *
		 * @param socket socket
		 * @param failType 异常类型
		 * @param ex 异常本身
		 */
		void onError(Socket socket, TaskFailEnum failType, Exception ex);

		/**
		 * 接收到的数据
		 * @param data  数据
		 * @param socket socket
		 * @param length  长度
		 * @param cost  用时(ms)
		 */
		void onData(byte[] data,Socket socket,int length,long cost);
	}
}
