/*
 * Shows a paged list of RedMoneyGift records fetched through ListRedMoneyGiftApi, with swipe
 * refresh and load-more. Every onResume runs initData, which requests page 1 behind a progress HUD
 * and registers the listeners. onRefresh and onLoad set the mode in STATE_NONE and go through
 * load(). The API callbacks read that mode: onSuccessed uses it to either replace the list and
 * rebuild the adapter or append to it, and onFailed uses it to pick which swipe indicator to stop.
 * CUR_PAGE holds the page that was last requested.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.RedMoneyGiftListAdapter;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.RedMoneyGift;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.ListRedMoneyGiftApi;
import com.lorrotec.coach.restapi.ModifyBankInfoApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.NewDataToast;
import com.lorrotec.coach.widget.daliog.ProgressHUD;
import com.lorrotec.coach.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;

/**
 * 红包记录
 * 
 */
public class RedMoneyGiftActivity extends BaseActivity implements
		BaseRestApi.BaseRestApiListener, SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	@InjectView(id = R.id.sweep_layout)
	public SwipeRefreshLayout mSwipeLayout;
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
	@InjectView(id = R.id.listview)
	private ListView mListView;
	private ArrayList<RedMoneyGift> redMoneyGifts;
	/**
	 * Mode of the latest request: -1 for the initial load, otherwise STATE_FRESH or
	 * STATE_LOADMORE. It is static and not final, so all instances of this activity share one
	 * value.
	 */
	static int STATE_NONE = -1;
	static final int STATE_FRESH = 0;
	static final int STATE_LOADMORE = 1;

	public RedMoneyGiftListAdapter mAdapter;

	/**
	 * Page numbers start at 1. initData and onRefresh reset this to 1, onLoad increments it, and
	 * onFailed decrements it after a failed load-more.
	 */
	int CUR_PAGE = 1;
	// 用来在获得结果时取消进度条
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	ModifyBankInfoApi modifyBankInfoApi;
	private ListRedMoneyGiftApi listRedMoneyGiftApi;

	@Override
	public void onPreInject() {
		this.setContentView(R.layout.activity_redmoneygift);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setBackgroundColor(getResources().getColor(R.color.bg_normal_button));
		mNavBar.setTitle(R.string.redmoneygift_wo);
		mNavBar.registerReturnIcon(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	@Override
	public void onSuccessed(final BaseRestApi restApi) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				listRedMoneyGiftApi = (ListRedMoneyGiftApi) restApi;
				// A mode of -1 means initData made the request, so the result replaces the list
				// and a new adapter is built.
				if (STATE_NONE == -1) {// 初始化
					dismissDialog();
					redMoneyGifts = listRedMoneyGiftApi.redMoneyGifts;
					initResultData();
				} else if (STATE_NONE == STATE_FRESH) {
					redMoneyGifts = listRedMoneyGiftApi.redMoneyGifts;
					initResultData();
					mSwipeLayout.setRefreshing(false);
					NewDataToast.makeText(RedMoneyGiftActivity.this,
							getString(R.string.refresh_susses)).show();
				} else if (STATE_NONE == STATE_LOADMORE) {
					mSwipeLayout.setLoading(false);
					// Appends the new page minus its first element: subList(1, size) keeps indices
					// 1 to size-1, so a page of 5 records adds 4.
					redMoneyGifts.addAll(listRedMoneyGiftApi.redMoneyGifts.subList(1, listRedMoneyGiftApi.redMoneyGifts.size()));
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * init view
	 */
	private void initView() {
		// 设置下拉刷新样式
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(false);// 解决listview底部有空白
		mListView.setDividerHeight(1);
	}

	/**
	 * 注册监听
	 */
	private void registenerListener() {
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		// The API object changes on every request, so the listener must be set again on each new
		// instance.
		listRedMoneyGiftApi.setListener(this);
	}

	/**
	 * 注销监听
	 */
	private void unregistenerListener() {
		mSwipeLayout.setOnRefreshListener(null);
		mSwipeLayout.setOnLoadListener(null);
		listRedMoneyGiftApi.setListener(null);
		// Each initData pushes one HUD and each callback pops one, so this pops and dismisses any
		// HUD still showing.
		while (!mProgressHudStack.isEmpty()) {
			dismissDialog();
		}
		CUR_PAGE = 1;// 置一
	}

	public void initData() {
		STATE_NONE = -1;// 置状态
		CUR_PAGE = 1;// 置页数
		// Pushed so that the matching onSuccessed or onFailed can pop and dismiss it.
		mProgressHudStack.add(ProgressHUD
				.show(this, "正在加载...", true, false, null));
		listRedMoneyGiftApi = new ListRedMoneyGiftApi(CUR_PAGE);
		listRedMoneyGiftApi.call();
		registenerListener();
	}

	public void initResultData() {
		// The adapter gets the list together with the reward and sum fields of the API object that
		// produced it.
		mAdapter = new RedMoneyGiftListAdapter(this, redMoneyGifts,listRedMoneyGiftApi.reward,listRedMoneyGiftApi.sum);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to this screen reloads page 1 and rebuilds the
		// list.
		initData();// 初始化数据
		super.onResume();
	}

	@Override
	public void onDestroy() {
		unregistenerListener();// 注销监听
		super.onDestroy();
	}

	/**
	 * 取消进度条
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
	public void onFailed(BaseRestApi restApi, RestApiCode code,
			final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 取消进度条
				dismissDialog();
				if (STATE_NONE == STATE_FRESH) {
					mSwipeLayout.setRefreshing(false);
				} else if (STATE_NONE == STATE_LOADMORE) {
					mSwipeLayout.setLoading(false);
					// Reverses the increment from onLoad so the next pull-up asks for the same
					// page again. For example, a failed request for page 3 leaves CUR_PAGE at 2,
					// and the retry asks for page 3.
					CUR_PAGE = CUR_PAGE - 1;
				}
				// 显示错误信息
				ToastManager.manager.show(mContext, message);
			}
		});
	}

	@Override
	public void onCancelled(BaseRestApi restApi) {

	}

	@Override
	public void onError(BaseRestApi restApi, Exception e) {
		// Errors and timeouts go through onFailed with a null code, so they get the same HUD
		// dismissal, indicator reset and page rollback, each with its own message.
		onFailed(restApi, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi restApi) {
		onFailed(restApi, null, getString(R.string.http_exception_error));
	}

	@Override
	public void onLoad() {
		// 加载更多
		CUR_PAGE = CUR_PAGE + 1;
		STATE_NONE = STATE_LOADMORE;
		load();
	}

	private void load() {
		// A new API object is created for every request and replaces the field; onSuccessed reads
		// its data from the instance passed to it.
		listRedMoneyGiftApi = new ListRedMoneyGiftApi(CUR_PAGE);
		listRedMoneyGiftApi.call();
		listRedMoneyGiftApi.setListener(this);
	}

	@Override
	public void onRefresh() {
		// 清空并加载最新
		CUR_PAGE = 1;
		STATE_NONE = STATE_FRESH;
		load();
	}

}
