/*
 * Shows one student's timeline, with name and avatar at the top and a list of entries loaded from
 * the server below. onCreate starts a StudentTimeLineListApi request for the student's trainee_id
 * and pushes a progress dialog onto a stack. The activity is the request's listener, and each
 * outcome hops to the UI thread, pops one dialog, and then either builds the list adapter from the
 * returned list or shows a toast. Errors and timeouts are folded into the failure path with a
 * fixed message.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.StudentLineAdapter;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.StudentTimeLineListApi;
import com.lorrotec.coach.widget.CircleImageView;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

public class StudentTimelineActivity extends BaseActivity implements BaseRestApi.BaseRestApiListener {

    @InjectView(id = R.id.nav_bar)
    private NavBar mNavBar;

    @InjectView(id = R.id.iv_head)
    private CircleImageView mIvHead;

    @InjectView(id = R.id.txt_name)
    private TextView mTxtName;

    @InjectView(id = R.id.listView)
    private ListView mListview;

    @InjectBundleExtra(key = "student")
    private Student student;
    /**
     * Each dialog shown is pushed here and dismissDialog pops one per finished request, so dialogs
     * close in reverse order of showing.
     */
    private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();

    private StudentTimeLineListApi listApi;
    private StudentLineAdapter adapter;

    @Override
    public void onPreInject() {
        setContentView(R.layout.activity_time_line);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setTitle(R.string.title_time_line);
        mNavBar.registerReturnIcon(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty or missing name shows as blank.
        mTxtName.setText(Strings.isNotEmpty(student.name) ? student.name :
                "");
        ImageLoader.getInstance().displayImage(student.avatar, mIvHead);

        // Appending "" turns the trainee_id into the string the request takes.
        listApi = new StudentTimeLineListApi(student.trainee_id + "");
        listApi.call();
        listApi.setListener(this);
        mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false, null));

    }

    @Override
    public void onSuccessed(final BaseRestApi object) {
        // The listener may be called off the main thread, so dialog and list updates are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                // The finished request object is kept so that initData reads its list.
                listApi = (StudentTimeLineListApi) object;
                initData(listApi);
            }
        });
    }

    private void initData(StudentTimeLineListApi listApi) {
        // A new adapter is built on every success rather than refreshing an existing one.
        adapter = new StudentLineAdapter(mContext, listApi.list);
        mListview.setAdapter(adapter);

    }

    private void dismissDialog() {
        // The empty-stack check keeps an extra callback from failing on pop.
        if (!mProgressHudStack.isEmpty()) {
            ProgressHUD pHud = mProgressHudStack.pop();
            if (null != pHud) {
                pHud.dismiss();
            }
        }
    }

    @Override
    public void onFailed(BaseRestApi object, RestApiCode code, final String message) {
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
        // Errors reuse the failure path with no api code and the status-code message, so the
        // dialog is dismissed and a toast shown.
        onFailed(object, null, getString(R.string.http_status_code_error));
    }

    @Override
    public void onTimeout(BaseRestApi object) {
        // Timeouts take the same path with the exception message string.
        onFailed(object, null, getString(R.string.http_exception_error));
    }

    @Override
    public void onCancelled(BaseRestApi object) {
    }
}
