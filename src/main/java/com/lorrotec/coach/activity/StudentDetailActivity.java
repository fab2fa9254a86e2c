/*
 * Shows one trainee's details and offers actions on them. The Student passed under "student" names
 * the screen and supplies trainee_id for StudentDetailApi, whose result fills five labelled rows
 * in initData. The buttons open ReviseScheduleActivity with type 0, open StudentTimelineActivity,
 * each given the same Student, or, after a confirmation asking to block the trainee, send
 * ModifyPhaseClassApi with phase "2". Both requests push a progress HUD that onSuccessed or
 * onFailed pops; a ModifyPhaseClassApi success does nothing beyond that.
 */
package com.lorrotec.coach.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.BaseRestApi.BaseRestApiListener;
import com.lorrotec.coach.restapi.ModifyPhaseClassApi;
import com.lorrotec.coach.restapi.StudentDetailApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

public class StudentDetailActivity extends BaseActivity implements BaseRestApiListener, OnClickListener {

    /**
     * Required extra; its name, its trainee_id and the Student itself are used throughout the
     * screen.
     */
    @InjectBundleExtra(key = "student")
    private Student student;

    @InjectView(id = R.id.nav_bar)
    private NavBar mNavBar;

    @InjectView(id = R.id.txt_telphone)
    private TextView mTxtTel; // 学员联系电话

    @InjectView(id = R.id.txt_start_time)
    private TextView mTxtStartTime; // 期望上课时间

    @InjectView(click = true, id = R.id.bt_schedule)
    private Button mBtSchedule;

    @InjectView(click = true, id = R.id.bt_time_line)
    private Button mBtTimeLine; // 时间线

    @InjectView(click = true, id = R.id.bt_finish)
    private Button mBtFinish;

    @InjectView(id = R.id.txt_exam)
    private TextView mTxtExam; // 考试名称

    @InjectView(id = R.id.txt_wait_time)
    private TextView mTxtWaitTime; // 等待时间

    @InjectView(id = R.id.txt_schedule)
    private TextView mTxtSchedule; // 当前进度

    /**
     * Replaced by the returned object when the detail request succeeds.
     */
    private StudentDetailApi detailApi;

    private ModifyPhaseClassApi modifyPhaseClassApi;

    /**
     * Each request pushes one HUD and dismissDialog pops the top one when it returns.
     */
    private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();

    @Override
    public void onPreInject() {
        setContentView(R.layout.activity_student_detail);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to a fixed title when the student has no name.
        mNavBar.setTitle(Strings.isNotEmpty(student.name) ? student.name : "学员信息");
        mNavBar.registerReturnIcon(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNavBar.registerPersonCenterIcon(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UIHelper.gotoPersonCenterActivity(mContext);
            }
        });
        // The empty string prefix turns trainee_id into a String, so 42 becomes "42".
        detailApi = new StudentDetailApi("" + student.trainee_id);
        detailApi.setListener(this);
        detailApi.call();
        mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false, null));
    }

    @Override
    public void onSuccessed(final BaseRestApi object) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                // Only the detail result changes the screen; a ModifyPhaseClassApi success only
                // has its HUD dismissed by the line above.
                if (object instanceof StudentDetailApi) {
                    detailApi = (StudentDetailApi) object;
                    initData(detailApi);
                } else if (object instanceof ModifyPhaseClassApi) {

                }
            }
        });
    }

    /**
     * Each row is a teal HTML label followed by the value in black; when the value is empty the
     * row shows the label alone.
     */
    private void initData(StudentDetailApi detailApi) {
        String tel = detailApi.cellphone;
        if (Strings.isNotEmpty(tel)) {
            mTxtTel.setText(Html.fromHtml("<font color='#00B9BC'>学员联系电话 &nbsp&nbsp</font>" + "<font color='#000000'>" + tel
                    + "</font>"));
        } else {
            mTxtTel.setText(Html.fromHtml("<font color=\"#00B9BC\">学员联系电话&nbsp&nbsp</font>"));
        }
        // The value of detailApi.type fills the expected class time row.
        String type = detailApi.type;
        if (Strings.isNotEmpty(type)) {
            mTxtStartTime.setText(Html.fromHtml("<font color='#00B9BC'>期望上课时间&nbsp&nbsp</font>" + "<font color='#000000'>"
                    + type + "</font>"));
        } else {
            mTxtStartTime.setText(Html.fromHtml("<font color=\"#00B9BC\">期望上课时间&nbsp&nbsp</font>"));
        }
        String current_exam = detailApi.current_exam;
        if (Strings.isNotEmpty(current_exam)) {
            mTxtExam.setText(Html.fromHtml("<font color='#00B9BC'>考试&nbsp&nbsp</font>" + "<font color='#000000'>"
                    + current_exam + "</font>"));
        } else {
            mTxtExam.setText(Html.fromHtml("<font color=\"#00B9BC\">考试&nbsp&nbsp</font>"));
        }
        String wait_date = detailApi.wait_date;
        if (Strings.isNotEmpty(wait_date)) {
            // The day unit is appended after the number, so a wait_date of "5" shows as 5 followed
            // by 天.
            mTxtWaitTime.setText(Html.fromHtml("<font color='#00B9BC'>等待时间&nbsp&nbsp</font>" + "<font color='#000000'>"
                    + wait_date + "天</font>"));
        } else {
            mTxtWaitTime.setText(Html.fromHtml("<font color=\"#00B9BC\">等待时间&nbsp&nbsp</font>"));
        }
        String current_course = detailApi.current_course;
        if (Strings.isNotEmpty(current_course)) {
            mTxtSchedule.setText(Html.fromHtml("<font color='#00B9BC'>当前进度&nbsp&nbsp</font>" + "<font color='#000000'>"
                    + current_course + "</font>"));
        } else {
            mTxtSchedule.setText(Html.fromHtml("<font color=\"#00B9BC\">当前进度&nbsp&nbsp</font>"));
        }
    }

    /**
     * Pops the HUD and shows the given message; onError and onTimeout route here with a null code.
     */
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
        onFailed(object, null, getString(R.string.http_status_code_error));
    }

    @Override
    public void onTimeout(BaseRestApi object) {
        onFailed(object, null, getString(R.string.http_exception_error));
    }

    @Override
    public void onCancelled(BaseRestApi object) {

    }

    /**
     * Pops and dismisses only the top HUD, and does nothing when the stack is empty.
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
    public void onClick(View v) {
        if (v == mBtSchedule) {
            Intent intent = new Intent(StudentDetailActivity.this, ReviseScheduleActivity.class);
            intent.putExtra("student", student);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (v == mBtTimeLine) {
            Intent intent = new Intent(StudentDetailActivity.this, StudentTimelineActivity.class);
            intent.putExtra("student", student);
            startActivity(intent);
        } else if (v == mBtFinish) {
            // Uses a platform AlertDialog whose title asks to confirm blocking this trainee.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(StudentDetailActivity.this);
            alertDialog.setTitle("确认屏蔽该学员吗？");
            // Only the positive button sends the request; the negative one just lets the dialog
            // close.
            alertDialog.setPositiveButton("屏蔽", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The phase goes out as the string "2", with the id converted the same way as
                    // for the detail request.
                    String phase = "2";
                    modifyPhaseClassApi = new ModifyPhaseClassApi("" + student.trainee_id, phase);
                    modifyPhaseClassApi.setListener(StudentDetailActivity.this);
                    modifyPhaseClassApi.call();
                    // This HUD carries a different message from the loading one but is popped by
                    // the same callbacks.
                    mProgressHudStack
                            .add(ProgressHUD.show(StudentDetailActivity.this, "正在请求中...", true, false, null));
                }
            });
            alertDialog.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }
}
