/*
 * Sets up a screen with a nav bar, a confirm button and five WheelViews for year, month, day,
 * start hour and start minute, all injected from activity_push_reteach. Its failure handling
 * matches the other activities: onError and onTimeout map to string resources and go through
 * onFailed, which pops a HUD from mProgressHudStack on the main thread and shows the message.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.BaseRestApi.BaseRestApiListener;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.WheelView;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;

public class PushReTeachActivity extends BaseActivity implements BaseRestApiListener,
        OnClickListener {

    /**
     * dismissDialog pops the most recent HUD, if any; when the stack is empty it does nothing.
     */
    private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
    @InjectView(click = true, id = R.id.bt_sure)
    private Button mBtFinsh;
    @InjectView(id = R.id.nav_bar)
    private NavBar mNavBar;
    @InjectView(id = R.id.edt_day)
    private WheelView mDay;
    @InjectView(id = R.id.edt_month)
    private WheelView mMonth;
    @InjectView(id = R.id.edt_year)
    private WheelView mYear;
    @InjectView(id = R.id.start_hour)
    private WheelView mStartHour;
    @InjectView(id = R.id.start_minute)
    private WheelView mStartMinute;

    @Override
    public void onPreInject() {
        // The layout is set before super.onPreInject(), so the views exist when the annotated
        // fields are injected.
        setContentView(R.layout.activity_push_reteach);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onSuccessed(final BaseRestApi object) {
    }

    @Override
    public void onFailed(final BaseRestApi object, RestApiCode code, final String message) {
        // Dismissing the dialog and showing the toast touch the UI, so both run through
        // runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                ToastManager.manager.show(mContext, message);
            }
        });
    }

    /**
     * 消除转圈动画
     */
    private void dismissDialog() {
        if (!mProgressHudStack.isEmpty()) {
            ProgressHUD pHud = mProgressHudStack.pop();
            if (pHud != null) {
                pHud.dismiss();
            }
        }
    }

    @Override
    public void onError(BaseRestApi object, Exception e) {
        // Errors and timeouts reuse onFailed with a fixed string resource and no RestApiCode.
        onFailed(object, null, getString(R.string.http_status_code_error));
    }

    @Override
    public void onTimeout(BaseRestApi object) {
        onFailed(object, null, getString(R.string.http_exception_error));
    }

    @Override
    public void onCancelled(BaseRestApi object) {

    }

    @Override
    public void onClick(View v) {
    }
}
