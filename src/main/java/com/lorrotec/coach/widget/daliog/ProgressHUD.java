/*
 * Builds and shows a loading dialog in one call: a spinner above a white message on a translucent
 * dark rounded panel, centred in a transparent, untitled window. The caller keeps the returned
 * dialog to dismiss it later.
 */
package com.lorrotec.coach.widget.daliog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner with a message on a dark rounded panel.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	/** Builds and shows the dialog; indeterminate is the spinner's mode. */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// This must come before setContentView below.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// The background is translucent black with rounded corners of 8 dp.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		panel.setBackgroundDrawable(bg);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		panel.addView(spinner);
		TextView text = new TextView(context);
		text.setTextColor(0xFFFFFFFF);
		text.setPadding(0, pad / 2, 0, 0);
		text.setText(message);
		panel.addView(text);
		dialog.setContentView(panel);
		// The transparent window background lets only the rounded panel show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back presses cancel the dialog only when cancelable is true. cancelListener, which may
		// be null, runs on cancel.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
