/*
 * A thin static wrapper that decodes an image file with the given BitmapFactory options and
 * returns null when decoding fails.
 */
package com.lorrotec.coach.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapManager {

	public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		return BitmapFactory.decodeFile(path, options);
	}
}
