/*
 * Converts server time strings into shorter forms for display.
 */
package com.lorrotec.coach.helper;

import java.text.SimpleDateFormat;

public class DateUtil {

	/**
	 * Reformats a "yyyy-MM-dd HH:mm:ss" time: type 1 gives the date "yyyy-MM-dd", type 2 the time
	 * "HH:mm", any other type "yyyy-MM-dd HH:mm". Text that does not parse is returned as it is.
	 */
	public static String getYMD(String dateTime, int type) {
		String pattern = type == 1 ? "yyyy-MM-dd" : type == 2 ? "HH:mm" : "yyyy-MM-dd HH:mm";
		try {
			return new SimpleDateFormat(pattern).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
		} catch (Exception e) {
			return dateTime;
		}
	}
}
