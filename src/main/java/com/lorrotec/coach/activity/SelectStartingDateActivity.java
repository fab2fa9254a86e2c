/*
 * Collects start dates for a class on a CalendarPickerView in multiple-selection mode and hands
 * them, with the class type and times it was given, to SelectStudentActivity. The picker's select
 * and unselect callbacks keep the dates list in step with what is ticked, in the order the days
 * were picked. Saving with nothing ticked shows a toast. Otherwise the days are joined into a
 * semicolon-separated yyyy-MM-dd string, the student picker is started with mode 0, and this
 * screen closes.
 */
package com.lorrotec.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.timessquare.CalendarPickerView;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.AppManager;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.widget.NavBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;

public class SelectStartingDateActivity extends BaseActivity implements CalendarPickerView.OnDateSelectedListener{

	// 导航条
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
	@InjectBundleExtra(key = "class_type")
	private int class_type;

	@InjectBundleExtra(key = "begin_time")
	private String begin_time;

	@InjectBundleExtra(key = "end_time")
	private String end_time;

	@InjectView(id = R.id.listview)
	private ListView mListView;

	// 选择日期
	@InjectView(id = R.id.calendar_view)
	private CalendarPickerView calendar;
	/**
	 * Created empty in initdata and afterwards changed only by the two selection callbacks.
	 */
	private ArrayList<Date> dates;
	private String day;

	private SimpleDateFormat format;

	@Override
	public void onPreInject() {
		setContentView(R.layout.activity_starting_date);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNavBar.setTitle(R.string.title_startingdate);
		mNavBar.registerReturnIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNavBar.registerSaveIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This check also guards getDays, which needs at least one date.
				if(dates.size()==0){
					Toast.makeText(mContext, "请选择日期", Toast.LENGTH_SHORT).show();
				}else{
					AppManager.getAppManager().finishActivity(SelectStartingDateActivity.class);
					Intent intent = new Intent(SelectStartingDateActivity.this,
							SelectStudentActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("class_type", class_type);
					intent.putExtra("begin_time", begin_time);
					intent.putExtra("end_time", end_time);
					intent.putExtra("days", getDays());
					startActivity(intent);
					finish();
				}
			}
		});
		initdata();

	}

	/**
	 * The selectable range runs from now to two years ahead; adding 0 years leaves lastYear at the
	 * current time.
	 */
	private void initdata() {
		format = new SimpleDateFormat("yyyy-MM-dd");
		dates = new ArrayList<Date>();
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 2);

		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, 0);

		// The list passed here is still empty, so the picker opens with nothing selected.
		calendar.init(lastYear.getTime(), nextYear.getTime())
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
				.withSelectedDates(dates);
		calendar.setOnDateSelectedListener(this);
	}
	/**
	 * Joins dates as "d1;d2" by cutting before the last ";". With an empty list lastIndexOf gives
	 * -1 and substring(0, -1) throws, so it is only called after the size check.
	 */
	public String getDays() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dates.size(); i++) {
			day = format.format(dates.get(i));
			sb.append(day + ";");
		}
		return sb.substring(0, sb.lastIndexOf(";"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onDateSelected(Date date) {
		// Dates are appended in the order picked, not sorted by day.
		dates.add(date);
	}
	@Override
	public void onDateUnselected(Date date) {
		// Removes the first entry equal to the unselected date under Date.equals, which compares
		// exact instants.
		dates.remove(date);
	}
}
