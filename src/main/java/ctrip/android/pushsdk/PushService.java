/*
 * Runs the push connection as an Android Service driven by intent actions in onStartCommand. Each
 * start path checks or creates a static LongConnection and re-arms a heartbeat alarm. That alarm
 * uses the server's interval or two minutes, and each time it is armed it also pushes a 20-minute
 * wakeup alarm back. A wakeup holds a partial wake lock for up to two minutes, and a helper thread
 * releases it once the connection has been quiet for five seconds. Bound clients use serviceStub
 * to persist settings into PushConfig. Stopping destroys the connection and kills processes ending
 * in ":pushsdk.v1".
 */
package ctrip.android.pushsdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import ctrip.android.pushsdk.connect.LongConnection;
import ctrip.android.pushsdk.connect.ServiceCallback;
import ctrip.android.pushsdk.daemon.DeviceTypeManager;
import ctrip.android.pushsdk.daemon.PushDaemonManager;

import java.util.List;

public class PushService extends Service implements ServiceCallback
{
	public static final String CHANNEL_ID = "ctrip_push_channel";
	private static final int MINUTE = 1000*60;

	
	public static final String START_ACTION = "ctrip.android.pushsdk.push.start";
	public static final String STOP_ACTION = "ctrip.android.pushsdk.push.stop";
	public static final String HEARTBEAT_ACTION = "ctrip.android.pushsdk.heartbeat";
	public static final String WAKEUP_ACTION = "ctrip.android.pushsdk.wakeup";

	/**
	 * Static, so it stays false until the first onStartCommand in this process; traceWakeUpForm
	 * receives it to tell a first start from later ones.
	 */
	private static boolean isInited = false;
  

	public static final String WEAKUP_FORM_APP_ACTION="ctrip.android.view.pushsdk.PushService";
	private static final int WAKEUP_REQ_CODE = 9527;

	private static final long HEARTBEAT_INTERVAL = MINUTE*2;//默认两分钟
	private static final int HEARTBEAT_REQ_CODE = 7259;
	
	private PowerManager.WakeLock wakeLock;
	private static final long KEEP_AWAKE_TIME = MINUTE*2;//被闹钟唤醒后的预留时间，两分钟。

	private static final int NOTIFY_ID = 62188;

	private static final int FORGROUND_NOTIFY_ID = 62168;

	private static final long WAKEUP_INTERVAL = MINUTE*20;//默认20分钟
 
	/**
	 * Static and shared by getLongConnection, the wake-lock checker thread and the alarm setters;
	 * it is null before the first verification and after stopPushService.
	 */
	private static LongConnection longConnection;
	
	private Thread checkReleaseLockThread;
	private static final long NO_MSG_RELEASE_SECOND = 5;
	private boolean isGetEmpty = false;

	public static LongConnection getLongConnection() {
		return longConnection;
	}

	/**
	 * Creating the PushSDK singleton here means the service's own process also binds to this
	 * service.
	 */
	@Override
	public void onCreate()
	{
		PushSDK.getInstance(this);
		PushConfig.getAppID(this);
		
		PushLog.d("PushService", "PushService.onCreate()");
		
		super.onCreate();
	}
	
	/**
	 * 设置唤醒闹钟，20分钟后唤醒Service。
	 */
	@TargetApi(19)
	private void setAlarmWakeup()
	{
		try {
			PushLog.d("Alarm", "开始设置*唤醒*闹钟");
			Intent alarmInt = new Intent(this, PushService.class);
			alarmInt.setAction(WAKEUP_ACTION);
			// FLAG_CANCEL_CURRENT together with cancel leaves only one pending wakeup, so each
			// call moves the wakeup to 20 minutes from now.
			PendingIntent operation = PendingIntent.getService(this, WAKEUP_REQ_CODE,
					alarmInt, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(operation);
			long triggerAtTime = SystemClock.elapsedRealtime() + WAKEUP_INTERVAL;
			// From API 19, set() may be deferred and batched, so setExact keeps the time.
			// ELAPSED_REALTIME_WAKEUP alarms wake a sleeping device.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, operation);
			} else {
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, operation);
			}
			PushLog.d("Alarm", "*唤醒*闹钟已设置：20分钟后启动！");
		} catch (Exception e) {}
	}
	
	/**
	 * 用于Service发送心跳，需设置精准闹钟。
	 */
	@TargetApi(19)
	private void setAlarmHeartbeat()
	{
		try {
			long interval = 0;
			PushLog.d("Alarm", "开始设置*心跳*闹钟");
			Intent alarmInt = new Intent(this, PushService.class);
			alarmInt.setAction(HEARTBEAT_ACTION);
			PendingIntent operation = PendingIntent.getService(this, HEARTBEAT_REQ_CODE,
					alarmInt, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(operation);
			// Uses a positive server interval; otherwise the default applies. Example:
			// getHeartbeatInterval returning 0 gives 2*60000 = 120000 ms.
			if (longConnection != null) {
				interval = longConnection.getHeartbeatInterval();
			}
			if (interval > 0) {
				PushLog.d("Alarm", "使用服务器心跳间隔："+(longConnection.getHeartbeatInterval()/(MINUTE))+"分钟");
			} else {
				interval = HEARTBEAT_INTERVAL;
			}
			long triggerAtTime = SystemClock.elapsedRealtime() + interval;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, operation);
			} else {
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, operation);
			}
			PushLog.d("Alarm", "*心跳*闹钟已设置："+(interval/(MINUTE))+"分钟后启动！");
			PushLog.d("Alarm", "顺便推迟*唤醒*闹钟至：20分钟后启动！");
			PushLog.d("PushService", "设置*唤醒*闹钟，20分钟后启动一次。");
			// While heartbeats fire more often than every 20 minutes, each one pushes the wakeup
			// back, so the wakeup fires only after heartbeat alarms stop arriving.
			setAlarmWakeup();
		} catch (Exception e) {}
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		PushLog.d("PushService", "PushService.onBind()");
		return serviceStub;
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		PushLog.d("PushService", "PushService.onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		PushLog.d("PushService", "PushService.onDestroy()");
		stopPushService();
		super.onDestroy();
	}

	/**
	 * The actions are checked by separate ifs rather than else-if; only STOP returns early. Every
	 * other path returns START_STICKY, so the system may restart the service with a null intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		PushLog.d("PushService", "PushService.onStartCommand()");

		if (intent != null && WAKEUP_ACTION.equals(intent.getAction())) {
			try {
				PushLog.d("Wakeup", "*唤醒*闹钟响起");
				PushLog.d("PushService", "Service被闹钟唤醒！持续2分钟！");
				// The lock is not reference-counted, so repeated wakeups do not stack
				// acquisitions; the timeout releases it after two minutes at the latest.
				if (wakeLock == null)
				{
					wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKEUP_ACTION);
					wakeLock.setReferenceCounted(false);
				}
				wakeLock.acquire(KEEP_AWAKE_TIME);
				
				PushLog.d("connection", "*唤醒*闹钟响起，要求检测网络状态");
				PushLog.d("Alarm", "*唤醒*闹钟响起");
				VerifyLongConnection();

				// Waits five seconds, then polls every two seconds until the last response is at
				// least five seconds old, and then releases the lock. Example: last response 3 s
				// ago, sleep 2 s, now 5 s, release. If the connection has become null, the thread
				// exits and the timeout releases the lock.
				checkReleaseLockThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							PushLog.d("PushService","唤醒锁先睡"+NO_MSG_RELEASE_SECOND+"秒");
							Thread.sleep(NO_MSG_RELEASE_SECOND*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						while(true) {
							LongConnection connection = longConnection;
							if (connection == null) {
								return;
							}
							long noMsgSecond = (System.currentTimeMillis() - connection.getLastResponseTime()) / 1000;
								PushLog.d("PushService","检查LongConnection最后回包时间:"+noMsgSecond+"秒前");
							if(noMsgSecond >= NO_MSG_RELEASE_SECOND ) {
								PushLog.d("PushService","释放CPU锁");
								if (wakeLock != null && wakeLock.isHeld()) {
									wakeLock.release();
									PushLog.d("PushService","释放成功，进入休眠");
								}
								PushLog.d("PushService","退出检查循环");
								return;
							}
							try {
								Thread.sleep(2*1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					
				},"checkReleaseLock");
				checkReleaseLockThread.start();
				
				PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
				setAlarmHeartbeat();
				PushLog.d("Wakeup", "*唤醒*闹钟结束");
			} catch (Exception e) {}
		}
		
		if (intent != null && START_ACTION.equals(intent.getAction())) {
			PushLog.d("PushService", "PushService，收到启动命令，启动服务。");
			VerifyLongConnection();
			PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
			setAlarmHeartbeat();
			VerifyDaemonProcess();
		}

		if (intent != null && STOP_ACTION.equals(intent.getAction())) {
			PushLog.d("PushService", "PushService，收到停止命令，终止服务。");
			stopPushService();
			// START_NOT_STICKY keeps the system from restarting the service after an explicit
			// stop.
			return START_NOT_STICKY;
		}

		
		if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			PushLog.d("connection", "网络状态变更，要求检测网络状态");

			VerifyLongConnection();
		}
		
		if (intent != null && HEARTBEAT_ACTION.equals(intent.getAction())) {
			PushLog.d("Alarm", "PushService收到*心跳*命令，启动服务。");
			PushLog.d("PushService", "PushService收到*心跳*命令，启动服务。");
			VerifyLongConnection();
			PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
			setAlarmHeartbeat();
		}
		
		//守护进程启动
		if (intent != null && intent.getAction() == null) {
			PushLog.d("Daemon", "PushService由守护进程启动。");
			PushLog.d("PushService", "PushService由守护进程启动。");
			VerifyLongConnection();
			PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
			setAlarmHeartbeat();
			VerifyDaemonProcess();
			UBTHelper.traceDaemon();
		}
		//被系统重启，intent为空
		if (intent == null) {
			PushLog.d("PushService", "PushService，被系统启动。");
			VerifyLongConnection();
			PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
			setAlarmHeartbeat();
			VerifyDaemonProcess();
		}

		//来自appclient
		if (intent != null && WEAKUP_FORM_APP_ACTION.equals(intent.getAction())) {
			String source = intent.getStringExtra("source");
			VerifyLongConnection();
			PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
			setAlarmHeartbeat();
			VerifyDaemonProcess();
			// An empty source is normalised to "" before tracing.
			if(TextUtils.isEmpty(source)) {
				PushLog.d("PushService", "source is null");
				source = "";
			} else {
				PushLog.d("PushService", "PushService，被+"+source+"启动。");
			}
			UBTHelper.traceWakeUpForm(isInited, source);
		}
 		// Set after all branches, so the first command's trace still sees false.
 		isInited = true;
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}
	
	/**
	 * Creates the connection lazily with the application context and this service as its callback;
	 * checkNetwork runs on every call, not just on creation.
	 */
	private void VerifyLongConnection()
	{
		if (longConnection == null)
		{
			longConnection = new LongConnection(this.getApplicationContext(), this);
			PushLog.d("PushService", "PushService，创建LongConnection对象。");
		}
		PushLog.d("PushService", "PushService，检测网络状态。");
		longConnection.checkNetwork();
	}
	
	/**
	 * The daemon starts only on devices that DeviceTypeManager allows.
	 */
	private void VerifyDaemonProcess()
	{
		if(!DeviceTypeManager.IsDeviceAllowedDaemonProccess())
		{
			return;
		}
	 	 
		PushDaemonManager.StartDaemon(this.getApplicationContext());
	}
	
	/**
	 * Destroys and nulls the connection, releases any held wake lock and calls stopSelf. It then
	 * kills every running process whose name starts with the package name and ends with
	 * ":pushsdk.v1"; if this service runs there, it kills itself. Exceptions are swallowed.
	 */
	private void stopPushService()
	{

		try
		{
			
			if(longConnection != null)
			{
				longConnection.destroyConnection();
			}
			longConnection = null;
				if(wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
				
				stopSelf();
			
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
	            String packageName = getPackageName();
	            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	                if (appProcess.processName.startsWith(packageName) && appProcess.processName.endsWith(":pushsdk.v1")) {
	                    android.os.Process.killProcess(appProcess.pid);
	                }
	            }
		}
		catch(Exception ex)
		{}
	}

	/**
	 * Enters the foreground with an empty Notification under NOTIFY_ID and stops itself in
	 * onCreate; onDestroy then removes the foreground state.
	 */
	public static class CPushNotificationService extends Service {
		@Override
		public void onCreate() {
			super.onCreate();
			Log.i("PushService", "CPushNotificationService start");
			startForeground(NOTIFY_ID, new Notification());
			stopSelf();
		}
		@Override
		public void onDestroy() {
			stopForeground(true);
			super.onDestroy();
		}
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
	
	/**
	 * These binder methods run on binder threads, not the main thread, and write each value into
	 * PushConfig, where the PushSDK getters read it.
	 */
	private final PushInterface.Stub serviceStub = new PushInterface.Stub()
	{
		@Override
		public void setServerConfig(String ip, int port) throws RemoteException
		{
			PushConfig.setServerIP(PushService.this, ip);
			PushConfig.setServerPort(PushService.this, port);
		}

		@Override
		public void registerApp(String clientID) throws RemoteException
		{
			PushConfig.setACID(PushService.this, clientID);
		}
		
		@Override
		public void enableLog(boolean enable) throws RemoteException
		{
			PushConfig.setEnableLog(PushService.this, enable);
		}

		@Override
		public void setEnv(int envType,String appVersion,String sourceId,String auth) throws RemoteException
		{
		}

		@Override
		public void reportApp(String fieldName, String fieldValue)
				throws RemoteException
		{
		}

		@Override
		public void registerNotification(String imgID, String title,
				String content)
		{
			PushConfig.setIconName(PushService.this, imgID);
			PushConfig.setContentTitle(PushService.this, title);
			PushConfig.setContentText(PushService.this, content);
		}
	};

	/**
	 * Called by LongConnection through ServiceCallback; re-arming the heartbeat alarm also pushes
	 * the wakeup alarm back.
	 */
	@Override
	public void resetHeartBeatAlarm()
	{
		setAlarmHeartbeat();
	}
}
