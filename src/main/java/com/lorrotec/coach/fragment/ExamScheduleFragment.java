/*
 * Shows a paged list of exams in a pull-to-refresh list and opens an exam's detail screen when a
 * row is tapped. The first load (under a progress dialog), pull-down refresh and pull-up load-more
 * each send a ListExamApi request for a page number. Results come back through the listener
 * callbacks, which apply them on the UI thread. The static STATE_NONE records which of the three
 * started the pending request, so the callbacks know whether to close the dialog, replace the list
 * or append to it. Because STATE_NONE and CUR_PAGE are static, every instance of the class shares
 * them.
 */
package com.lorrotec.coach.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.ExamListAdapter;
import com.lorrotec.coach.common.BaseFragnemt;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.entity.Exam;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.ListExamApi;
import com.lorrotec.coach.widget.NewDataToast;
import com.lorrotec.coach.widget.OnWheelChangedListener;
import com.lorrotec.coach.widget.WheelView;
import com.lorrotec.coach.widget.daliog.ProgressHUD;
import com.lorrotec.coach.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;

/**
 * 考试登记
 * 
 */
public class ExamScheduleFragment extends BaseFragnemt implements
		View.OnClickListener,
		OnWheelChangedListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener , SwipeRefreshLayout.OnLoadListener, BaseRestApi.BaseRestApiListener {

	@InjectView(id = R.id.examlist)
	public ListView examlist;
	@InjectView(id = R.id.ll_nodate)
	public LinearLayout ll_nodate;
	@InjectView(id = R.id.sweep_layout)
	public SwipeRefreshLayout mSwipeLayout;

	private ListExamApi listExamApi;
	/**
	 * Rows behind the adapter: replaced by the server's list on the first load or a refresh, and
	 * appended to on load-more.
	 */
	private ArrayList<Exam> list = new ArrayList<Exam>();
	private ExamListAdapter examListAdapter;

	/**
	 * Progress dialogs opened by initDate; dismissDialog pops and closes one per call.
	 */
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();

	static final int STATE_FRESH = 0;
	static final int STATE_LOADMORE = 1;
	/**
	 * Current request mode: -1 for the first load, otherwise STATE_FRESH or STATE_LOADMORE; the
	 * result callbacks branch on it.
	 */
	static int STATE_NONE = -1;
	/**
	 * Page to request; starts at 1 and rises by one per load-more.
	 */
	static int CUR_PAGE = 1;
	

	@Override
	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_exam_schedule, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initDate must run first: it creates listExamApi, which registenerListener then gives
		// this fragment as listener, so the reverse order would hit a null field.
		initDate();
		registenerListener();
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 设置模式(下拉刷新，加载更多)
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		// 加载不满一页
		mSwipeLayout.setLoadNoFull(false);
		examlist.setDividerHeight(0);
	}

	/**
	 * Appends five default Exam objects to list without touching the adapter.
	 */
	public void addTest() {
		for (int i = 0; i < 5; i++) {
			Exam exam = new Exam();
			list.add(exam);
		}
	}

	private void initDate() {
		STATE_NONE = -1;
		mProgressHudStack.add(ProgressHUD.show(getActivity(), "正在加载...", true,
				false, null));
		// Resets the page to 1 and requests it; the second argument is 0 in every request here.
		listExamApi = new ListExamApi(CUR_PAGE = 1, 0);
		listExamApi.call();
	}

	private void registenerListener() {
		examlist.setOnItemClickListener(this);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		listExamApi.setListener(this);
	}

	@Override
	public void onDestroy() {
		unregistenerListener();
		super.onDestroy();
	}

	private void unregistenerListener() {
		examlist.setOnItemClickListener(null);
		mSwipeLayout.setOnRefreshListener(null);
		mSwipeLayout.setOnLoadListener(null);
		listExamApi.setListener(null);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}

	/**
	 * 考试列表
	 */
	public void inidata() {
		if (list.size() <= 0) {
			ll_nodate.setVisibility(View.VISIBLE);
		} else {
			ll_nodate.setVisibility(View.GONE);
		}
		// A new adapter is built each time because list may now be a different object from the one
		// the previous adapter held.
		examListAdapter = new ExamListAdapter(getActivity(), list);
		examlist.setAdapter(examListAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, so list must hold the rows the adapter shows.
		UIHelper.gotoExamDetailActivity(getActivity(), list.get(position));
	}

	@Override
	public void onLoad() {
		// Moves to the next page before requesting it; onFailed steps back on failure, e.g. 2
		// becomes 3, the request fails, CUR_PAGE returns to 2, and the next pull asks for 3 again.
		CUR_PAGE += 1;
		STATE_NONE = STATE_LOADMORE;
		load();
	}

	private void load() {
		// Each request uses a new ListExamApi and overwrites the field, so unregistenerListener
		// only detaches the latest one.
		listExamApi = new ListExamApi(CUR_PAGE, 0);
		listExamApi.call();
		listExamApi.setListener(this);
	}

	@Override
	public void onRefresh() {
		CUR_PAGE = 1;
		STATE_NONE = STATE_FRESH;
		load();
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		// Applied through runOnUiThread because the branches touch views and the adapter.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listExamApi = (ListExamApi) object;
				if (STATE_NONE == -1) {
					// First load: take the server list as is, close the dialog and build the
					// adapter.
					list = listExamApi.exams;
					dismissDialog();
					inidata();
				} else if (STATE_NONE == STATE_FRESH) {
					list = listExamApi.exams;
					inidata();
					mSwipeLayout.setRefreshing(false);
					NewDataToast.makeText(getActivity(),
							getString(R.string.refresh_susses)).show();
				} else if (STATE_NONE == STATE_LOADMORE) {
					mSwipeLayout.setLoading(false);
					// Load-more appends into the list the current adapter already holds, so
					// notifying that adapter is enough.
					list.addAll(listExamApi.exams);
					examListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onFailed(final BaseRestApi object, final RestApiCode code,
			final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each mode undoes its own UI state (the dialog, the refresh spinner, or the
				// loading footer plus the page count); the message is then toasted in every mode.
				if (STATE_NONE == -1) {
					dismissDialog();
				} else if (STATE_NONE == STATE_FRESH) {
					mSwipeLayout.setRefreshing(false);
					NewDataToast.makeText(getActivity(),
							getString(R.string.refresh_fail)).show();
				} else if (STATE_NONE == STATE_LOADMORE) {
					mSwipeLayout.setLoading(false);
					CUR_PAGE -= 1;
				}
				ToastManager.manager.show(getAppApplication(), message);
			}
		});
	}

	private void dismissDialog() {
		// Does nothing on an empty stack.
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
}
