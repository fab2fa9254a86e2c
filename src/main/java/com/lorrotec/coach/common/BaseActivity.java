/*
 * Registers each screen with AppManager for as long as it lives, and gives subclasses a context
 * field and a page-name slot.
 */
package com.lorrotec.coach.common;

import android.content.Context;
import android.os.Bundle;

import org.droidparts.activity.support.v4.FragmentActivity;

/**
 * Base of every screen. It sets no content view: each screen sets its own layout in onPreInject
 * before calling super, and the views are injected after onPreInject returns. The screen is held by
 * AppManager from onCreate until onDestroy.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * The activity itself, kept as a Context field for subclasses.
     */
    protected Context mContext = this;
    protected String mPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so AppManager lets go of the screen as soon as
        // destruction begins.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
