/*
 * Classifies the screen by its width in pixels.
 */
package com.lorrotec.coach.helper;

import android.app.Activity;

public class ResourceUtils {

	/**
	 * Screen class by width in pixels, sent as screen_type so the server picks an ad image size:
	 * 1 up to 480, 2 up to 720, 3 up to 1080, 4 wider.
	 */
	public static int getScreeType(Activity activity) {
		// The width is in physical pixels, not dp, so 720 gives 2 and 768 gives 3.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		if (width <= 480) {
			return 1;
		} else if (width <= 720) {
			return 2;
		} else if (width <= 1080) {
			return 3;
		}
		return 4;
	}
}
