/*
 * Integer notification type codes 200, 210 and 250, plus a string key named date.
 */
package com.lorrotec.coach.constant;

public class NotificationKeys {
	// 其他/新订单
	public static final int NOTIFICATION_ORDER_CLASS = 200;
	// 课程结束
	public static final int NOTIFICATION_END_CLASS = 210;
	// 约课提醒
	public static final int NOTIFICATION_NOW_CLASS = 250;

	// 时间串
	public static final String date = "date";
}
