/*
 * Shows the shared list layout under a navigation bar titled as my schedule.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.widget.NavBar;

import org.droidparts.annotation.inject.InjectView;

/**
 * 我的日程的Activity
 * 
 */
public class MyScheduleActivity extends BaseActivity
{
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavbar;

	@InjectView(id = R.id.listview)
	private ListView mListview;

	@Override
	public void onPreInject()
	{
		// The layout must be set before super.onPreInject so the injected nav bar and list view
		// can be found in it.
		setContentView(R.layout.activity_listview);
		super.onPreInject();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mNavbar.setTitle(R.string.title_myschedule);
	}


}
