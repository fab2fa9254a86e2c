/*
 * Paints the view's drawable as a centre-cropped disc inside the padded content area, with an
 * optional ring around it. onDraw turns the drawable into a Bitmap through toBitmap and builds a
 * shader. The shader's matrix scales the bitmap's shorter side to the circle's diameter and
 * centres it on the circle. The circle is filled, and when borderWidth is positive a stroked ring
 * is drawn over the outer band. The one Paint is reused by both passes and by every draw, so each
 * pass sets the state it needs.
 */
package com.lorrotec.coach.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lorrotec.coach.R;

/**
 * Round avatar: the image is centre-cropped into a circle, with an optional border
 * (attributes border_width and border_color; no border by default).
 */
public class CircleImageView extends AsyncLoadLocalImageView {

	/**
	 * Ring thickness in pixels. At 0 no ring is drawn and the image fills the whole circle.
	 */
	private int borderWidth;
	private int borderColor = 0xFF000000;
	/**
	 * Shared by the fill and the ring passes, so the fill pass must set the shader and style again
	 * after a previous ring pass cleared them.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		// This constructor reads no attributes, so borderWidth stays 0 and borderColor stays
		// opaque black.
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The attributes come from the layout, falling back to the defStyle attribute.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, borderColor);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		// Example: a 200x120 content area with no padding gives cx=100, cy=60 and radius=60, so
		// the circle fits the shorter side.
		float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		// centre-crop the bitmap onto the circle's square
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Example: a 300x150 bitmap with radius 60 gives scale=120/150=0.8, so the bitmap is drawn
		// at 240x120 and shifted so that its centre lands on (cx, cy). The circle then cuts off
		// the 60 px that stick out on each side.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		paint.setStyle(Paint.Style.FILL);
		// The fill shrinks by borderWidth so that the ring drawn next covers exactly the band from
		// radius-borderWidth to radius.
		canvas.drawCircle(cx, cy, radius - borderWidth, paint);
		if (borderWidth > 0) {
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			// A stroke is centred on its path, so radius minus half the width puts the ring's
			// outer edge at radius.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, paint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is used as it is, with no rasterising.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1. They are rasterised at 1x1 at least, because
		// Bitmap.createBitmap rejects sizes of zero or less.
		int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
