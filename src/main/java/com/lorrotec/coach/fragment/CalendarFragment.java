/*
 * Shows a month calendar above a list of the coach's courses for one selected day. Setup reads the
 * calendar's current year and month into the header, then starts DayListApi for that month and
 * CourseListApi for the current day. The arrow buttons move the month and reload only the month
 * data, while tapping a date reloads only that day's courses. Each request pushes a progress HUD
 * onto a shared stack, and each success or failure callback pops one, so requests and callbacks
 * must stay paired. API callbacks are posted to the UI thread before they touch any view.
 */
package com.lorrotec.coach.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.CoachScheduleAdpter;
import com.lorrotec.coach.common.BaseFragnemt;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.LogManager;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.CourseListApi;
import com.lorrotec.coach.restapi.DayListApi;
import com.lorrotec.coach.widget.CalendarView;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;

/**
 * 日历课表
 */
public class CalendarFragment extends BaseFragnemt implements View.OnClickListener, BaseRestApi.BaseRestApiListener {

	@InjectView(id = R.id.txt_title_calendar)
	private TextView mTxtCalendar;
	
	@InjectView(id = R.id.calendarCenter)
	private TextView calendarCenter;

	// 左边按钮
	@InjectView(id = R.id.iv_before, click = true)
	private ImageView mIvBefore;

	// 右边按钮
	@InjectView(id = R.id.iv_next, click = true)
	private ImageView mIvNext;
	
	@InjectView(id = R.id.calendar)
	private CalendarView calendar;
	/**
	 * Formats a tapped date as yyyy-MM-dd for CourseListApi; it is created in onActivityCreated,
	 * so the click listener only works after that point.
	 */
	private SimpleDateFormat format;
	@InjectView(id = R.id.sildingDrawer)
	private SlidingDrawer mSlidingDrawer;
	@InjectView(id = R.id.contentText)
	private ListView mListView;
	/**
	 * Day sent to CourseListApi; it starts as the calendar's current day and is replaced on each
	 * date tap.
	 */
	private String day;

	private CourseListApi api;

	private CoachScheduleAdpter timeTableAdpter;

	private DayListApi dayListApi;

	/**
	 * Holds one HUD per request in flight; dismissDialog pops the most recent one, and an empty
	 * stack is ignored.
	 */
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	
	@Override
	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_calendar, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        format = new SimpleDateFormat("yyyy-MM-dd");

		// getYearAndmonth returns a dash-separated value, so ya[0] is the year and ya[1] is the
		// month; these become the "年…月" header and the DayListApi arguments.
		String[] ya = calendar.getYearAndmonth().split("-");
		
		calendarCenter.setText(new StringBuilder(ya[0]).append("年").append(ya[1]).append("月").toString());
		day = calendar.getYearAndmonthAndDay();
		LogManager.d("day="+day);
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				day = format.format(downDate);
				loadday();
			}
		});
		
		// Both requests are now in flight at the same time, so two HUDs are stacked and two
		// callbacks are expected.
		initData(ya[0], ya[1]);
		loadday();
	}

	@Override
	public void onDestroy() {
		// Detaches both listeners so a late response does not call back into a destroyed fragment;
		// both fields are set in onActivityCreated, which must have run first.
		dayListApi.setListener(null);
		api.setListener(null);
		super.onDestroy();
	}
	private void initData(String year,String month) {
		dayListApi = new DayListApi(year, month);
		dayListApi.setListener(this);
		dayListApi.call();
		mProgressHudStack.add(ProgressHUD.show(getActivity(), "正在加载中...", true, false, null));
	}
	private void loadday(){
		api = new CourseListApi(day);
		api.call();
		api.setListener(this);
		mProgressHudStack.add(ProgressHUD.show(getActivity(), "正在加载中...", true, false, null));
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
	public void onClick(View v) {
		if (v == mIvBefore) {
			// clickLeftMonth moves the calendar back one month and returns its new year-month;
			// only the month data is refetched, and the course list keeps its current day.
			String[] ya = calendar.clickLeftMonth().split("-");
			calendarCenter.setText(new StringBuilder(ya[0]).append("年").append(ya[1]).append("月").toString());
			initData(ya[0],ya[1]);
		}
		else if (v == mIvNext) {
			String[] ya = calendar.clickRightMonth().split("-");
			calendarCenter.setText(new StringBuilder(ya[0]).append("年").append(ya[1]).append("月").toString());
			initData(ya[0],ya[1]);
		} 
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		// The callback can arrive off the UI thread, so all view work is posted to it.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				// A single listener serves both APIs; the runtime type decides whether the
				// calendar's marked dates or the day's course list is refreshed.
				if(object instanceof DayListApi){
					dayListApi = (DayListApi) object;
					calendar.setDates(dayListApi.list);
				}else if(object instanceof CourseListApi){
					api = (CourseListApi) object;
					initData(api);
				}
			}
		});

	}

	/**
	 * Rebuilds the adapter on every course response. A null or empty list selects title_calendar,
	 * and any other list selects title_calendar1.
	 */
	private void initData(CourseListApi api) {
		timeTableAdpter = new CoachScheduleAdpter(getActivity(), api.list);
		mListView.setAdapter(timeTableAdpter);
		if(api.list == null || api.list.size() == 0){
			mTxtCalendar.setText(R.string.title_calendar);
		}else{
			mTxtCalendar.setText(R.string.title_calendar1);
		}
	}
	@Override
	public void onCancelled(BaseRestApi object) {

	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, final String message) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				// A failure from either API resets the title to the no-courses text.
				mTxtCalendar.setText(R.string.title_calendar);
				ToastManager.manager.show(getActivity(), message);
			}
		});
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		// Errors and timeouts are reported as failures with no code and a localized message, so
		// the HUD is popped in the same way.
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailed(object, null, getString(R.string.http_exception_error));
	}
}
