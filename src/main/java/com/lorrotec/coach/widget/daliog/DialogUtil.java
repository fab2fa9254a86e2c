/*
 * Builds a confirmation dialog in code and shows it at once: a white rounded panel with a centred
 * message above two equal-width buttons. The message and buttons carry the ids dialog_back_msg,
 * dialog_btn_cancle and dialog_btn_ok, so callers and tests can look them up in the dialog.
 */
package com.lorrotec.coach.widget.daliog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrotec.coach.R;

/**
 * Confirmation dialogs.
 */
public class DialogUtil {

	/**
	 * Shows a dialog with the message and two buttons: buttons[0] on the left runs
	 * cancelListener, buttons[1] on the right runs okListener (each with the button as its View).
	 * The listeners dismiss the returned dialog themselves.
	 */
	public static Dialog createSelfDialog(Context context, String message, String[] buttons,
			View.OnClickListener cancelListener, View.OnClickListener okListener) {
		Dialog dialog = new Dialog(context);
		// Window features must be requested before setContentView, which comes later.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp in pixels, used for the panel padding and the message spacing.
		int pad = (int) (16 * density);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFFFFFFF);
		bg.setCornerRadius(8 * density);
		panel.setBackgroundDrawable(bg);
		TextView text = new TextView(context);
		text.setId(R.id.dialog_back_msg);
		text.setText(message);
		text.setTextColor(0xFF333333);
		text.setTextSize(17);
		text.setGravity(Gravity.CENTER);
		// Leaves 16 dp above the message and 24 dp below it.
		text.setPadding(0, pad, 0, pad * 3 / 2);
		panel.addView(text);
		// buttons needs at least two entries; a shorter array throws
		// ArrayIndexOutOfBoundsException here.
		LinearLayout row = new LinearLayout(context);
		// Width 0 with weight 1 for both buttons splits the row evenly between them.
		row.addView(button(context, R.id.dialog_btn_cancle, buttons[0], cancelListener),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(button(context, R.id.dialog_btn_ok, buttons[1], okListener),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		panel.addView(row);
		dialog.setContentView(panel);
		// The transparent window background lets only the panel's rounded shape show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		return dialog;
	}

	/**
	 * The listener gets the button as its View. Nothing here dismisses the dialog.
	 */
	private static Button button(Context context, int id, String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}
}
