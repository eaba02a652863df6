package ctrip.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings, kept in SharedPreferences so that the app's process (PushSDK) and the push
 * process (PushService) read the same values.
 */
public class PushConfig {

	private static final String SP_NAME = "ctrip_pushsdk_config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * The app id sent to the push server: the package name, stored on the first call.
	 */
	public static String getAppID(Context context) {
		String appId = sp(context).getString("app_id", null);
		if (appId == null) {
			appId = context.getPackageName();
			sp(context).edit().putString("app_id", appId).commit();
		}
		return appId;
	}

	public static void setEnableLog(Context context, boolean enable) {
		sp(context).edit().putBoolean("enable_log", enable).commit();
	}

	public static boolean getEnableLog(Context context) {
		return sp(context).getBoolean("enable_log", false);
	}

	public static void setServerIP(Context context, String ip) {
		sp(context).edit().putString("server_ip", ip).commit();
	}

	public static String getServerIP(Context context) {
		return sp(context).getString("server_ip", null);
	}

	public static void setServerPort(Context context, int port) {
		sp(context).edit().putInt("server_port", port).commit();
	}

	public static int getServerPort(Context context) {
		return sp(context).getInt("server_port", 0);
	}

	/** The client's identity on the push server (the registerApp value). */
	public static void setACID(Context context, String acid) {
		sp(context).edit().putString("acid", acid).commit();
	}

	public static String getACID(Context context) {
		return sp(context).getString("acid", null);
	}

	/** The notification's look: a drawable name, a title and a text. */
	public static void setIconName(Context context, String iconName) {
		sp(context).edit().putString("icon_name", iconName).commit();
	}

	public static void setContentTitle(Context context, String title) {
		sp(context).edit().putString("content_title", title).commit();
	}

	public static void setContentText(Context context, String text) {
		sp(context).edit().putString("content_text", text).commit();
	}
}
