/*
 * Checks the format of a phone number with a regular expression.
 */
package com.lorrotec.coach.helper;

public class RegularHelper {

	/**
	 * An 11-digit mainland mobile number starting with 1.
	 */
	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string to fit the pattern, and a null mobile throws
		// NullPointerException.
		return mobile.matches("1\\d{10}");
	}
}
