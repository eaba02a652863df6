package ctrip.android.pushsdk.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ctrip.android.pushsdk.PushConfig;
import ctrip.android.pushsdk.PushLog;
import ctrip.android.pushsdk.utils.NetStatusUtil;

/**
 * The long connection to the push server (PushConfig's address). The wire protocol is one JSON
 * object a line, in UTF-8:
 * <ul>
 * <li>client: {"type":"register","acid":ACID,"appId":APP_ID} once connected, then
 * {"type":"heartbeat"} on each check of a live connection;</li>
 * <li>server: {"type":"registered","heartbeat":MS} (the heartbeat interval, 0 for the default),
 * {"type":"heartbeat"} (the answer to one), {"type":"message","mid":ID,"title":T,"body":B,
 * "ext":PAYLOAD}.</li>
 * </ul>
 * A message is broadcast to the app's package as MESSAGE_ACTION, with its fields as extras.
 */
public class LongConnection {

	public static final String MESSAGE_ACTION = "ctrip.android.pushsdk.message";
	private static final String TAG = "connection";
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private final Context context;
	private final ServiceCallback callback;
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile Socket socket;
	private volatile Writer out;
	private volatile long heartbeatInterval;
	private volatile long lastResponseTime;

	public LongConnection(Context context, ServiceCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Drops the connection while there is no network; else connects and registers when there is no
	 * connection, or sends a heartbeat on the live one.
	 */
	public void checkNetwork() {
		if (!NetStatusUtil.isNetworkAvailable(context)) {
			PushLog.d(TAG, "network unavailable, connection closed");
			close(socket);
			return;
		}
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (socket == null) {
						connect();
					} else {
						send(new JSONObject().put("type", "heartbeat"));
					}
				} catch (Exception e) {
					PushLog.e(TAG, "checkNetwork: " + e);
				}
			}
		});
	}

	/** The server's heartbeat interval in ms; 0 until it has given one. */
	public long getHeartbeatInterval() {
		return heartbeatInterval;
	}

	/** When the last line came from the server, in epoch ms. */
	public long getLastResponseTime() {
		return lastResponseTime;
	}

	public void destroyConnection() {
		close(socket);
		writer.shutdown();
	}

	private void connect() throws Exception {
		String ip = PushConfig.getServerIP(context);
		int port = PushConfig.getServerPort(context);
		PushLog.d(TAG, "connecting to " + ip + ":" + port);
		final Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			socket = s;
		} catch (Exception e) {
			s.close();
			throw e;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				read(s);
			}
		}, "PushLongConnection").start();
		send(new JSONObject().put("type", "register")
				.put("acid", PushConfig.getACID(context))
				.put("appId", PushConfig.getAppID(context)));
	}

	private void send(JSONObject packet) {
		Socket s = socket;
		try {
			out.write(packet.toString() + "\n");
			out.flush();
		} catch (Exception e) {
			PushLog.e(TAG, "send: " + e);
			close(s);
		}
	}

	private void read(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				lastResponseTime = System.currentTimeMillis();
				JSONObject packet = new JSONObject(line);
				String type = packet.optString("type");
				if ("registered".equals(type)) {
					heartbeatInterval = packet.optLong("heartbeat");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.resetHeartBeatAlarm();
						}
					});
				} else if ("message".equals(type)) {
					notify(packet);
				}
			}
		} catch (Exception e) {
			PushLog.e(TAG, "read: " + e);
		}
		close(s);
	}

	private synchronized void close(Socket s) {
		if (s == null) {
			return;
		}
		try {
			s.close();
		} catch (Exception e) {
		}
		if (socket == s) {
			socket = null;
		}
	}

	/** Hands the message to the app as a broadcast inside the package, which MyPushReceiver takes. */
	private void notify(JSONObject message) {
		context.sendBroadcast(new Intent(MESSAGE_ACTION).setPackage(context.getPackageName())
				.putExtra("PARAM_PUSH_MSG_ACID", PushConfig.getACID(context))
				.putExtra("PARAM_PUSH_MSG_MID", message.optString("mid"))
				.putExtra("PARAM_PUSH_MSG_EXPIRED", message.optString("expired"))
				.putExtra("PARAM_PUSH_MSG_TITLE", message.optString("title"))
				.putExtra("PARAM_PUSH_MSG_BODY", message.optString("body"))
				.putExtra("PARAM_PUSH_MSG_EXT", message.optString("ext")));
	}
}
