/*
 * Mixed static helpers for parsing dates, hashing passwords to hex, and checking whether the app
 * process is in the foreground.
 */
package com.lorrotec.coach.helper;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ZgtBase {

	/**
	 * Parses a "yyyy-MM-dd" date.
	 */
	public static Date ConverToDate(String date) throws ParseException {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe. Text
		// that does not parse throws ParseException.
		return new SimpleDateFormat("yyyy-MM-dd").parse(date);
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex characters; the form passwords are sent in.
	 */
	public static String encryption(String plain) {
		byte[] digest;
		try {
			// The UTF-8 encoding is fixed, so the same input gives the same hash whatever the
			// device locale.
			digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this is not expected, and it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff turns the signed byte into 0 to 255, so -1 becomes "ff" rather than a
			// negative number.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * True when this app's process is in the foreground.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				// Matches only the process named after the package, and any other processes of the
				// app are not checked.
				if (process.processName.equals(context.getPackageName())) {
					// Only IMPORTANCE_FOREGROUND counts, so a process that is visible but not in
					// front gives false.
					return process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
