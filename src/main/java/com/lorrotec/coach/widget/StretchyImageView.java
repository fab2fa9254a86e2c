/*
 * Sizes an ImageView to the full width of its width spec and a height that keeps the drawable's
 * aspect ratio. Without a usable drawable it measures as a normal ImageView.
 */
package com.lorrotec.coach.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the full width it is given and a height that keeps the image's aspect
 * ratio.
 */
public class StretchyImageView extends ImageView {

	public StretchyImageView(Context context) {
		super(context);
	}

	public StretchyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// With no drawable, or with a non-positive intrinsic size, the ratio cannot be formed, so
		// normal measuring is used.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height ignores the height spec. Example: a 400x300 image at width 1080 gets
		// 1080*300/400 = 810. Integer division rounds down.
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
