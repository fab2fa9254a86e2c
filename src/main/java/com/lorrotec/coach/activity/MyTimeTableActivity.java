/*
 * Lists a coach's timetable. The caller passes a CoachInfo under the "CoachInfo" extra, and
 * onCreate shows its course data in the injected list through a CalendarAdapter. The nav bar's
 * return icon closes the screen.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.CalendarAdapter;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.CoachInfo;
import com.lorrotec.coach.widget.NavBar;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;

/**
 * 我的课程表
 *  
 */
public class MyTimeTableActivity extends BaseActivity
{
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
	
	@InjectView(id=R.id.listview)
	private ListView mListView;
	@InjectBundleExtra(key="CoachInfo")
	private CoachInfo coachInfo;
	private CalendarAdapter adapter;
	
	
	@Override
	public void onPreInject()
	{
		// The layout is set before super.onPreInject so the injected views exist when onCreate
		// runs.
		setContentView(R.layout.activity_listview);
		super.onPreInject();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mNavBar.setTitle(R.string.title_mytimetable);
		
		//返回事件监听
		mNavBar.registerReturnIcon(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				MyTimeTableActivity.this.finish();
			}
		});
		// The CoachInfo extra is required here, since its course field is read directly to build
		// the adapter.
		adapter=new CalendarAdapter(this, coachInfo.course);
		mListView.setAdapter(adapter);
	}
	
}
