package ctrip.android.pushsdk;

import android.content.Context;
import android.util.Log;

/**
 * The push SDK's log: written only while PushConfig's log flag is on.
 */
public class PushLog {

	private static boolean enabled() {
		Context context = PushSDK.getContext();
		return context != null && PushConfig.getEnableLog(context);
	}

	public static void d(String tag, String msg) {
		if (enabled())
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (enabled())
			Log.e(tag, msg);
	}
}
