/*
 * An ImageView that loads a bitmap on a background AsyncTask and sets it on the main thread. The
 * bitmap comes either from a local file path through PictureUtil or from a URL through the
 * Universal Image Loader. Every load method first cancels whatever task is held in the shared task
 * field, so an earlier request cannot overwrite a newer one. The alreadyFetchImage flag is set
 * after the first completed load. From then on, the default avatar placeholder is no longer shown.
 * Static helpers decode a file as RGB_565 and encode a bitmap to PNG bytes.
 */
package com.lorrotec.coach.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrotec.coach.R;
import com.lorrotec.coach.helper.BitmapManager;
import com.lorrotec.coach.helper.PictureUtil;

import java.io.ByteArrayOutputStream;

public class AsyncLoadLocalImageView extends ImageView {
	
	/**
	 * Holds the most recent load task, so the next load call can cancel it before replacing it.
	 */
	private AsyncTask<ImageView, String, Bitmap> task;
	public static final int FETCH_END = 10001;
	private int bitmap_width;
	private int bitmap_heigth;

	public AsyncLoadLocalImageView(Context context, AttributeSet attrs,
							int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsyncLoadLocalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncLoadLocalImageView(Context context) {
		super(context);
	}

	//本地图片加载
	public void asyncLoadLocalImage(final String filePath) {	
		// cancel(false) does not interrupt a decode already running, but a cancelled AsyncTask
		// skips onPostExecute, so its bitmap is never applied.
		if(null != task) {
			task.cancel(false);
		}
		task = new AsyncTask<ImageView, String, Bitmap>() {
			@Override
			protected Bitmap doInBackground(ImageView... params) {
				return PictureUtil.getSmallBitmap(filePath);
			}

			@Override
			protected void onPreExecute() {
				// The placeholder only appears while no load has completed yet. Later reloads keep
				// the current image on screen until the new one arrives.
				if(!alreadyFetchImage) {
					AsyncLoadLocalImageView.this.setImageResource(R.drawable.account_default_avatar);
				}
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				AsyncLoadLocalImageView.this.setImageBitmap(result);
				// This is set even when result is null, so a failed first load still suppresses
				// the placeholder on later calls.
				alreadyFetchImage = true;
			}
			
		};
		
		// The view passed here is never read by doInBackground, which uses the captured path
		// instead.
		task.execute(this);
	}
	
	public void asyncLoadNetImage(final String imageUrl) {	
		if(null != task) {
			task.cancel(false);
		}
		task = new AsyncTask<ImageView, String, Bitmap>() {
			@Override
			protected Bitmap doInBackground(ImageView... params) {
				return ImageLoader.getInstance().loadImageSync(imageUrl);
			}

			@Override
			protected void onPreExecute() {
				if(!alreadyFetchImage) {
					AsyncLoadLocalImageView.this.setImageResource(R.drawable.account_default_avatar);
				}
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				AsyncLoadLocalImageView.this.setImageBitmap(result);
				alreadyFetchImage = true;
			}
			
		};
		
		task.execute(this);
	}
	
	public int getBitmap_width() {
		return bitmap_width;
	}

	public void setBitmap_width(int bitmap_width) {
		this.bitmap_width = bitmap_width;
	}

	public int getBitmap_heigth() {
		return bitmap_heigth;
	}

	public void setBitmap_heigth(int bitmap_heigth) {
		this.bitmap_heigth = bitmap_heigth;
	}
	
	/**
	 * Unlike the two load methods, this shows no placeholder and leaves alreadyFetchImage
	 * unchanged.
	 */
	public void fetchBigImage(final String path) {
		if(null != task) {
			task.cancel(false);
		}
		task = new AsyncTask<ImageView, String, Bitmap>() {
			@Override
			protected Bitmap doInBackground(ImageView... params) {
				return PictureUtil.getSmallBitmap(path);
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				AsyncLoadLocalImageView.this.setImageBitmap(result);
			}
		}.execute();
		return;
	}
	
	public static Bitmap getSDCardImg(String imagePath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapManager.decodeFile(imagePath, opt);
	}
	public byte[] imgBigToByte(Bitmap bp){
		byte [] bs  = null;
		if(bp==null)
			return bs;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument does not change the output; a null bitmap
		// returns null.
		bp.compress(Bitmap.CompressFormat.PNG, 80, baos);
		bs = baos.toByteArray();
		return bs;
	}
    public static byte [] imgToByte(Bitmap bp){
		byte [] bs  = null;
	
			if(bp==null)
				return bs;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bp.compress(Bitmap.CompressFormat.PNG, 0, baos);
			bs = baos.toByteArray();
	
        
        return bs;
        
    }
	boolean alreadyFetchImage;
}
