/*
 * Builds a short toast whose view is a white-text TextView on a translucent black rounded
 * background. Its padding and corner radius are in dp, converted to pixels with the display
 * density.
 */
package com.lorrotec.coach.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toast telling the result of a pull-to-refresh.
 */
public class NewDataToast extends Toast {

	public NewDataToast(Context context) {
		super(context);
	}

	public static NewDataToast makeText(Context context, CharSequence text) {
		NewDataToast toast = new NewDataToast(context);
		float density = context.getResources().getDisplayMetrics().density;
		TextView view = new TextView(context);
		// Toast.setText finds its text view by android.R.id.message, so this id must be set before
		// the setText call below.
		view.setId(android.R.id.message);
		view.setTextColor(0xFFFFFFFF);
		// Horizontal padding is 16 dp and vertical padding is 8 dp. For example, a density of 2
		// gives 32 px and 16 px.
		view.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(6 * density);
		view.setBackgroundDrawable(bg);
		toast.setView(view);
		toast.setText(text);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
