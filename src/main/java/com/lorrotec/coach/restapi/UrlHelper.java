package com.lorrotec.coach.restapi;

import com.lorrotec.coach.constant.AppConfig;

public class UrlHelper {
	public static final String API_HOST = "https://api.coachapp.example";

	/**
	 * Debug builds talk to the test host; the flag is read on every call.
	 */
	public static String getApiHost() {
		if (AppConfig.isDebug) {
			return "apitest.coachapp.example";
		} else {
			return "api.coachapp.example";
		}
	}
	
	public static String getRestApiUrl(String relativeUrl) {
		// The system property coach.api.url, when set, replaces "https://<host>"; otherwise https,
		// with the host following AppConfig.isDebug through getApiHost.
		return String.format("%s/%s", System.getProperty("coach.api.url", "https://" + getApiHost()), relativeUrl);
	}

	
}
