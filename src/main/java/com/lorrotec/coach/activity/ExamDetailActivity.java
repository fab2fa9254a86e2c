/*
 * Shows one exam's details: time, title, trainee count and address, plus three grids of students
 * split into accepted, rejected and unreturned lists. The Exam comes from the launching intent, or
 * from saved state after recreation, and its schedule id drives a single ExamdetailApi request. On
 * success, the UI-thread callback takes the request's examDetail and its three student lists,
 * wraps each list in an ExamResultAdapter and fills the text views. Each grid adapter reports
 * phone taps back to telPhone, which opens a dial intent.
 */
package com.lorrotec.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.ExamResultAdapter;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.Exam;
import com.lorrotec.coach.entity.ExamDetailData;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.DateUtil;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.ExamdetailApi;
import com.lorrotec.coach.widget.MyGridView;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.ArrayList;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.intent.IntentFactory;

/**
 * 考试详情界面
 *
 */
public class ExamDetailActivity extends BaseActivity implements
        ExamResultAdapter.onClickPhoneListener, BaseRestApi.BaseRestApiListener {

    @InjectView(id = R.id.nav_bar)
    private NavBar mNavBar;

    @InjectView(id = R.id.tv_exam_detail_time)
    private TextView tv_exam_detail_time;

    @InjectView(id = R.id.tv_exam_detail_peoples)
    private TextView tv_exam_detail_peoples;

    @InjectView(id = R.id.tv_exam_detail_title)
    private TextView tv_exam_detail_title;

    @InjectView(id = R.id.text_exam_detail_address)
    private TextView text_exam_detail_address;

    @InjectView(id = R.id.exam_gridview_accept)
    private MyGridView exam_gridview_accept;

    @InjectView(id = R.id.exam_gridview_reject)
    private MyGridView exam_gridview_reject;

    @InjectView(id = R.id.exam_gridview_unreturn)
    private MyGridView exam_gridview_unreturn;

    /**
     * These start empty and are replaced by the request's own lists in initAdapterDate.
     */
    private ArrayList<Student> listAccepte = new ArrayList<Student>();
    private ArrayList<Student> listReject = new ArrayList<Student>();
    private ArrayList<Student> listUnreturn = new ArrayList<Student>();
    private ExamResultAdapter resAccepteAdapter;
    private ExamResultAdapter resRejectAdapter;
    private ExamResultAdapter resUnretrunAdapter;
    private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
    /**
     * Kept so that onDestroy can clear this activity as listener on a request still in flight.
     */
    private ExamdetailApi examdetailApi;
    private ExamDetailData examDetail;
    private Exam exam;

    @Override
    public void onPreInject() {
        setContentView(R.layout.activity_exam_detail);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so a recreated activity keeps the Exam
        // stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            exam = (Exam) savedInstanceState.getSerializable("exam");
        } else {
            exam = (Exam) getIntent().getSerializableExtra("exam");
        }
        mNavBar.setTitle("考试详情");
        // Without an Exam no request is made, and the views keep their layout defaults.
        if (exam != null) {
            initDate(exam.getSchedule_id());
        }
        mNavBar.registerReturnIcon(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击左上角按钮，实现退出功能
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Exam must be Serializable here, because the same key is read back with getSerializable
        // in onCreate.
        outState.putSerializable("exam", exam);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (examdetailApi != null) {
            // Removes this activity as the request's listener; the following dismissDialog closes
            // a loading dialog that is still showing.
            examdetailApi.setListener(null);
        }
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Pushes the dialog before starting the request so the callback's pop matches it, then fires
     * the request for the given schedule id.
     */
    private void initDate(int schedule_id) {
        mProgressHudStack.add(ProgressHUD.show(ExamDetailActivity.this,
                "正在加载...", true, false, null));
        examdetailApi = new ExamdetailApi(schedule_id);
        examdetailApi.setListener(ExamDetailActivity.this);
        examdetailApi.call();
    }

    /**
     * 初始化adater数据，给gridview设值
     */
    private void initAdapterDate(ExamDetailData examDetail) {
        // The lists are read from the examdetailApi field, which onSuccessed has just set to the
        // completed request; the parameter supplies only the text fields.
        listAccepte = examdetailApi.listAccepter;
        listReject = examdetailApi.listReject;
        listUnreturn = examdetailApi.listUnreturn;
        resAccepteAdapter = new ExamResultAdapter(mContext, listAccepte);
        resRejectAdapter = new ExamResultAdapter(mContext, listReject);
        resUnretrunAdapter = new ExamResultAdapter(mContext, listUnreturn);
        resAccepteAdapter.addClickPhoneListener(this);
        resRejectAdapter.addClickPhoneListener(this);
        resUnretrunAdapter.addClickPhoneListener(this);
        exam_gridview_accept.setAdapter(resAccepteAdapter);
        exam_gridview_reject.setAdapter(resRejectAdapter);
        exam_gridview_unreturn.setAdapter(resUnretrunAdapter);
        // The time text is a newline and label, then begin_time formatted with DateUtil mode 1 on
        // its own line, then begin_time and end_time in mode 2 joined by "-".
        tv_exam_detail_time.setText("\n"
                + getResources().getString(R.string.exam_time)
                + "\n"
                + DateUtil.getYMD(examDetail.data.begin_time, 1)
                + "\n"
                + DateUtil.getYMD(examDetail.data.begin_time, 2)
                + "-"
                + DateUtil.getYMD(examDetail.data.end_time, 2));
        tv_exam_detail_title.setText(examDetail.data.title);
        // Trainee count is converted with String.valueOf and appended after a leading newline and
        // label.
        tv_exam_detail_peoples.setText("\n"
                + getResources().getString(R.string.exam_peoples)
                + String.valueOf(examDetail.data.trainee_count));
        // The address label and value are concatenated directly, with no separator added.
        text_exam_detail_address
                .setText(getResources().getString(R.string.exam_address)
                        + examDetail.data.address);
    }

    private void dismissDialog() {
        if (!mProgressHudStack.isEmpty()) {
            ProgressHUD pHud = this.mProgressHudStack.pop();
            if (pHud != null)
                pHud.dismiss();
        }
    }

    /**
     * 打电话
     */
    @Override
    public void telPhone(Student student) {
        // Builds a dial intent from the student's cellphone with droidparts' IntentFactory and
        // starts it.
        String phone = student.cellphone;
        Intent intent = IntentFactory.getDialIntent(phone);
        startActivity(intent);
    }

    @Override
    public void onSuccessed(final BaseRestApi object) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Replaces the field with the completed request before initAdapterDate reads its
                // lists; the dialog is dismissed only after the views are filled.
                examdetailApi = (ExamdetailApi) object;
                examDetail = examdetailApi.examDetail;
                initAdapterDate(examDetail);
                dismissDialog();
            }
        });
    }

    @Override
    public void onFailed(BaseRestApi object, RestApiCode code,
                         final String message) {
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
        // A timeout shows the same status-code message that onError uses.
        onFailed(object, null, getString(R.string.http_status_code_error));
    }

    @Override
    public void onCancelled(BaseRestApi object) {
    }
}
