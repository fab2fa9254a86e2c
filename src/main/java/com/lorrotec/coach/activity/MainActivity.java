/*
 * Home screen that hosts four fragment tabs and drives several server checks. initView builds the
 * tabs from three parallel arrays and sends a CheckVersionApi with the installed version name.
 * onResume sends CheckApi, CheckReadNotifyApi and CheckNeedInfoApi each time the screen comes
 * back. All replies land in onSuccessed on the UI thread, which may show the update popup, open a
 * class-related screen, set the unread marker or record the ad settings. Confirming the update
 * runs downloadApkThread, which writes the package to external storage and signals mHandler to
 * install it; dismissing the popup sets cancelUpdate, which stops that loop.
 */
package com.lorrotec.coach.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.constant.NotificationKeys;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.fragment.CalendarFragment;
import com.lorrotec.coach.fragment.CurriculumFragment;
import com.lorrotec.coach.fragment.ExamScheduleFragment;
import com.lorrotec.coach.fragment.StudentManagementFragment;
import com.lorrotec.coach.helper.LogManager;
import com.lorrotec.coach.helper.StringUtils;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.CheckApi;
import com.lorrotec.coach.restapi.CheckNeedInfoApi;
import com.lorrotec.coach.restapi.CheckReadNotifyApi;
import com.lorrotec.coach.restapi.CheckVersionApi;
import com.lorrotec.coach.widget.NavBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectResource;
import org.droidparts.annotation.inject.InjectView;

/**
 * app 首页界面
 * 
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, BaseRestApi.BaseRestApiListener
{

	@InjectView(id = android.R.id.tabhost)
	private FragmentTabHost mTabHost;

	private LayoutInflater mLayoutInflater;

	@InjectResource(R.array.tab_title)
	private String[] mTextArray;

	/**
	 * Index i of mFragmentArray, mImageArray and mTextArray describes the same tab, so all three
	 * need at least four entries in the same order.
	 */
	private Class<?>[] mFragmentArray = new Class<?>[] { StudentManagementFragment.class,
	CurriculumFragment.class, ExamScheduleFragment.class, CalendarFragment.class };

	private int[] mImageArray = new int[] { R.drawable.tab_student_management,
	R.drawable.tab_curriculum, R.drawable.tab_exam_schedule, R.drawable.tab_my_timetable };

	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;

	private CheckVersionApi versionApi;
	private CheckApi check;
	private CheckReadNotifyApi checkReadNotifyApi;
	private CheckNeedInfoApi checkNeedInfoApi;

	HashMap<String, String> mHashMap;

	/**
	 * Set from the version reply and then read by the download thread as the address to fetch.
	 */
	private String build_url;
	/**
	 * It starts as the installed version name that is sent with the version request. After an
	 * update reply it becomes the file name that the package is saved under and installed from.
	 */
	private String version_number; // 提取版本号
	private String version_content; // 提取新版本信息

	/**
	 * Set by the popup's dismiss listener. The download loop checks it after each chunk and stops
	 * writing once it is true.
	 */
	private boolean cancelUpdate = false;

	private static final int DOWNLOAD = 1;

	private static final int DOWNLOAD_FINISH = 2;

	private static final int LOADFINNSH = 3;

	/** 下载保存路径 */
	private String mSavePath;
	/** 记录进度条数量 */
	private int progress;

	private int messager = 0;

	private TextView mProgress;

	private Button btnUpdateCancel;

	private Button btnUpdateSure;

	private TextView tvUpdateLine;

	private TextView tvUpdateContent;

	/** 是否刷新需要调用API */
	private static boolean REFRESH_NEEDAD = false;

	/**
	 * Receives messages from the download thread on the main thread. Only DOWNLOAD_FINISH acts,
	 * closing the popup and launching the installer.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DOWNLOAD:
					break;

				case DOWNLOAD_FINISH:
					popupWindow.dismiss();
					installApk();
					break;

				default:

					break;
			}

		};
	};

	/**
	 * The download runs off the main thread because it blocks on network and file I/O.
	 */
	private class downloadApkThread extends Thread
	{
		@Override
		// 重写线程里面的run方法
		public void run()
		{
			try
			{
				// 判断SD卡是否已挂载
				String storageState = Environment.getExternalStorageState();
				// Nothing is downloaded unless external storage is mounted, yet the popup is still
				// dismissed after the try block.
				if (storageState.equals(Environment.MEDIA_MOUNTED))
				{
					String sdpath = Environment.getExternalStorageDirectory() + "/"; // 取到储存卡路径
					mSavePath = sdpath + "download";
					URL url = new URL(build_url); // 构造URL地址
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					if (!file.exists())
					{
						file.mkdir();
					}
					File apkFile = new File(mSavePath, version_number);

					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do
					{
						int numread = is.read(buf);
						count += numread;
						// Progress is a percentage of the reported content length; for example,
						// 512 of 1024 bytes gives 50.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A read of zero or less marks the end of the stream and triggers the
						// install. A cancel ends the loop without sending DOWNLOAD_FINISH, so no
						// install starts.
						if (numread <= 0)
						{
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					}
					while (!cancelUpdate); // 点击取消按钮
					fos.flush();
					fos.close();
					is.close();
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// This runs after success, cancel, exceptions or unmounted storage alike, so the popup
			// closes whenever the thread ends.
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					popupWindow.dismiss(); // 结束掉进度条对话框
				}
			});
		}
	}

	private PopupWindow popupWindow;

	public String getTitle(int titleId)
	{
		return getResources().getString(titleId);
	}

	@Override
	public void onPreInject()
	{
		setContentView(R.layout.activity_tab_main);
		super.onPreInject();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initView();
		mNavBar.setTitle(R.string.title_student_management);

		mNavBar.registerPersonCenterIcon(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Passing 0 clears the unread marker before leaving; the next CheckReadNotifyApi
				// reply sets it again from unread_flag.
				mNavBar.showAndHitNotReadNotifyIcon(0);
				UIHelper.gotoPersonCenterActivity(mContext);
			}
		});

		// The flag is static, so resetting it here keeps a value left by an earlier instance from
		// affecting this one.
		MainActivity.REFRESH_NEEDAD = false;
	}

	private void initView()
	{
		this.mPageName = "MainActivity";
		
		mLayoutInflater = LayoutInflater.from(this);

		mTabHost.setOnTabChangedListener(this);
		// setup must come before addTab. Each tab's tag is its title text, which onTabChanged
		// compares against to pick the nav bar title.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int count = mFragmentArray.length;
		for (int i = 0; i < count; i++)
		{
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, mFragmentArray[i], null);
		}

		try
		{
			// If the package lookup fails, version_number stays null and the version request is
			// still sent with it.
			version_number = getApplication().getPackageManager().getPackageInfo("com.lorrotec.coach", 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		versionApi = new CheckVersionApi(version_number);
		versionApi.setListener(this);
		versionApi.call();
	}

	private void check()
	{
		check = new CheckApi();
		check.call();
		check.setListener(this);
	}

	private void checkReadNotifyApi()
	{
		checkReadNotifyApi = new CheckReadNotifyApi(this);
		checkReadNotifyApi.call();
		checkReadNotifyApi.setListener(this);
	}

	private void checkNeedInfoApi()
	{
		checkNeedInfoApi = new CheckNeedInfoApi(this);
		checkNeedInfoApi.call();
		checkNeedInfoApi.setListener(this);
	}

	@Override
	protected void onResume()
	{
		// These run on every resume, including the first one right after onCreate, so the checks
		// repeat whenever the user returns.
		check();
		checkReadNotifyApi();
		checkNeedInfoApi();

		super.onResume();
	}

	@SuppressLint("InflateParams")
	private View getTabItemView(int index)
	{
		View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextArray[index]);

		return view;
	}

	@Override
	public void onTabChanged(String arg)
	{
		LogManager.d("arg" + arg);
		// A tag that matches none of the first four titles leaves the title unchanged.
		if (arg.equals(mTextArray[0]))
		{
			mNavBar.setTitle(R.string.title_student_management);
		}
		else if (arg.equals(mTextArray[1]))
		{
			mNavBar.setTitle(R.string.title_curriculum);
		}
		else if (arg.equals(mTextArray[2]))
		{
			mNavBar.setTitle(R.string.title_exam_schedule);
		}
		else if (arg.equals(mTextArray[3]))
		{
			mNavBar.setTitle(R.string.title_my_timetable);
		}
	}

	private void showUpdateVersionPopupwindow()
	{
		// 导入布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.popupwindow_update_version, null);

		tvUpdateContent = (TextView) menuView.findViewById(R.id.update_content);
		tvUpdateLine = (TextView) menuView.findViewById(R.id.update_line);

		btnUpdateCancel = (Button) menuView.findViewById(R.id.btn_update_cancel);

		btnUpdateSure = (Button) menuView.findViewById(R.id.btn_update_sure);

		mProgress = (TextView) menuView.findViewById(R.id.update_progress);
		btnUpdateCancel.setOnClickListener(mOnClickListener);
		btnUpdateSure.setOnClickListener(mOnClickListener);

		tvUpdateContent.setText(version_content);

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		RelativeLayout contanier = (RelativeLayout) menuView.findViewById(R.id.update_rl);

		popupWindow.setFocusable(true);

		// 点击外边可消失
		popupWindow.setOutsideTouchable(true);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.update();

		// The popup is shown full screen at the centre of its own layout with a transparent
		// background. A touch outside it or the cancel button dismisses it.
		popupWindow.showAtLocation(contanier, Gravity.CENTER, 0, 0);

		// 监听退出接口
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss()
			{
				// Any dismissal marks the update as cancelled, including the one that follows a
				// finished download.
				cancelUpdate = true;
			}
		});

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_update_cancel:
					popupWindow.dismiss();
					break;
				case R.id.btn_update_sure:
					// Hides the choice controls and shows the progress text before the download
					// starts.
					btnUpdateCancel.setVisibility(View.GONE);
					btnUpdateSure.setVisibility(View.GONE);
					tvUpdateLine.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
					downloadApk();
					break;

				default:
					break;
			}

		}
	};

	private void downloadApk()
	{
		new downloadApkThread().start();
	}

	private void installApk()
	{
		File apkfile = new File(mSavePath, version_number);

		// With no file, the download never completed, so nothing is launched.
		if (!apkfile.exists())
		{
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Points a view intent at the saved file with the Android package MIME type so the system
		// installer opens it.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}

	@Override
	public void onSuccessed(final BaseRestApi object)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{

				if (object instanceof CheckVersionApi)
				{
					versionApi = (CheckVersionApi) object;

					// An update is offered only when need_update is exactly 1.
					if (versionApi.need_update == 1)
					{
						build_url = versionApi.downloadUrl;
						// The text between the first and second '=' of the download URL is treated
						// as a path and only its last segment is kept. For example, a URL ending
						// in =dir/app.apk saves the package as app.apk.
						version_number = new File(build_url.split("=")[1]).getName();
						version_content = versionApi.desc;
						showUpdateVersionPopupwindow();
					}
				}
				else if (object instanceof CheckApi)
				{
					check = (CheckApi) object;

					// The check type picks the screen: a current class opens StartClassActivity
					// with s_id, an ordered class opens PushResultActivity with plan_id, and an
					// ended class opens PushCommentActivity with s_id as scheduleId. Any other
					// type does nothing.
					if (check.type == NotificationKeys.NOTIFICATION_NOW_CLASS)
					{
						Intent intent = new Intent(MainActivity.this, StartClassActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("s_id", check.s_id);
						startActivity(intent);
					}
					else if (check.type == NotificationKeys.NOTIFICATION_ORDER_CLASS)
					{
						Intent intent = new Intent(MainActivity.this, PushResultActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("plan_id", check.plan_id);
						startActivity(intent);
					}
					else if (check.type == NotificationKeys.NOTIFICATION_END_CLASS)
					{
						Intent intent = new Intent(MainActivity.this, PushCommentActivity.class);
						intent.putExtra("scheduleId", check.s_id);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				else if (object instanceof CheckReadNotifyApi)
				{
					checkReadNotifyApi = (CheckReadNotifyApi) object;
					mNavBar.showAndHitNotReadNotifyIcon(checkReadNotifyApi.unread_flag);
				}
				else if (object instanceof CheckNeedInfoApi)
				{
					checkNeedInfoApi = (CheckNeedInfoApi) object;
					AppContext.getInstance().setProperty("need_ad", checkNeedInfoApi.need_ad + "");
					if (checkNeedInfoApi.need_ad != 0)
					{
						// A refresh is flagged only when an ad_id was already stored and it
						// differs from the new one. For example, a stored "3" and a new 5 set
						// REFRESH_NEEDAD; the first recorded id never sets it.
						if (!StringUtils.isEmpty(AppContext.getInstance().getProperty("ad_id")))
						{
							if (Integer.valueOf(AppContext.getInstance().getProperty("ad_id")) != checkNeedInfoApi.ad_id)
							{
								REFRESH_NEEDAD = true;
							}
						}

						AppContext.getInstance().setProperty("ad_id", checkNeedInfoApi.ad_id + "");
					}
				}
			}
		});
	}

	/**
	 * Failures, errors, cancels and timeouts of these background checks are ignored, and no
	 * message is shown.
	 */
	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message)
	{
	}

	@Override
	public void onError(BaseRestApi object, Exception e)
	{
	}

	@Override
	public void onCancelled(BaseRestApi object)
	{

	}

	@Override
	public void onTimeout(BaseRestApi object)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// With a pending ad refresh, back finishes this activity. Otherwise back only sends the
		// user to the home screen and leaves this activity alive. False is returned for every key,
		// and the superclass handler is never called.
		if (REFRESH_NEEDAD && keyCode == KeyEvent.KEYCODE_BACK)
		{
			REFRESH_NEEDAD = false;
			finish();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent i = new Intent(Intent.ACTION_MAIN);

			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			i.addCategory(Intent.CATEGORY_HOME);

			startActivity(i);
		}

		return false;
	}
}
