/*
 * Splash screen: fades in a full-screen launch image, can show an advertisement image, then opens
 * the main screen when a private token is stored and the login screen otherwise. The "need_ad"
 * property decides the timing. A nonzero value gives a 1 s fade followed by 3 s of the image at
 * the "url" property. An empty value or 0 gives a 3 s fade and no ad.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.helper.StringUtils;

import org.droidparts.util.Strings;

/**
 * 启动页面
 */
public class LauncheActivity extends BaseActivity {
  private ImageView mImageViewBg;
  /**
   * Set in onCreate to SECONT_1S or SECONT_3S; onAnimationEnd compares it with those constants to
   * pick the next step.
   */
  private int SPLASH_DISPLAY_LENGHT = 3000;
  private final int SECONT_1S = 1000, SECONT_3S = 3000;

  @Override
  public void onPreInject() {
    super.onPreInject();
    // Built before onCreate's body runs, because onCreate sets this view as the whole content
    // view.
    mImageViewBg = new ImageView(this);
    mImageViewBg.setScaleType(ImageView.ScaleType.CENTER_CROP);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // check is show the add
    if (StringUtils.isEmpty(AppContext.getInstance().getProperty("need_ad"))) {
      SPLASH_DISPLAY_LENGHT = SECONT_3S;
    } else if (Integer.valueOf(AppContext.getInstance().getProperty("need_ad")) != 0) {
      SPLASH_DISPLAY_LENGHT = SECONT_1S;
    } else {
      SPLASH_DISPLAY_LENGHT = SECONT_3S;
    }

    mImageViewBg.setBackgroundResource(R.drawable.lunchimage);
    setContentView(mImageViewBg);
    // Fades from half to full opacity over the chosen duration. For example, need_ad "1" gives
    // 1000 ms, followed by the ad step.
    AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
    aa.setDuration(SPLASH_DISPLAY_LENGHT);
    mImageViewBg.startAnimation(aa);
    aa.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation arg0) {
        if (SPLASH_DISPLAY_LENGHT == SECONT_1S) {
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              ImageLoader.getInstance().displayImage(AppContext.getInstance().getProperty("url"), mImageViewBg);
              // Alpha stays at 1.0, so this animation only acts as a 3000 ms timer for the ad
              // image before moving on.
              AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
              aa.setDuration(SECONT_3S);
              mImageViewBg.startAnimation(aa);
              aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                  gotoNextPage();
                }
              });
            }
          });
        } else if (SPLASH_DISPLAY_LENGHT == SECONT_3S) {
          gotoNextPage();
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationStart(Animation animation) {

      }
    });
  }

  /**
   * 跳转到下一页面
   */
  private void gotoNextPage() {
    // Finishing the splash first keeps it off the back stack behind the next screen.
    this.finish();
    String token = AppConfig.getAppConfig(mContext).getPrivateToken();
    // A non-empty stored token counts as logged in.
    if (Strings.isNotEmpty(token)) {
      UIHelper.gotoMainActivity(mContext);
    } else {
      UIHelper.gotoLoginActivity(mContext);
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

}
