/*
 * A centred progress dialog built from view_load_progress, whose message TextView shows the given
 * text when it is non-null. Both constructors build the same layout and window attributes. They
 * differ only in whether touching outside the dialog dismisses it.
 */
package com.lorrotec.coach.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrotec.coach.R;

public class LoadingDialog extends Dialog {

	private Context mContext;
	private TextView loadtext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;

	public LoadingDialog(Context context, String content) {

		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.view_load_progress, null);
		loadtext = (TextView) layout.findViewById(R.id.progress_msg);
		// When content is null, the text defined in the layout stays.
		if (null != content) {
			loadtext.setText(content);
		}
		setContentView(layout);

		// The attributes object is edited and then passed back to setAttributes, because the
		// window only picks up the changes at that point.
		lp = getWindow().getAttributes();

		lp.gravity = Gravity.CENTER;
		// A dimAmount of 0 leaves the screen behind the dialog undimmed, while alpha 1 keeps the
		// dialog itself fully opaque.
		lp.dimAmount = 0f; // 去背景遮盖
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Same as the two-argument form, except that cancelable decides whether touching outside
	 * dismisses. The other form always allows it.
	 */
	public LoadingDialog(Context context, String content, boolean cancelable) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(cancelable);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.view_load_progress, null);
		loadtext = (TextView) layout.findViewById(R.id.progress_msg);
		if (null != content) {
			loadtext.setText(content);
		}
		setContentView(layout);

		lp = getWindow().getAttributes();

		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0f; // 去背景遮盖
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

}
