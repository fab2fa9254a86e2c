/*
 * Shows one image, loaded from the "url" extra, in a zoomable view whose nav bar is titled as a
 * licence photo. Tapping the photo or the return icon closes the screen.
 */
package com.lorrotec.coach.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.StretchyImageView;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageShowActivity extends BaseActivity{
    @InjectBundleExtra(key="url")
    private String url = "";
    @InjectView(id = R.id.imgview_photo)
    private StretchyImageView mImageView;
    @InjectView(id = R.id.nav_bar)
    private NavBar mNavBar;
    private PhotoViewAttacher mAttacher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loads asynchronously; its completion callback refits the zoom to the loaded
        // bitmap.
        ImageLoader.getInstance().displayImage(url, mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The zoom is fitted to the image that arrived. A cached image arrives at once,
                // before the attacher exists, and the attacher fits it when it is made.
                if (mAttacher != null) {
                    mAttacher.update();
                }
            }
        });
        // Wraps the image view to add pinch zoom and tap detection; onDestroy releases it with
        // cleanup.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        // Only the title string is set here; it does not depend on the image that is shown.
        mNavBar.setTitle(R.string.driving_licence_photo);
        mNavBar.registerReturnIcon(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher that onCreate created.
        mAttacher.cleanup();
    }

    @Override
    public void onPreInject() {
        super.onPreInject();
        this.setContentView(R.layout.activity_imageshow);
    }
    /**
     * Any tap on the photo closes the screen, whatever the tap coordinates are.
     */
    private class  PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener{
        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }
    }

}
