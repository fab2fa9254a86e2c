/*
 * A plain View with the three standard constructors, which is enough for a layout to inflate it.
 * It adds no drawing, measuring or touch handling of its own.
 */
package com.lorrotec.coach.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel picker view. The app only declares wheels in a layout and names the type in
 * OnWheelChangedListener / OnWheelScrollListener; it never sets one up.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
