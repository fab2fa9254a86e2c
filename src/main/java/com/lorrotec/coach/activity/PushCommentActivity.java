/*
 * Collects a rating and an optional comment for each student of a schedule, one student at a time.
 * init builds a CommentListApi from scheduleId and pushes a progress HUD onto mProgressHudStack;
 * onSuccessed pops that HUD and shows the student at currentStudent. Tapping next sends an
 * AddCommentApi for that student and records the score on the Student. On success it advances
 * currentStudent, and once the last student is done it opens StudentScoreActivity with the whole
 * list and finishes. onNewIntent resets the index and reloads, because currentStudent always
 * indexes the list of the schedule now shown.
 */
package com.lorrotec.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.constant.NotificationKeys;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.AddCommentApi;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.BaseRestApi.BaseRestApiListener;
import com.lorrotec.coach.restapi.CommentListApi;
import com.lorrotec.coach.widget.CircleImageView;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.ArrayList;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;

public class PushCommentActivity extends BaseActivity implements BaseRestApiListener,
        OnClickListener {

    /**
     * Replaced in onSuccessed by the reply object; course_name and course_id are read from it
     * later, in onClick.
     */
    private CommentListApi commentListApi;

    /**
     * Every HUD shown is pushed here and popped by dismissDialog in the matching callback, so each
     * reply closes one HUD.
     */
    private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
    @InjectView(id = R.id.nav_bar)
    private NavBar mNavBar;
    /**
     * Filled from the launching intent's extra; onNewIntent overwrites it before reloading.
     */
    @InjectBundleExtra(key = "scheduleId")
    private String scheduleId;
    @InjectView(id = R.id.iv_avatar, click = true)
    private CircleImageView mAvatar;
    @InjectView(id = R.id.tv_username)
    private TextView mUserName;
    @InjectView(id = R.id.ratingBar1)
    private RatingBar mRatingBat;
    @InjectView(id = R.id.et_comment)
    private EditText mEditText;
    @InjectView(id = R.id.bt_buke, click = true)
    private Button mBtBuke;
    @InjectView(id = R.id.bt_next, click = true)
    private Button mBtNext;
    /**
     * Null until the comment list arrives; the same Student objects get their score set in onClick
     * and are later passed on as the summary.
     */
    private ArrayList<Student> studens;
    private AddCommentApi addCommentApi;
    /**
     * Index into studens of the student on screen; it moves forward only after a successful
     * submission.
     */
    private int currentStudent = 0;

    @Override
    public void onPreInject() {
        // The layout is set before super.onPreInject(), so the views exist when the annotated
        // fields are injected.
        setContentView(R.layout.activity_push_comment);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        mNavBar.setTitle(R.string.title_push_comment);
        mNavBar.registerReturnIcon(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNavBar.registerPersonCenterIcon(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.gotoPersonCenterActivity(mContext);
            }
        });
        // This runs on every init, including the reload from onNewIntent.
        AppContext.getInstance().clearNotification(NotificationKeys.NOTIFICATION_END_CLASS);

        commentListApi = new CommentListApi(scheduleId);
        // The HUD is pushed before the call so that whichever callback answers has one to pop.
        mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false, null));
        commentListApi.setListener(this);
        commentListApi.call();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // A null intent keeps the previous scheduleId.
            scheduleId = intent.getStringExtra("scheduleId");
        }
        // Reset before init so the new list starts at its first student rather than at the old
        // position.
        currentStudent = 0;
        init();
        super.onNewIntent(intent);

    }

    @Override
    public void onSuccessed(final BaseRestApi object) {
        // The reply dismisses a dialog and updates views, which Android allows only on the main
        // thread, hence runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                commentListApi = (CommentListApi) object;
                initData(commentListApi);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(CommentListApi commentListApi) {
        studens = commentListApi.students;
        // currentStudent is 0 after init or onNewIntent, so the first student is shown.
        initView(studens.get(currentStudent));

    }

    /**
     * 初始化界面
     */
    private void initView(Student s) {
        ImageLoader.getInstance().displayImage(s.avatar, mAvatar);
        mUserName.setText(s.trainee_name);
        // Clearing the rating and text keeps the previous student's input from carrying over; a
        // rating of 0 also blocks next until this student is rated.
        mRatingBat.setRating(0);
        mEditText.setText("");

    }

    @Override
    public void onFailed(final BaseRestApi object, RestApiCode code, final String message) {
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
        // An empty stack makes this a no-op, so a callback with no HUD pending does nothing.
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
        if (v == mBtNext) {
            // A rating of 3.5 stars is sent, and stored on the student, as "3.5" via
            // String.valueOf(float).
            if (mRatingBat.getRating() > 0) {
                addCommentApi = new AddCommentApi(String.valueOf(studens.get(currentStudent).trainee_id),
                        scheduleId,String.valueOf(mRatingBat.getRating()),mEditText.getText().toString());
                // The score is stored before the reply; if the request fails, the next tap
                // overwrites it with the rating then shown.
                studens.get(currentStudent).score=String.valueOf(mRatingBat.getRating());
                addCommentApi.setListener(new BaseRestApiListener() {

                    @Override
                    public void onTimeout(BaseRestApi object) {
                        // This call resolves to this listener's own onFailed, not the activity's.
                        onFailed(object, null, getString(R.string.http_exception_error));
                    }

                    @Override
                    public void onSuccessed(BaseRestApi object) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissDialog();
                                // On failure the index stays put, so tapping next again resends
                                // for the same student.
                                currentStudent++;
                                // With 3 students, the third success makes currentStudent 3, which
                                // is not below 3, so the summary opens.
                                if (currentStudent < studens.size()) {
                                    initView(studens.get(currentStudent));
                                } else {
                                    // All students rated: show the score summary
                                    Intent scoreIntent = new Intent(PushCommentActivity.this,
                                            StudentScoreActivity.class);
                                    scoreIntent.putExtra("course_name", commentListApi.course_name);
                                    // The ArrayList goes through the Serializable overload of
                                    // putExtra, carrying each student's stored score.
                                    scoreIntent.putExtra("students", studens);
                                    startActivity(scoreIntent);
                                    // Finishing means back from the summary does not return to an
                                    // exhausted list.
                                    finish();
                                }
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
                    public void onCancelled(BaseRestApi object) {
                        
                    }
                });
                // The HUD holds the screen until the reply, so next cannot send twice.
                mProgressHudStack.add(ProgressHUD.show(PushCommentActivity.this, "正在提交...", true, false, null));
                addCommentApi.call();

            } else {
                // Shown instead of submitting while the rating is still 0.
                Toast.makeText(PushCommentActivity.this, "请先评分", Toast.LENGTH_SHORT).show();
            }
        } else if (v == mBtBuke) {
            // This activity is not finished here, so returning from ReviseScheduleActivity resumes
            // the same student.
            Intent intent = new Intent(PushCommentActivity.this, ReviseScheduleActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("course_id", commentListApi.course_id);
            intent.putExtra("student", studens.get(currentStudent));
            startActivity(intent);
        }
    }
}
