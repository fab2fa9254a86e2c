/*
 * Lets a coach set a new date and start and end time for a student's lesson, submits it through
 * ReTeachApi, and opens the main screen on success. The bundle extra type picks the mode. With 0
 * it loads the coach's courses with MasterCourseListApi and lets the coach choose one from a popup
 * list. With any other value it hides the course row and uses the course_id intent extra. initDate
 * seeds the date and both times from the clock, and the date picker, the two time pickers and the
 * popup then overwrite the shared string fields that the submit button reads.
 */
package com.lorrotec.coach.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.CourseListAdapter;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.entity.Course;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.fragment.DatePickerFragment;
import com.lorrotec.coach.fragment.TimePickerFragment;
import com.lorrotec.coach.helper.LogManager;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.MasterCourseListApi;
import com.lorrotec.coach.restapi.ReTeachApi;
import com.lorrotec.coach.widget.CircleImageView;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;

/**
 * Acts as its own listener for clicks, API callbacks, popup list taps and date picker results, so
 * all handlers read and write the same fields below.
 */
public class ReviseScheduleActivity extends BaseActivity implements View.OnClickListener,BaseRestApi.BaseRestApiListener, AdapterView.OnItemClickListener,DatePickerFragment.OnDatePickerDismissListener{

	// 修改课程的类型
	@InjectBundleExtra(key = "type")
	private int type;

	/**
	 * Supplies the name and avatar shown at the top and the trainee_id sent with ReTeachApi;
	 * initDate and the submit dereference it directly, so it must be in the bundle.
	 */
	@InjectBundleExtra(key = "student")
	private Student student;

	// 导航条
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;

	// 选择日期按钮
	@InjectView(id = R.id.select_date, click = true)
	private Button mBtSelectDate;

	// 修改课程的名称
	@InjectView(id = R.id.revise_coures_name)
	private TextView revise_coures_name;
	// 补课课程
	@InjectView(id = R.id.ll_buke_kec)
	private LinearLayout llBukeKec;
	// 补课课程下面的线
	@InjectView(id = R.id.iv_buke_kc_line)
	private ImageView ivBukeKcLine;
	/**
	 * Created on the first course-name tap and reused on later taps; onItemClick dismisses it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Filled by the MasterCourseListApi success callback; the popup adapter and onItemClick index
	 * the same list, so a tapped position maps to the course shown there.
	 */
	private ArrayList<Course> list;



	// 修改课程的时间
	@InjectView(id = R.id.revise_coures_time)
	private TextView revise_coures_time;

	// 准备编辑的课程的小时
	@InjectView(id = R.id.start_hour)
	private TextView mStartHour;

	// 准备编辑的课程的分钟
	@InjectView(id = R.id.start_minute)
	private TextView mStartMinute;

	// 终止编辑的课程的小时
	@InjectView(id = R.id.end_hour)
	private TextView mEndHour;

	// 终止编辑的课程的分钟
	@InjectView(id = R.id.end_minute)
	private TextView mEndMinute;

	// 头像
	@InjectView(id = R.id.iv_avatar)
	private CircleImageView iv_avatar;

	// 姓名
	@InjectView(id = R.id.txt_master_name)
	private TextView txt_master_name;

	// 时间选择器
	private TimePickerFragment mStartFragment;
	private TimePickerFragment mEndFragment;

	/**
	 * Date sent to ReTeachApi as year-month-day with no zero padding, set by initDate and replaced
	 * by getDate.
	 */
	private String days;
	/**
	 * Start and end times as hour:minute strings, set by initDate and by the two time picker
	 * listeners; numbers are not padded, so minute 5 is written as "5".
	 */
	private String begin_time;
	private String end_time;
	private String current_month;
	private String curDay;
	private String curYear;
	private String curHours;
	private String curMinutes;
	private String endHour;
	private String endMinutes;
	private int class_type;	
	/**
	 * One HUD per request shown; each success or failure callback pops the most recent one through
	 * dismissDialog.
	 */
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();

	// 网络请求
	private ReTeachApi reTeachApi;
	private MasterCourseListApi courseListApi;
	
	@InjectView(id = R.id.reteact_title_course)
	private TextView titleTextVIew;
	@InjectView(id = R.id.reteach_scrollview)
	private ScrollView scrollView;
	/**
	 * Course chosen in mode 0, first taken from the first loaded course and then from popup taps;
	 * it stays null until one is set, and the submit checks for that.
	 */
	private String currentCourse_id;
	
	/**
	 * Course for the other mode, read from the intent extra in onCreate; stays null if the extra
	 * is absent.
	 */
	private String course_id;

	@Override
	public void onPreInject() {
		// The layout is set before super.onPreInject so the @InjectView fields can be found in it
		// when injection runs.
		setContentView(R.layout.activity_set_schedule);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setTitle(R.string.bt_schedule);

		mNavBar.registerReturnIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Runs before the mode split because both modes need the student header and the date and
		// time views wired up.
		initDate();
		// The HUD is pushed before the request starts so the success or failure callback has one
		// to pop.
		if(0 == type){
			mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false,
					null));
			courseListApi = new MasterCourseListApi();
			courseListApi.setListener(this);
			courseListApi.call();
			// Only in this mode does tapping the course name open the course popup.
			revise_coures_name.setOnClickListener(this);
		}else{
			//不能再次选择课程
			titleTextVIew.setVisibility(View.GONE); 
			llBukeKec.setVisibility(View.GONE); 
			ivBukeKcLine.setVisibility(View.GONE);
			course_id = getIntent().getStringExtra("course_id");
		}

	}


	/**
	 * Fills the student header, then seeds the shared date and time strings from the current clock
	 * and wires the views that change them.
	 */
	private void initDate() {
		txt_master_name.setText(student.nickname);
		mBtSelectDate.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(student.avatar, iv_avatar);
		Calendar calendar = Calendar.getInstance();
		// 获取当前系统时间
		curYear = calendar.get(Calendar.YEAR) + "";
		// Calendar.MONTH counts from 0, so a further step adds one: January, 0, becomes "1".
		current_month = calendar.get(Calendar.MONTH) + "";
		curDay = calendar.get(Calendar.DATE) + "";
		// Start and end both begin at the current hour and minute, and the four time views show
		// those values until a picker changes them.
		curHours = calendar.get(Calendar.HOUR_OF_DAY) + "";
		curMinutes = calendar.get(Calendar.MINUTE) + "";
		endHour = calendar.get(Calendar.HOUR_OF_DAY) + "";
		endMinutes = calendar.get(Calendar.MINUTE) + "";

		// 获取当前月份
		current_month = String.valueOf(Integer.parseInt(current_month) + 1);
		// 获取下一天
		curDay = String.valueOf(Integer.parseInt(curDay) + 1);

		// Each time picker owns one end of the slot; its listener rewrites the hour and minute
		// strings, the combined hour:minute string read on submit, and both views.
		mStartFragment = new TimePickerFragment();
		mStartFragment
				.setOnTimePickerDismissListener(new TimePickerFragment.OnTimePickerDismissListener() {

					@Override
					public void getTime(int hour, int minute) {
						curHours = hour + "";
						curMinutes = minute + "";
						begin_time = curHours + ":" + curMinutes;
						mStartHour.setText(curHours);
						mStartMinute.setText(curMinutes);
					}
				});
		mEndFragment = new TimePickerFragment();
		mEndFragment
				.setOnTimePickerDismissListener(new TimePickerFragment.OnTimePickerDismissListener() {

					@Override
					public void getTime(int hour, int minute) {
						endHour = hour + "";
						endMinutes = minute + "";
						end_time = endHour + ":" + endMinutes;
						mEndHour.setText(endHour);
						mEndMinute.setText(endMinutes);
					}
				});
		// 设置默认日期
		days = curYear + "-" + current_month + "-"
				+ (Integer.parseInt(curDay) - 1);
		begin_time = curHours + ":" + curMinutes;
		end_time = endHour + ":" + endMinutes;

		// The default date is today: curDay was raised by one above and lowered again when days
		// was built, so day 9 gives curDay "10" and days ends in "-9".
		revise_coures_time.setText(days);
		revise_coures_time.setOnClickListener(this);

		// The hour and minute views of each end open the same picker, which sets both values
		// together.
		mStartHour.setOnClickListener(this);
		mStartMinute.setOnClickListener(this);
		mEndHour.setOnClickListener(this);
		mEndMinute.setOnClickListener(this);

		mStartHour.setText(curHours);
		mStartMinute.setText(curMinutes);
		mEndHour.setText(curHours);
		mEndMinute.setText(curMinutes);

		LogManager.d("days=" + days);
		LogManager.d("begin_time=" + begin_time);
		LogManager.d("end_time=" + end_time);
	}
	/**
	 * 得到一个月的天数
	 */
	public int getMaxDay(int month) {
		// Takes months numbered 1 to 12 and returns 31 for the long months and 28 for month 2; any
		// other value, including an out-of-range one, falls to 30.
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 2:
			return 28;
		default:
			return 30;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.revise_coures_name://选择课程

			initRadioGroup();
			break;
		case R.id.revise_coures_time://选择时间
			DatePickerFragment datePickerFragment = new DatePickerFragment();
			datePickerFragment.show(getSupportFragmentManager(),
					"datePickerFragment");
			datePickerFragment.setOnDatePickerDismissListener(this);
			break;
		case R.id.start_hour:
			// 显示开始小时选择列表
			mStartFragment.show(getSupportFragmentManager(), "mStartFragment");
			break;
		case R.id.start_minute:
			// 显示开始分钟选择列表
			mStartFragment.show(getSupportFragmentManager(), "mStartFragment");
			break;
		case R.id.end_hour:
			// 显示结束小时选择列表
			mEndFragment.show(getSupportFragmentManager(), "mEndFragment");
			break;
		case R.id.end_minute:
			// 显示结束分钟选择列表
			mEndFragment.show(getSupportFragmentManager(), "mEndFragment");
			break;
		// Submit. Mode 0 needs a course loaded or picked; without one a toast asks for it and
		// nothing is sent. The other mode sends course_id from the intent with no check.
		case R.id.select_date:
			Log.i("lorrotec", days);
			Log.i("lorrotec", begin_time);
			Log.i("lorrotec", end_time);
			//先判断类型
			if(0 == type){//修改课程
				if(currentCourse_id !=null){
					reTeachApi = new ReTeachApi(String.valueOf(student.trainee_id), currentCourse_id, days,
							begin_time, end_time);
					reTeachApi.setListener(this);
					reTeachApi.call();
					// The HUD is pushed right after the call; dismissDialog pops it when this
					// request reports back.
					mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false,
							null));
				}else{
					Toast.makeText(mContext, "请选择课程", Toast.LENGTH_LONG).show();
				}
			}else{//补课
				reTeachApi = new ReTeachApi(String.valueOf(student.trainee_id), course_id, days,
						begin_time, end_time);
				reTeachApi.setListener(this);
				reTeachApi.call();
				mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false,
						null));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		// The views are updated through runOnUiThread, so this callback may be invoked from any
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				// Both requests report to this one callback, so the result's type tells a course
				// list apart from a finished reschedule.
				if(object instanceof MasterCourseListApi){
					courseListApi = (MasterCourseListApi) object;
					list = courseListApi.list;
					// The first course returned is selected by default until the coach picks
					// another. With no course, none is selected.
					if (!list.isEmpty()) {
						currentCourse_id = String.valueOf(list.get(0).course_id);
						revise_coures_name.setText(list.get(0).course_name);
					}
				}else if(object instanceof ReTeachApi){
					// 进入主页
					UIHelper.gotoMainActivity(mContext);
				}
			}
		});
	}

	/**
	 * Shows the loaded courses in a full-screen popup centred over the course name; a tap goes to
	 * onItemClick. It expects list to have been filled by the course request.
	 */
	private void initRadioGroup() {
		LayoutInflater manager = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = manager.inflate(R.layout.popupwindow_select_coure, null);
		ListView mListView = (ListView) menuView.findViewById(R.id.courelist); 
		CourseListAdapter adapter = new CourseListAdapter(this,list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		
		if (popupWindow == null) {
            popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, true);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touchability so taps outside the list
        // close the popup; the transparent colour keeps the layout's own look.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.update();
        popupWindow.showAtLocation(revise_coures_name, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
	}

	@Override
	public void onFailed(final BaseRestApi object, final RestApiCode code,
			final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A failure pops one HUD, just as a success does, then shows the message as a
				// toast.
				dismissDialog();

				ToastManager.manager.show(mContext, message);

			}
		});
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
	public void onError(BaseRestApi object, Exception e) {
		// Transport errors and timeouts go through onFailed with a null code and a message from
		// string resources, so they dismiss the HUD and show a toast the same way.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closes the popup before applying the choice; position indexes list, the same list given
		// to the popup adapter, and the chosen id is what the submit sends.
		if (popupWindow.isShowing()) {
        	popupWindow.dismiss();
        }
		currentCourse_id = String.valueOf(list.get(position).course_id);
		revise_coures_name.setText(list.get(position).course_name);
	}

	@Override
	public void getDate(int year, int monthOfYear, int dayOfMonth) {
		// Replaces the default date with the picker's values as passed, joined unpadded as
		// year-month-day.
		days = year+"-"+monthOfYear+"-"+dayOfMonth;
		revise_coures_time.setText(days);
	}
}
