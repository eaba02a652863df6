/*
 * Wraps one named SharedPreferences file, opened with MODE_MULTI_PROCESS, behind a lazily created
 * singleton. The Context passed on the first getInstance call opens the file for all later calls,
 * and every put and remove is written through commit.
 */
package com.weltarex.bus.business.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * SharedPreference 工具类
 * <ul>
 * <li>默认实现跨进程数据共享</li>
 * </ul>
 */
public class SpUtil {
	private static SpUtil instance;
	private Context context;
	private SharedPreferences prefs;

	private SpUtil(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("moyo_data", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Once the instance exists, the Context argument is ignored.
	 */
	public static SpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SpUtil(context);
		}
		return instance;
	}

	public void putLong2(String name, long value) {
		SharedPreferences.Editor editor = prefs.edit().putLong(name, value);
		commit(editor);
	}

	public long getLong(String name) {
		// A missing key returns -1, so a stored -1 cannot be told apart from an absent value.
		return prefs.getLong(name, -1);
	}

	@SuppressLint("NewApi")
	public void commit(SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	public void putString2(String name, String value) {
		SharedPreferences.Editor editor = prefs.edit().putString(name, value);
		commit(editor);
	}

	public String getString(String name) {
		// A missing key returns "" rather than null, which is why callers test with
		// TextUtils.isEmpty.
		return prefs.getString(name, "");
	}

	public void remove2(String name) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(name);
		commit(edit);
	}
}
