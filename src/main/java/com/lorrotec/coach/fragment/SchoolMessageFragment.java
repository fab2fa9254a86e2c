/*
 * Lists the driving school's notices with pull-to-refresh and load-more, and opens a notice when
 * it is tapped. Each time the fragment resumes, initData resets to page 1, shows a progress dialog
 * and sends ListNotifyMsgApi; refresh and load-more send the same request for another page.
 * Results come back through the listener callbacks on the UI thread, where the static STATE_NONE
 * decides whether to close the dialog, replace the list or append to it. Tapping a row opens
 * either the class-order result screen or the notice detail, then sends NoteReadNotifyApi for that
 * notice through the same listener.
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

public class SchoolMessageFragment extends BaseFragnemt implements
		BaseRestApi.BaseRestApiListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	@InjectView(id = R.id.message_title)
	private TextView tvTitle;

	/**
	 * Progress dialogs pushed by initData and popped by dismissDialog; created in the constructor,
	 * so it exists before any lifecycle callback.
	 */
	private Stack<ProgressHUD> mProgressHudStack;

	private ListNotifyMsgApi listNotifyMsgApi;

	private NoteReadNotifyApi noteReadNotifyApi;
	@InjectView(id = R.id.listview)
	private ListView mListView;
	public NotifyMsgListAdapter mAdapter;
	/**
	 * Notices behind the adapter: set by the first load or a refresh, extended by load-more.
	 */
	private ArrayList<Notify> notifys;
	/**
	 * Inflated layout kept across view recreation so onCreateView can return the same view again.
	 */
	private View conertView;
	@InjectView(id = R.id.ll_nodate)
	public LinearLayout ll_nodate;
	@InjectView(id = R.id.tv_nodate)
	public TextView tv_nodate;

	@InjectView(id = R.id.sweep_layout)
	public SwipeRefreshLayout mSwipeLayout;

	static final int STATE_FRESH = 0;
	static final int STATE_LOADMORE = 1;
	/**
	 * Static, so shared by every instance; -1 marks the first load, the other values are
	 * STATE_FRESH and STATE_LOADMORE.
	 */
	static int STATE_NONE = -1;
	/**
	 * Page to request, held per instance; set to 1 by initData, onRefresh and
	 * unregistenerListener.
	 */
	int CUR_PAGE = 1;

	public SchoolMessageFragment() {
		mProgressHudStack = new Stack<ProgressHUD>();
	}

	@Override
	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		if (conertView == null) {
			conertView = inflater.inflate(R.layout.fragment_message, null);
		}
			// A cached view may still be attached to its previous parent; it is detached first
			// because a view that has a parent cannot be added to another.
			ViewGroup parent = (ViewGroup) conertView.getParent();
			if (parent != null) {
				parent.removeView(conertView);
			}
			return conertView;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tvTitle.setText("驾校的通知");
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 设置模式(下拉刷新，加载更多)
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		// 加载不满一页
		mSwipeLayout.setLoadNoFull(false);
		mListView.setDividerHeight(8);
	}

	private void registenerListener() {
		mListView.setOnItemClickListener(this);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		// Relies on initData having created listNotifyMsgApi just before; called earlier, this
		// would be a null reference.
		listNotifyMsgApi.setListener(this);
	}

	public void initData() {
		STATE_NONE = -1;
		CUR_PAGE = 1;
		mProgressHudStack.add(ProgressHUD.show(getActivity(), "正在加载...", true,
				false, null));
		listNotifyMsgApi = new ListNotifyMsgApi(CUR_PAGE, 2, 0);
		listNotifyMsgApi.call();
		registenerListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads page 1 and drops any pages
		// loaded before.
		initData();
	}

	@Override
	public void onDestroy() {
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
		CUR_PAGE = 1;
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only list results are handled; a successful NoteReadNotifyApi call changes
				// nothing here.
				if (object instanceof ListNotifyMsgApi) {
					listNotifyMsgApi = (ListNotifyMsgApi) object;
					if (STATE_NONE == -1) {
						dismissDialog();
						notifys = listNotifyMsgApi.notifys;
						inidata();
					} else if (STATE_NONE == STATE_FRESH) {
						notifys = listNotifyMsgApi.notifys;
						inidata();
						mSwipeLayout.setRefreshing(false);
						NewDataToast.makeText(getActivity(), getString(R.string.refresh_susses)).show();
					} else if (STATE_NONE == STATE_LOADMORE) {
						mSwipeLayout.setLoading(false);
						// Appends to the same list the current adapter was built on, so notifying
						// it shows the new rows.
						notifys.addAll(listNotifyMsgApi.notifys);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	public void inidata() {
		// An empty result shows the no-data panel, with its own message, in place of the list.
		if (notifys.size() > 0) {
			ll_nodate.setVisibility(View.GONE);
		} else {
			ll_nodate.setVisibility(View.VISIBLE);
			tv_nodate.setText("还没有任何消息哦~");
		}
		// A new adapter is built each time because notifys may now be a new list object.
		mAdapter = new NotifyMsgListAdapter(getActivity(), notifys);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onFailed(final BaseRestApi object, final RestApiCode code,
			final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The mode branches run for a failure from either API; only the page rollback is
				// limited to list requests, e.g. page 3 fails, CUR_PAGE returns to 2, and the next
				// pull asks for 3 again.
				if (STATE_NONE == -1) {
					dismissDialog();
				} else if (STATE_NONE == STATE_FRESH) {
					mSwipeLayout.setRefreshing(false);
					NewDataToast.makeText(getActivity(),
							getString(R.string.refresh_fail)).show();
				} else if (STATE_NONE == STATE_LOADMORE) {
					mSwipeLayout.setLoading(false);
					if (object instanceof ListNotifyMsgApi) {
						CUR_PAGE -= 1;
					}
				}
				ToastManager.manager.show(getAppApplication(), message);
			}
		});
	}

	private void dismissDialog() {
		// Does nothing on an empty stack, so a failure with no open dialog just falls through.
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = mProgressHudStack.pop();
			if (pHud != null) {
				pHud.dismiss();
			}
		}
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		// Errors and timeouts take the failure path with no code and a generic HTTP error text.
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onCancelled(BaseRestApi object) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Reads from the adapter's own list, which holds the row at the tapped index.
		Notify notify = mAdapter.list.get(index);
		// Class-order notices carry JSON in info whose plan_id is passed to PushResultActivity; if
		// parsing fails, the stack trace is printed and no screen opens.
		if (notify.getOp_type() == NotificationKeys.NOTIFICATION_ORDER_CLASS) {
			try {
				JSONObject info = new JSONObject(notify.getInfo());
				Intent intent = new Intent(getActivity(),
						PushResultActivity.class);
				intent.putExtra("plan_id", info.getString("plan_id"));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			UIHelper.gotoNotifyDetailActivity(mAdapter.ctx, notify);
		}
		// The read mark is sent whichever branch ran, even after a JSON failure; the field keeps
		// only the latest request, so unregistenerListener can detach it.
		noteReadNotifyApi = new NoteReadNotifyApi(notify.getNotice_id());
		noteReadNotifyApi.setListener(this);
		noteReadNotifyApi.call();
	}

	@Override
	public void onLoad() {
		// Advances before requesting; onFailed steps back if this page fails.
		CUR_PAGE += 1;
		STATE_NONE = STATE_LOADMORE;
		load();
	}

	private void load() {
		// Same request as initData; only the page differs.
		listNotifyMsgApi = new ListNotifyMsgApi(CUR_PAGE, 2, 0);
		listNotifyMsgApi.call();
		listNotifyMsgApi.setListener(this);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at page 1 and replaces the list on success.
		CUR_PAGE = 1;
		STATE_NONE = STATE_FRESH;
		load();
	}
}
