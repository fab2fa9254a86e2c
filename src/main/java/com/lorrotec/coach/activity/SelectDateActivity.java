/*
 * Lets the coach tick several days on a CalendarView and forwards them, with the class type and
 * times it was given, to SelectStudentActivity. Saving drops duplicate dates from the calendar's
 * list and closes any open SelectStartingDateActivity through AppManager. It then starts the
 * student picker with mode 0 and finishes this screen. The chosen days travel as one string of
 * yyyy-MM-dd values separated by semicolons.
 */
package com.lorrotec.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.AppManager;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.widget.CalendarView;
import com.lorrotec.coach.widget.NavBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;

public class SelectDateActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectBundleExtra(key = "month")
	private int month;

	@InjectBundleExtra(key = "class_type")
	private int class_type;

	// 导航条
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;

	@InjectView(id = R.id.calendar)
	private CalendarView calendar;

	@InjectBundleExtra(key = "begin_time")
	private String begin_time;

	@InjectBundleExtra(key = "end_time")
	private String end_time;
	
	/**
	 * Null until the save handler sets it, which must happen before getDays reads it.
	 */
	private ArrayList<Date> dates;

	private String day;

	private SimpleDateFormat format;

	@Override
	public void onPreInject() {
		setContentView(R.layout.activity_select_date);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setTitle(R.string.select_date);

		mNavBar.registerReturnIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mNavBar.registerSaveIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Duplicates are dropped before formatting so the days string lists each date only
				// once.
				dates = removeDuplicateWithOrder(calendar.dates);
				AppManager.getAppManager().finishActivity(
						SelectStartingDateActivity.class);
				Intent intent = new Intent(SelectDateActivity.this,
						SelectStudentActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("class_type", class_type);
				intent.putExtra("begin_time", begin_time);
				intent.putExtra("end_time", end_time);
				intent.putExtra("days", getDays());
				startActivity(intent);
				finish();
			}
		});
		
		// Multi-select lets the calendar collect dates across several taps.
		calendar.setSelectMore(true);
		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate,
					Date downDate) {
				// Records the tapped day as yyyy-MM-dd; getDays later overwrites the same field.
				calendar.setInit(true);
				day = format.format(downDate);
			}
		});
	}


	@Override
	public void onClick(View v) {

	}


	/**
	 * Keeps the first copy of each date in its original order, since HashSet.add returns false for
	 * one already seen. Date equality is by exact millisecond, so two times on the same day both
	 * stay.
	 */
	public ArrayList<Date> removeDuplicateWithOrder(ArrayList<Date> list) {
		Set<Date> set = new HashSet<Date>();
		ArrayList<Date> newList = new ArrayList<Date>();
		for (Iterator<Date> iter = list.iterator(); iter.hasNext();) {
			Date element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}
	/**
	 * Joins dates as yyyy-MM-dd values with ";" between them. Two dates give "d1;d2;" in the
	 * builder, and cutting at the last ";" drops the trailing separator.
	 */
	public String getDays() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dates.size(); i++) {
			day = format.format(dates.get(i));
			sb.append(day + ";");
		}
		// 未选择日期时没有分隔符
		int end = sb.lastIndexOf(";");
		return end < 0 ? "" : sb.substring(0, end);
	}
}
