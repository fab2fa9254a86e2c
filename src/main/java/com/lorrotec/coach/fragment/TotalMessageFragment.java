/*
 * Shows every notification for the user as a paged list with pull-to-refresh and pull-up
 * load-more, backed by a list API and a mark-as-read API. Each onResume restarts at page 1 with a
 * progress dialog. Every request reports back to this object, and the callbacks choose what to do
 * from the static mode field STATE_NONE: -1 means initial load, STATE_FRESH means refresh and
 * STATE_LOADMORE means load-more. Tapping an item opens a plan result screen or a detail screen
 * and then sends a read mark for that notice.
 */
package com.lorrotec.coach.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.activity.PushResultActivity;
import com.lorrotec.coach.adapter.NotifyMsgListAdapter;
import com.lorrotec.coach.common.BaseFragnemt;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.constant.NotificationKeys;
import com.lorrotec.coach.entity.Notify;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.ListNotifyMsgApi;
import com.lorrotec.coach.restapi.NoteReadNotifyApi;
import com.lorrotec.coach.widget.NewDataToast;
import com.lorrotec.coach.widget.daliog.ProgressHUD;
import com.lorrotec.coach.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有通知的列表界面，Fragment类型
 */
@SuppressLint("ResourceAsColor")
public class TotalMessageFragment extends BaseFragnemt implements
		BaseRestApi.BaseRestApiListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	/**当前的数据刷新模式：空模式*/
	static int STATE_NONE = -1;
	/**当前的数据刷新模式：下拉刷新模式*/
	static final int STATE_FRESH = 0;
	/**当前的数据刷新模式：上拉刷新模式*/
	static final int STATE_LOADMORE = 1;
	
	/**对应的布局*/
	private View conertView;
	/**标题*/
	@InjectView(id = R.id.message_title)
	private TextView tvTitle;
	
	/**获取所有通知列表的APi*/
	private ListNotifyMsgApi listNotifyMsgApi;
	/**点击对应的通知后，对通知的已读调用的Api*/
	private NoteReadNotifyApi noteReadNotifyApi;
	
	/**显示所有通知的ListView*/
	@InjectView(id = R.id.listview)
	private ListView mListView;
	/**数据更新，下拉刷新，上拉加载更多的控件*/
	@InjectView(id = R.id.sweep_layout)
	public SwipeRefreshLayout mSwipeLayout;
	/**没有消息时对应的默认页面*/
	@InjectView(id = R.id.ll_nodate)
	public LinearLayout ll_nodate;
	/**没有消息时对应的默认页面 对应的提示文字*/
	@InjectView(id = R.id.tv_nodate)
	public TextView tv_nodate;

	
	/**对应的数据模型类*/
	private ArrayList<Notify> notifys;
	/**数据映射器*/
	public NotifyMsgListAdapter mAdapter;
	
	/**网络请求进度框*/
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	
	/**
	 * Page sent with the next list request. onLoad increments it before asking, and onFailed in
	 * load-more mode decrements it again, so a failed page 2 drops back to 1 and the next pull-up
	 * asks for page 2 once more.
	 */
	int CUR_PAGE = 1;//当前默认请求页面为1(则相当于下拉刷新状态)

	@Override
	public View onCreateView(Bundle savedInstanceState,
			LayoutInflater inflater, ViewGroup container) {
		// The inflated layout is cached and reused when the view is recreated. It is detached from
		// any old parent first, because Android will not add a view that still has a parent.
		if (conertView == null) {
			conertView = inflater.inflate(R.layout.fragment_message, null);
		}
		ViewGroup vg = (ViewGroup) conertView.getParent();
		if (vg != null) {
			vg.removeView(conertView);
		}
		return conertView;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tvTitle.setText("所有的通知");
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// BOTH mode, together with the refresh and load listeners registered later, lets the
		// widget trigger both onRefresh and onLoad.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(false);
		mListView.setDividerHeight(8);
	}

	/**
	 * Needs listNotifyMsgApi to be non-null, so it is only called after initData has built the
	 * request.
	 */
	private void registenerListener() {
		mListView.setOnItemClickListener(this);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		listNotifyMsgApi.setListener(this);
	}

	public void initData() {
		// Puts the shared mode back to initial, so the coming success hides the dialog and
		// rebuilds the adapter instead of appending rows.
		STATE_NONE = -1;
		CUR_PAGE = 1;
		// Pushes one dialog per initial load; dismissDialog pops exactly one when that load
		// succeeds or fails.
		mProgressHudStack.add(ProgressHUD.show(getActivity(),
				"正在加载...", true, false, null));
		listNotifyMsgApi = new ListNotifyMsgApi(CUR_PAGE, 0, 0);
		listNotifyMsgApi.call();
		registenerListener();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Because the reload sits in onResume, the list starts again from page 1 every time the
		// fragment comes back to the foreground.
		initData();
	}

	@Override
	public void onDestroy() {
		// Clears every listener set by registenerListener and onItemClick. This relies on initData
		// having already created listNotifyMsgApi.
		unregistenerListener();
		super.onDestroy();
	}

	private void unregistenerListener() {
		mListView.setOnItemClickListener(null);
		mSwipeLayout.setOnRefreshListener(null);
		mSwipeLayout.setOnLoadListener(null);
		listNotifyMsgApi.setListener(null);
		if (noteReadNotifyApi != null) {
			noteReadNotifyApi.setListener(null);
		}
	}
	
	@Override
	public void onSuccessed(final BaseRestApi object) {
		// View changes are posted to the UI thread, so they run there whatever thread delivered
		// the callback.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (object instanceof ListNotifyMsgApi) {
					listNotifyMsgApi = (ListNotifyMsgApi) object;
					if (STATE_NONE == -1) {// 初始化状态
						dismissDialog();
						notifys = listNotifyMsgApi.notifys;
						// On the initial load the server list replaces the data and a new adapter
						// is built.
						inidata();
					} else if (STATE_NONE == STATE_FRESH) {
						notifys = listNotifyMsgApi.notifys;
						inidata();
						mSwipeLayout.setRefreshing(false);
						NewDataToast.makeText(getActivity(),
								getString(R.string.refresh_susses)).show();
					} else if (STATE_NONE == STATE_LOADMORE) {
						mSwipeLayout.setLoading(false);
						notifys.addAll(listNotifyMsgApi.notifys);
						mAdapter.notifyDataSetChanged();
					}
				} else if (object instanceof NoteReadNotifyApi) {
					// A read-mark success only keeps the reference and changes nothing on screen.
					noteReadNotifyApi = (NoteReadNotifyApi) object;
				}
			}
		});
	}
	/**
	 * Needs notifys to be non-null. With zero items the empty-state panel and its message are
	 * shown. The adapter is always rebuilt over the current list.
	 */
	public void inidata() {
		if (notifys.size()>0) {
			ll_nodate.setVisibility(View.GONE);
		} else {
			ll_nodate.setVisibility(View.VISIBLE);
			tv_nodate.setText("还没有任何消息哦~~");
		}
		mAdapter = new NotifyMsgListAdapter(getActivity(), notifys);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onFailed(final BaseRestApi object, final RestApiCode code,
			final String message) {
		// Stops only the indicator for the active mode. The page rollback happens only for a
		// failed list request in load-more mode. The message toast is shown in every case.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (STATE_NONE == -1) {// 初始化状态
					dismissDialog();
				} else if (STATE_NONE == STATE_FRESH) {
					mSwipeLayout.setRefreshing(false);
					NewDataToast.makeText(getActivity(),
							getString(R.string.refresh_fail)).show();
				} else if (STATE_NONE == STATE_LOADMORE) {
					mSwipeLayout.setLoading(false);
					if (object instanceof ListNotifyMsgApi) {
						CUR_PAGE--;
					}
				}
				ToastManager.manager.show(getAppApplication(), message);
			}
		});
	}

	/**关闭网络请求的进度框对话*/
	private void dismissDialog() {
		// The empty check makes extra calls do nothing when no dialog is left.
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = mProgressHudStack.pop();
			if (pHud != null) {
				pHud.dismiss();
			}
		}
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		// Errors and timeouts reuse the failure path with a null code and a generic message.
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onCancelled(BaseRestApi object) {
	}

	/**
	 * position indexes the adapter's own list. A notification whose op_type matches the
	 * order-class key opens the plan result screen with plan_id read from its info JSON; any other
	 * type opens the detail screen. If info fails to parse, nothing opens, but the read mark is
	 * still sent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/**跳转到所点击的具体Item的详情页面*/
		Notify notify = mAdapter.list.get(position);
		/**op_type为200时跳转到PushResultActivity，其余跳转到通知详情*/
		if (notify.getOp_type()==NotificationKeys.NOTIFICATION_ORDER_CLASS) {
			try {
				JSONObject json_info = new JSONObject(notify.getInfo());
				Intent toPushResultActivity = new Intent(getActivity(),
						PushResultActivity.class);
				toPushResultActivity.putExtra("plan_id", json_info.getString("plan_id"));
				startActivity(toPushResultActivity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			UIHelper.gotoNotifyDetailActivity(mAdapter.ctx, notify);
		}

		// 标记为已读
		noteReadNotifyApi = new NoteReadNotifyApi(notify.getNotice_id());
		noteReadNotifyApi.setListener(this);
		noteReadNotifyApi.call();
	}

	@Override
	public void onLoad() {
		// Moves to the next page before the request; for example, with page 1 shown, pulling up
		// asks for page 2, and success appends its rows.
		CUR_PAGE++;
		STATE_NONE = STATE_LOADMORE;
		load();
	}
	private void load() {
		listNotifyMsgApi = new ListNotifyMsgApi(CUR_PAGE,0,0);
		listNotifyMsgApi.call();
		listNotifyMsgApi.setListener(this);
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1, and success replaces the list instead of appending to it.
		CUR_PAGE = 1;//注意：每一次刷新后默认返回第一页
		STATE_NONE = STATE_FRESH;
		load();
	}
}
