/*
 * Shows a class in progress for the schedule id s_id and lets the coach end it. init clears the
 * current-class notification, requests ScheduleDetailApi and shows a progress HUD; the result
 * fills the date, the course name and a trainee grid whose phone taps dial the trainee. The finish
 * button sends FinishApi, and a result whose codes is not -1 opens PushCommentActivity for the
 * same schedule and closes this screen. The back key does nothing here.
 */
package com.lorrotec.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.ResultAdapter;
import com.lorrotec.coach.adapter.ResultAdapter.onClickPhoneListener;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.constant.NotificationKeys;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.BaseRestApi.BaseRestApiListener;
import com.lorrotec.coach.restapi.FinishApi;
import com.lorrotec.coach.restapi.OpenClassApi;
import com.lorrotec.coach.restapi.ScheduleDetailApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.intent.IntentFactory;

/**
 * 开始上课界面
 * 
 */
public class StartClassActivity extends BaseActivity implements BaseRestApiListener, OnClickListener,
        onClickPhoneListener {

    @InjectView(id = R.id.nav_bar)
    private NavBar mNavBar;

    @InjectView(id = R.id.start_time)
    private TextView mTxtStatrTime; // 上课日期

    @InjectView(id = R.id.start_content)
    private TextView mTxtStatrContent; // 课程名称

    @InjectView(click = true, id = R.id.bt_finish)
    private Button mBtFinish; // 结课

    @InjectView(id = R.id.student_gridview)
    private GridView mStudentGridView;

    private ResultAdapter adapter;

    private ScheduleDetailApi scheduleDetailApi; // 排课详情

    private FinishApi finishApi; // 结课

    /**
     * Each request pushes one HUD; dismissDialog in onSuccessed and onFailed pops one.
     */
    private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();

    @Override
    public void onPreInject() {
        setContentView(R.layout.activity_startcalss);
        super.onPreInject();
    }

    /**
     * Called from onCreate and from onNewIntent; each call starts a new detail request and pushes
     * another HUD, popped when that request returns.
     */
    private void init() {
        mNavBar.setTitle(R.string.title_startcalss);
        AppContext.getInstance().clearNotification(NotificationKeys.NOTIFICATION_NOW_CLASS);
        // 获取排课详情
        scheduleDetailApi = new ScheduleDetailApi(s_id);
        scheduleDetailApi.call();
        scheduleDetailApi.setListener(this);
        mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false, null));
    }

    @InjectBundleExtra(key = "s_id")
    private String s_id; // 排课id

    // Activity被复用时取新的排课id并重新加载
    @Override
    protected void onNewIntent(Intent intent) {
        // With a null intent the old s_id is kept and the same schedule is loaded again.
        if (intent != null) {
            s_id = intent.getStringExtra("s_id");
        }
        init();
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init reads mNavBar and s_id, so it comes after super.onCreate.
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onSuccessed(final BaseRestApi object) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                // Dispatches on the request's class: an OpenClassApi result only shows its msg,
                // the detail result fills the screen, and a finish result either reports a message
                // or moves on.
                if (object instanceof OpenClassApi) {
                    ToastManager.manager.show(mContext, object.msg);
                } else if (object instanceof ScheduleDetailApi) {
                    scheduleDetailApi = (ScheduleDetailApi) object;
                    initData(scheduleDetailApi);
                } else if (object instanceof FinishApi) {
                    finishApi = (FinishApi) object;
                    // With codes -1 only msg is shown and this screen stays; any other value is
                    // treated as finished.
                    if (finishApi.codes == -1) {
                        ToastManager.manager.show(mContext, finishApi.msg);
                    } else {
                        Intent intent = new Intent(StartClassActivity.this, PushCommentActivity.class);
                        intent.putExtra("scheduleId", s_id);
                        // CLEAR_TOP closes activities above an existing PushCommentActivity in its
                        // task; this screen then finishes so it is not left behind.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {

    }

    /**
     * detail.trainees is handed to ResultAdapter as is, and phone taps in the grid call telPhone.
     */
    private void initData(ScheduleDetailApi detail) {
        mTxtStatrTime.setText(detail.course_date);
        mTxtStatrContent.setText(detail.course_name);
        adapter = new ResultAdapter(mContext, detail.trainees);
        adapter.addClickPhoneListener(this);
        mStudentGridView.setAdapter(adapter);
    }

    private void dismissDialog() {
        if (!mProgressHudStack.isEmpty()) {
            ProgressHUD pHud = mProgressHudStack.pop();
            if (pHud != null) {
                pHud.dismiss();
            }
        }
    }

    @Override
    public void onFailed(final BaseRestApi object, final RestApiCode code, final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                ToastManager.manager.show(mContext, message);
            }
        });
    }

    @Override
    public void onError(BaseRestApi object, Exception e) {
        // Errors and timeouts reuse onFailed with a null code and a string resource as the
        // message.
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
        if (v == mBtFinish) {
            finishClass();
        }
    }

    /**
     * Sends FinishApi for s_id with this activity as listener and shows a HUD until the result
     * arrives.
     */
    private void finishClass() {
        finishApi = new FinishApi(s_id);
        finishApi.setListener(this);
        finishApi.call();
        mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false, null));
    }

    @Override
    public void telPhone(Student student) {
        // Starts a dial intent built from the trainee's cellphone.
        String phone = student.cellphone;
        Intent intent = IntentFactory.getDialIntent(phone);
        startActivity(intent);
    }

}
