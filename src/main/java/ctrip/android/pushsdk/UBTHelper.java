package ctrip.android.pushsdk;

import android.content.Context;

import com.ctrip.ubt.mobile.Environment;

import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The push SDK's traces, sent to UBT through LogUtil.
 */
public class UBTHelper {

	/**
	 * UBT itself is started by the app (AppInitializer.initUbt) in each of its processes, the push
	 * process included, so nothing is left to set up here.
	 */
	public static void init(Context context, String appId, String appVer, Environment env) {
	}

	public static void traceUBT(String key, Map<String, String> data) {
		LogUtil.logTrace(key, data);
	}

	public static void traceDaemon() {
		traceUBT("o_push_daemon_start", new HashMap<String, String>());
	}

	public static void traceWakeUpForm(boolean isInited, String source) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("isInited", String.valueOf(isInited));
		data.put("source", source);
		traceUBT("o_push_wakeup_from", data);
	}
}
