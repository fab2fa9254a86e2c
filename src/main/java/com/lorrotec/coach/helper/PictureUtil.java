/*
 * Loads a downscaled bitmap to keep memory use down.
 */
package com.lorrotec.coach.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {

	/**
	 * Decodes the image halved as often as it stays at least 480x800.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size into outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// For a 2000x3000 image, 1000x1500 passes but 500x750 fails the height test, so sampleSize
		// ends at 2.
		while (options.outWidth / (sampleSize * 2) >= 480 && options.outHeight / (sampleSize * 2) >= 800) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
