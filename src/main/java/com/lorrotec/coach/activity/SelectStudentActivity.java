/*
 * Lets a coach pick trainees for a schedule and send them a notification. Four entries open a
 * student filter screen, and a non-empty "students" list returned in onActivityResult becomes
 * list, fills the grid adapter and builds trainees, the semicolon-joined ids that go into the
 * request. Deleting from the grid keeps list and trainees in step. The notify button sends
 * OrderApi when type is 0 and ReOrderApi otherwise, and shows a progress HUD that the callbacks
 * dismiss; success returns to the main screen. Leaving while list holds students asks for
 * confirmation first.
 */
package com.lorrotec.coach.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.SelectStudentAdapter;
import com.lorrotec.coach.adapter.SelectStudentAdapter.deleStudentListener;
import com.lorrotec.coach.adapter.SelectStudentAdapter.onClickPhoneListener;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.BaseRestApi.BaseRestApiListener;
import com.lorrotec.coach.restapi.OrderApi;
import com.lorrotec.coach.restapi.ReOrderApi;
import com.lorrotec.coach.widget.MyGridView;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.DialogUtil;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.ArrayList;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.intent.IntentFactory;

/**
 * 排课时选择学员
 * 
 */
public class SelectStudentActivity extends BaseActivity implements OnClickListener, BaseRestApiListener,
        deleStudentListener, onClickPhoneListener {

    /**
     * The extras begin_time, end_time, days and class_type are optional and are used only to build
     * OrderApi, the type 0 request.
     */
    @InjectBundleExtra(key = "begin_time", optional = true)
    private String begin_time;

    @InjectBundleExtra(key = "end_time", optional = true)
    private String end_time;

    @InjectBundleExtra(key = "days", optional = true)
    private String days;

    @InjectBundleExtra(key = "class_type", optional = true)
    private int class_type;

    /**
     * Not injected: read from the intent in onCreate, and only when type is 1; it is passed to
     * ReOrderApi.
     */
    private String plan_id;

    /**
     * Built from list by initData and delete as each trainee_id followed by a semicolon; stays
     * null until a non-empty selection arrives.
     */
    private String trainees;

    @InjectBundleExtra(key = "type")
    private int type;// 0 OrderApi, 其他 ReOrderApi

    @InjectView(id = R.id.nav_bar)
    private NavBar mNavBar;

    @InjectView(id = R.id.edt_search)
    private EditText mEdtSearch;

    @InjectView(click = true, id = R.id.txt_select_student)
    private TextView mTxtSelectStudent;

    @InjectView(click = true, id = R.id.txt_select_student1)
    private TextView mTxtSelectStudent1;

    @InjectView(click = true, id = R.id.txt_select_student2)
    private TextView mTxtSelectStudent2;

    @InjectView(click = true, id = R.id.txt_select_student3)
    private TextView mTxtSelectStudent3;

    @InjectView(click = true, id = R.id.bt_notification)
    private Button mBtNotification;

    @InjectView(id = R.id.layout_result)
    private LinearLayout mLayoutResult;

    @InjectView(id = R.id.gridView)
    private MyGridView mGridView;

    private SelectStudentAdapter selectStudentAdapter;

    /**
     * Null until the first non-empty result, so both leave paths test for null as well as for
     * size.
     */
    private ArrayList<Student> list;

    /**
     * Each request pushes one HUD, and onSuccessed and onFailed each pop one, so a shown HUD is
     * dismissed when its request returns.
     */
    private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();

    /**
     * Held in a field so the dialog's own button listeners can dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onPreInject() {
        // 设置显示的布局
        setContentView(R.layout.activity_select_student);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setTitle(R.string.title_select_student);

        // With students selected, the return icon asks whether to cancel this scheduling; the
        // first button only closes the dialog, the second also finishes the activity. With none
        // selected it finishes at once.
        mNavBar.registerReturnIcon(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list != null && list.size() > 0) {
                    dialog = DialogUtil.createSelfDialog(SelectStudentActivity.this, "取消本次排课？", new String[] { "取消",
                            "确定" }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            }
        });
        // For type 1 the request goes through ReOrderApi, which needs plan_id from the intent.
        if (type == 1) {
            plan_id = getIntent().getStringExtra("plan_id");
        }
    }

    // 监听返回键--已选学员时确认是否取消排课
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same dialog text and buttons as the return icon handler in onCreate.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (list != null && list.size() > 0) {
                dialog = DialogUtil.createSelfDialog(SelectStudentActivity.this, "取消本次排课？", new String[] { "取消", "确定" },
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The numbers 0 to 3 passed to the filter screen tell which of the four entries was
        // tapped.
        if (v == mTxtSelectStudent) {
            UIHelper.gotoFilterStudentActivity(this, 0);
        } else if (v == mTxtSelectStudent1) {

            UIHelper.gotoFilterStudentActivity(this, 1);
        } else if (v == mTxtSelectStudent2) {

            UIHelper.gotoFilterStudentActivity(this, 2);

        } else if (v == mTxtSelectStudent3) {

            UIHelper.gotoFilterStudentActivity(this, 3);
        } else if (v == mBtNotification) {

            NotificationStudent();
        }
    }

    private void NotificationStudent() {

        BaseRestApi api;
        // Example: type 0 with students 3 and 7 sends OrderApi("3;7;", begin_time, end_time, days,
        // class_type); any other type sends ReOrderApi(plan_id, "3;7;").
        if (type == 0) {
            api = new OrderApi(trainees, begin_time, end_time, days, class_type);
        } else {
            api = new ReOrderApi(plan_id, trainees);
        }
        api.call();
        api.setListener(this);
        // The HUD pushed here is popped by dismissDialog in whichever callback runs.
        mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false, null));
    }

    @Override
    public void onSuccessed(final BaseRestApi object) {
        // On the UI thread it dismisses the HUD, shows a success toast, finishes this screen and
        // opens the main screen.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                ToastManager.manager.show(mContext, "通知成功！");
                finish();
                UIHelper.gotoMainActivity(mContext);
            }
        });
    }

    @Override
    public void onFailed(final BaseRestApi object, final RestApiCode code, final String message) {
        // Shows the message as given; onError and onTimeout call this with a null code and a
        // string resource as the message.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                ToastManager.manager.show(mContext, message);
            }
        });
    }

    /**
     * Pops only the top HUD; with an empty stack it does nothing, so an extra callback does not
     * throw.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The cast relies on the returning screen having put an ArrayList of Student under
            // "students".
            ArrayList<Student> picked = (ArrayList<Student>) data.getSerializableExtra("students");
            // An empty result keeps the previous selection, in the grid, the button and trainees.
            if (picked.size() > 0) {
                // The new selection replaces list rather than adding to it, and initData builds a
                // fresh adapter for it.
                list = picked;
                mBtNotification.setVisibility(View.VISIBLE);
                mLayoutResult.setVisibility(View.VISIBLE);
                initData(list);
            }
        }
    }

    private void initData(ArrayList<Student> list) {
        selectStudentAdapter = new SelectStudentAdapter(mContext, list);
        mGridView.setAdapter(selectStudentAdapter);
        // The adapter reports removals to delete and phone taps to telPhone on this activity.
        selectStudentAdapter.setDeleteListener(this);
        selectStudentAdapter.addClickPhoneListener(this);
        StringBuilder sb = new StringBuilder();
        // Example: trainee_id values 3 and 7 give trainees "3;7;", with a semicolon after every id
        // including the last.
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).trainee_id + ";");
        }
        trainees = sb.toString();
    }

    @Override
    public void delete(Student student) {
        // After a removal, trainees is rebuilt so the request matches the remaining students.
        // Removing the last one empties list, so leaving no longer asks for confirmation and
        // there is no one to notify.
        list.remove(student);
        selectStudentAdapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            mBtNotification.setVisibility(View.GONE);
            mLayoutResult.setVisibility(View.GONE);
        }
        // 同步更新要提交的学员id
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).trainee_id + ";");
        }
        trainees = sb.toString();
    }

    @Override
    public void telPhone(Student student) {
        // Builds a dial intent from the student's cellphone and starts it.
        String phone = student.cellphone;
        Intent intent = IntentFactory.getDialIntent(phone);
        startActivity(intent);

    }

}
