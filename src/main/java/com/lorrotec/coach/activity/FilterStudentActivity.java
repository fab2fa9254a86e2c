/*
 * Shows a paged list of students fetched by ListStudentApi, with the filters and title picked by
 * the int extra "type" (0 to 3), and lets the user tick students and hand them back to the caller.
 * initData makes the first request behind a progress HUD. Pull-from-end loading and refresh go
 * through load(), which rebuilds the request for the page held in CUR_PAGE. Every callback moves
 * to the UI thread and branches on STATE_NONE: -1 for the first load, STATE_FRESH to replace the
 * list, STATE_LOADMORE to append. The save icon returns the ticked students as the result extra
 * "students".
 */
package com.lorrotec.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.FilterStuListAdapter;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.ListStudentApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.NewDataToast;
import com.lorrotec.coach.widget.daliog.ProgressHUD;
import com.lorrotec.coach.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.intent.IntentFactory;

/**
 * 学员列表（筛选后出来的数据）
 */
public class FilterStudentActivity extends BaseActivity implements BaseRestApi.BaseRestApiListener,
    View.OnClickListener, FilterStuListAdapter.addStudentListener, SwipeRefreshLayout.OnRefreshListener,
    SwipeRefreshLayout.OnLoadListener, FilterStuListAdapter.onClickPhoneListener {
  @InjectView(id = R.id.listview)
  public ListView stulist;
  @InjectView(id = R.id.nav_bar)
  public NavBar mNavBar;
  @InjectView(id = R.id.ll_nodate)
  public LinearLayout ll_nodate;
  @InjectView(id = R.id.tv_nodate)
  public TextView tv_nodate;
  @InjectView(id = R.id.sweep_layout)
  public SwipeRefreshLayout mSwipeLayout;

  /**
   * Only the values 0 to 3 select a request and title in initData.
   */
  @InjectBundleExtra(key = "type")
  private int type;
  /**
   * initData pushes one HUD and dismissDialog pops one, so the first load shows and hides a single
   * dialog.
   */
  private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
  private ListStudentApi listStudentApi;
  private ArrayList<Student> mList;
  public FilterStuListAdapter mAdapter;

  /**
   * Static, so the page number is shared by every instance of the activity; onCreate and onRefresh
   * reset it to 1 and onLoad advances it.
   */
  static int CUR_PAGE = 1;
  /**
   * Records which request is in flight: -1 for the initial load, otherwise STATE_FRESH or
   * STATE_LOADMORE. initData sets it back to -1.
   */
  static int STATE_NONE = -1;
  final static int STATE_FRESH = 0, STATE_LOADMORE = 1;

  @Override
  public void onPreInject() {
    setContentView(R.layout.activity_filter_student);
    super.onPreInject();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CUR_PAGE = 1;
    this.mNavBar.registerReturnIcon(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    this.mNavBar.registerSaveIcon(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        // Sends only the students ticked through addStudent and removeStudent, not the whole list.
        intent.putExtra("students", students);
        setResult(RESULT_OK, intent);
        finish();
      }
    });
    // 根据type判断是跳转的拿一类学员
    initData();
    // Must run after initData, because it sets the listener on the listStudentApi that initData
    // creates.
    registenerListener();
    mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
        android.R.color.holo_orange_light, android.R.color.holo_red_light);
    mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
    mSwipeLayout.setLoadNoFull(true);
    stulist.setDividerHeight(0);
  }

  private void registenerListener() {
    mSwipeLayout.setOnRefreshListener(this);
    mSwipeLayout.setOnLoadListener(this);
    listStudentApi.setListener(this);
  }

  @Override
  protected void onDestroy() {
    unregistenerListener();
    super.onDestroy();
  }

  private void unregistenerListener() {
    mSwipeLayout.setOnRefreshListener(null);
    mSwipeLayout.setOnLoadListener(null);
    listStudentApi.setListener(null);
  }

  public void initData() {
    // Marks the coming response as the first load, so onSuccessed dismisses the HUD pushed on the
    // next line.
    STATE_NONE = -1;
    mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false, null));
    switch (type) {
      case 0:
        listStudentApi = new ListStudentApi(CUR_PAGE, null, null, null, null, 0);
        mNavBar.setTitle(R.string.title_filterstudent_all);
        break;
      case 1:
        listStudentApi = new ListStudentApi(CUR_PAGE, null, "1", null, null, 0);
        mNavBar.setTitle(R.string.title_filterstudent_day);
        break;
      case 2:
        listStudentApi = new ListStudentApi(CUR_PAGE, null, "30", null, null, 0);
        mNavBar.setTitle(R.string.title_filterstudent_30);
        break;
      case 3:
        // Page 1 is passed directly here; CUR_PAGE is also 1 at this point, because onCreate has
        // just reset it.
        listStudentApi = new ListStudentApi(1, "1", null, null, null, 0);
        mNavBar.setTitle(R.string.title_filterstudent_vip);
        break;
    }
    listStudentApi.call();
  }

  @Override
  public void onClick(View view) {
  }

  /**
   * Rebuilds the adapter from mList and shows the empty-state text when mList has no rows. The
   * first load and refresh use this, while load-more only notifies the existing adapter.
   */
  private void inidata() {
    if (mList.size() > 0) {
      ll_nodate.setVisibility(View.GONE);
    } else {
      ll_nodate.setVisibility(View.VISIBLE);
      tv_nodate.setText("啊哦~当前还没有相应的学员哦~");
    }
    mAdapter = new FilterStuListAdapter(FilterStudentActivity.this, mList);
    mAdapter.addStudentListener(this);
    mAdapter.addClickPhoneListener(this);
    stulist.setAdapter(mAdapter);
  }

  @Override
  public void onSuccessed(final BaseRestApi object) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (STATE_NONE == -1) {
          dismissDialog();
          // Takes the response's own list as mList, so later pages are appended to that list.
          mList = listStudentApi.students;
          inidata();
        } else if (STATE_NONE == STATE_FRESH) {
          mList = listStudentApi.students;
          inidata();
          mSwipeLayout.setRefreshing(false);
          NewDataToast.makeText(FilterStudentActivity.this, getString(R.string.refresh_susses)).show();
        } else if (STATE_NONE == STATE_LOADMORE) {
          mSwipeLayout.setLoading(false);
          // Appends the new page to the rows loaded so far; mAdapter already exists from an
          // earlier load.
          mList.addAll(listStudentApi.students);
          mAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  /**
   * 取消等待对话框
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
  public void onFailed(BaseRestApi object, final RestApiCode code, final String message) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (STATE_NONE == -1) {
          dismissDialog();
        } else if (STATE_NONE == STATE_FRESH) {
          mSwipeLayout.setRefreshing(false);
          NewDataToast.makeText(FilterStudentActivity.this, getString(R.string.refresh_fail)).show();
        } else if (STATE_NONE == STATE_LOADMORE) {
          mSwipeLayout.setLoading(false);
          // Undoes the increment in onLoad so the next pull asks for the same page again. For
          // example, with page 2 shown, onLoad moves to 3, and a failure brings it back to 2.
          CUR_PAGE--;
        }
        // The server or fixed message is shown in every state, after that state's own cleanup.
        ToastManager.manager.show(FilterStudentActivity.this, message);
      }
    });
  }

  @Override
  public void onError(BaseRestApi object, Exception e) {
    // Errors and timeouts reuse onFailed with a null code and a fixed message.
    onFailed(object, null, getString(R.string.http_status_code_error));
  }

  @Override
  public void onTimeout(BaseRestApi object) {
    onFailed(object, null, getString(R.string.http_status_code_error));
  }

  @Override
  public void onCancelled(BaseRestApi object) {

  }

  /**
   * Holds the selection returned by the save icon. ArrayList keeps a student twice if it is added
   * twice, and remove drops only the first equal entry.
   */
  private ArrayList<Student> students = new ArrayList();

  /**
   * Called by the adapter when a row is ticked; it gives the row's selector the selected
   * background and returns the shared list.
   */
  @Override
  public ArrayList<Student> addStudent(Student student, LinearLayout selector) {
    students.add(student);
    selector.setBackgroundResource(R.drawable.select_rect_bg);
    return students;
  }

  /**
   * Reverses addStudent: it drops the student and restores the plain background.
   */
  @Override
  public ArrayList<Student> removeStudent(Student student, LinearLayout selector) {
    students.remove(student);
    selector.setBackgroundResource(R.drawable.input_full);
    return students;
  }

  @Override
  public void onLoad() {
    CUR_PAGE++;
    STATE_NONE = STATE_LOADMORE;
    load();
  }

  private void load() {
    // Uses the same filter arguments initData picks for each type, but with the current CUR_PAGE
    // instead of a fixed first page.
    listStudentApi = new ListStudentApi(CUR_PAGE, type == 3 ? "1" : null, type == 1 ? "1" : type == 2 ? "30" : null, null, null, 0);
    listStudentApi.call();
    listStudentApi.setListener(FilterStudentActivity.this);
  }

  @Override
  public void onRefresh() {
    // A refresh restarts at page 1, and onSuccessed then replaces mList instead of appending to
    // it.
    CUR_PAGE = 1;
    STATE_NONE = STATE_FRESH;
    load();
  }

  @Override
  public void telPhone(Student student) {
    // Starts the dial intent built from the student's cellphone number.
    String phone = student.cellphone;
    Intent intent = IntentFactory.getDialIntent(phone);
    startActivity(intent);
  }

}
