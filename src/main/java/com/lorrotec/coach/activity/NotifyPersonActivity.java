/*
 * Message-centre screen with three tabs hosted in a FragmentTabHost. initView builds one tab per
 * entry of mFragmentArray. For index i it takes the tab tag and label from mTextArray[i], the icon
 * from mImageArray[i] and the content from the fragment class at i, so the three arrays are read
 * in parallel. The tab host shows the selected tab's fragment inside the realtabcontent container,
 * and tab changes are only logged.
 */
package com.lorrotec.coach.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.fragment.SchoolMessageFragment;
import com.lorrotec.coach.fragment.SystemMessageFragment;
import com.lorrotec.coach.fragment.TotalMessageFragment;
import com.lorrotec.coach.helper.LogManager;
import com.lorrotec.coach.widget.NavBar;

import org.droidparts.annotation.inject.InjectResource;
import org.droidparts.annotation.inject.InjectView;

public class NotifyPersonActivity extends BaseActivity implements
		TabHost.OnTabChangeListener {
	@InjectView(id = android.R.id.tabhost)
	private FragmentTabHost mTabHost;
    @InjectView(id=R.id.nav_bar)
    private NavBar mNavBar;
	/**
	 * Each entry is used both as the tab tag and as its label, so the resource array needs at
	 * least as many entries as mFragmentArray has, or the loop in initView indexes past its end.
	 */
	@InjectResource(R.array.tab_message_title)
	private String[] mTextArray;
	// Fragment数组界面 ;
	private Class<?>[] mFragmentArray = { TotalMessageFragment.class,
			SchoolMessageFragment.class, SystemMessageFragment.class };
	/**
	 * Icons in the same order as mFragmentArray; index 0 is the "all" tab's icon.
	 */
	private int[] mImageArray = { R.drawable.icon_messgae_all,
			R.drawable.icon_message_school, R.drawable.icon_message_system };;

	/* 加载布局管理器 */
	private LayoutInflater mLayoutInflater;
	
	/**
	 * 实例化菜单ID的提示文本
	 * 
	 * @param titleId
	 *            菜单标题的资源ID
	 * @return
	 */
	public String getTitle(int titleId) {
		// Resolves a string resource id to its text through the activity's resources.
		return this.getResources().getString(titleId);
	}
	
	@Override
	public void onPreInject() {
		setContentView(R.layout.activity_tab_notify);
		super.onPreInject();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setTitle(R.string.message_title);
		mNavBar.registerReturnIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		mPageName = "MainActivity";
		mLayoutInflater = LayoutInflater.from(this);
		// setup ties the host to the support fragment manager and the realtabcontent container,
		// and it must run before any addTab call.
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 得到fragment的个数
		int count = mFragmentArray.length;
		// Example: for i = 1 the tab's tag and label are mTextArray[1], its icon is
		// icon_message_school and its content is SchoolMessageFragment.
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextArray[i]).setIndicator(
					getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, mFragmentArray[i], null);
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	@SuppressLint("InflateParams")
	private View getTabItemView(int index) {
		// Inflated with no parent because the tab host attaches the indicator view itself, which
		// is what the InflateParams suppression covers.
		View view = mLayoutInflater.inflate(R.layout.tab_item_message, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextArray[index]);
		return view;
	}

	@Override
	public void onTabChanged(String arg) {
		// Only the tag of the newly selected tab is logged; switching content is left to the tab
		// host.
		LogManager.d("arg" + arg);
	}
}
