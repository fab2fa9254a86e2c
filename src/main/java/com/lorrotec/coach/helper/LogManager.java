/*
 * Routes debug messages to logcat, under a fixed tag or a given one.
 */
package com.lorrotec.coach.helper;

import android.util.Log;

import com.lorrotec.coach.constant.AppConfig;

/**
 * Debug log; writes only when AppConfig.isDebug is set.
 */
public class LogManager {
	private static final String TAG = "coach";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// isDebug is read on every call, so a change to it takes effect at once.
		if (AppConfig.isDebug) {
			Log.d(tag, msg);
		}
	}
}
