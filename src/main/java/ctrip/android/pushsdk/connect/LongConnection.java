package ctrip.android.pushsdk.connect;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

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
import ctrip.android.pushsdk.PushService;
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
 * A message becomes a notification that opens the app with the payload as push_payload_key.
 */
public class LongConnection {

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

	/**
	 * Shows the message with PushConfig's icon, and its title and text where the message has none.
	 */
	private void notify(JSONObject message) {
		String title = message.optString("title");
		String body = message.optString("body");
		int icon = context.getResources().getIdentifier(String.valueOf(PushConfig.getIconName(context)),
				"drawable", context.getPackageName());
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra("push_payload_key", message.optString("ext"));
		int id = message.optString("mid").hashCode();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(PushService.CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		manager.notify(id, new NotificationCompat.Builder(context, PushService.CHANNEL_ID)
				.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
				.setContentTitle(TextUtils.isEmpty(title) ? PushConfig.getContentTitle(context) : title)
				.setContentText(TextUtils.isEmpty(body) ? PushConfig.getContentText(context) : body)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build());
	}
}
