package ctrip.android.pushsdk.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import ctrip.android.pushsdk.PushService;

/**
 * The daemon: a repeating alarm that starts PushService with no action, which it takes for a
 * daemon start, so the service comes back after its process was killed.
 */
public class PushDaemonManager {

	private static final int DAEMON_REQ_CODE = 6173;

	public static void StartDaemon(Context context) {
		PendingIntent operation = PendingIntent.getService(context, DAEMON_REQ_CODE,
				new Intent(context, PushService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, operation);
	}
}
