/*
 * Shows the scores of a finished course's students and returns to the main screen when a button is
 * tapped. The student list and the course name arrive as intent extras injected into fields, and
 * the views are bound by id once the layout is set. onCreate fills a grid through an inner adapter
 * that builds one name-and-score cell per student.
 */
package com.lorrotec.coach.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.widget.MyGridView;

import java.util.ArrayList;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;

public class StudentScoreActivity extends BaseActivity{
	@InjectBundleExtra(key="students")
	private ArrayList<Student> students;
	@InjectBundleExtra(key="course_name")
	private String course_name;
	@InjectView(id = R.id.listview)
	private MyGridView listview;
	@InjectView(id = R.id.bt_finish)
	private LinearLayout bt_finish;
	@InjectView(id = R.id.tv_course_name)
	private TextView tv_course_name;
   
	@Override
	public void onPreInject() {
		// The layout is set before super.onPreInject so the @InjectView fields have views to bind
		// to when injection runs.
		setContentView(R.layout.activity_stu_score);
		super.onPreInject();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(course_name != null){
			// For a course name X the heading reads 您已完成了X; with no such extra the layout's own
			// text stays.
			tv_course_name.setText("您已完成了" + course_name);
		}
		// A missing extra becomes an empty list, so the adapter shows no cells.
		if(students == null){
			students = new ArrayList<Student>();
		}
		MyAdapter adapter = new MyAdapter(this, students);
		listview.setAdapter(adapter);
		bt_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going to the main screen and then finishing takes this screen off the back
				// stack.
				UIHelper.gotoMainActivity(mContext);
				finish();
			}
		});
	}
	
	class MyAdapter extends BaseAdapter{

		Context ctx;
		LayoutInflater inflater;
		ArrayList<Student> list;

		public MyAdapter(Context ctx, ArrayList<Student> list) {
			super();
			this.ctx = ctx;
			this.list = list;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return students.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh cell and ignores convertView, so no text from an earlier
			// student carries over.
			View view = inflater.inflate(R.layout.item_assess_score, null);
			TextView tv_assess_stuname = (TextView) view.findViewById(R.id.tv_assess_stuname);
			final Student stu = list.get(position);
			tv_assess_stuname.setText(stu.trainee_name);
			TextView tv_assess_stuscore = (TextView) view.findViewById(R.id.tv_assess_stuscore);
			// A score of 90 shows as 得分90分.
			tv_assess_stuscore.setText("得分" + stu.score + "分");
			return view;
		}
		
	}
}
