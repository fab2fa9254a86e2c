/*
 * A single shared instance that shows short toasts from a resource id or from text.
 */
package com.lorrotec.coach.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
	/**
	 * Exposed as a public static field rather than through a getter, and the class holds no state.
	 */
	public static ToastManager manager = new ToastManager();

	private ToastManager() {
	}

	public void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
