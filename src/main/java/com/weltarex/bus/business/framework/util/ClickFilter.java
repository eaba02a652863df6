/*
 * Debounces taps through one shared instance that remembers the last accepted View and its time; a
 * tap on a different View always passes, and a rejected tap changes neither field.
 */
package com.weltarex.bus.business.framework.util;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 点击过滤器
 */
public class ClickFilter {
	private static ClickFilter instance;

	// 上次点击时间及点击间隔时间
	private long lastClickTime;
	private long intervalMillis = 600;

	private WeakReference<View> lastView;

	private ClickFilter(){};

	public static ClickFilter getInstance() {
		if (instance == null) {
			instance = new ClickFilter();
		}
		return instance;
	}

	public boolean allowClick(final View v) {
		// Example: a tap accepted at t=1000 makes a repeat on the same View at t=1500 return
		// false, while a repeat at t=1600 passes because 600 is not below 600.
		if (System.currentTimeMillis() - lastClickTime < intervalMillis) { // time check
			//间隔时间内点同一控件
			if (lastView != null && lastView.get() == v) {
				return false;
			}
		}

		//记录当前点击时间及控件
		lastView = new WeakReference<>(v);
		lastClickTime = System.currentTimeMillis();
		return true;
	}
}
