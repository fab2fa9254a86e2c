/*
 * Lists notifications from ListNotifyMsgApi in a ListView with pull-to-refresh and load-more.
 * Tapping a row opens the matching screen and sends a NoteReadNotifyApi request to mark it read.
 * Every onResume reloads from page 1, shows a progress HUD and registers the listeners. Both
 * request types report to the same onSuccessed and onFailed, which run on the UI thread and check
 * the request's type. For list results they use the static STATE_NONE to choose between replacing
 * the list (-1 or STATE_FRESH) and appending a page (STATE_LOADMORE).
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

public class SystemMessageFragment extends BaseFragnemt implements BaseRestApi.BaseRestApiListener,
		 AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener{
	static final int STATE_FRESH=0; //刷新
	static final int STATE_LOADMORE=1;//加载更多
	@InjectView(id = R.id.message_title) private TextView tvTitle;
	@InjectView(id = R.id.listview) private ListView mListView;
	@InjectView(id = R.id.ll_nodate)public LinearLayout ll_nodate;
	@InjectView(id = R.id.tv_nodate)public TextView tv_nodate;
	public NotifyMsgListAdapter mAdapter;
	//下拉刷新控件
	@InjectView(id = R.id.sweep_layout)public SwipeRefreshLayout mSwipeLayout;
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	private  ListNotifyMsgApi listNotifyMsgApi; 
	private  NoteReadNotifyApi noteReadNotifyApi;//设置通知为已读
	private ArrayList<Notify> notifys;
	static int STATE_NONE=-1; //是否处于刷新或者加载更多
	/**
	 * Inflated once and reused, so repeated onCreateView calls return the same view tree.
	 */
	private View conertView;
	int CUR_PAGE=1;
	
	@Override
	public View onCreateView(Bundle savedInstanceState,
			LayoutInflater inflater, ViewGroup container) {
		if(conertView==null){
			conertView=inflater.inflate(R.layout.fragment_message, null); 
		}
		// A view can have only one parent, so the cached view is detached from its last container
		// before it is returned.
		ViewGroup parent=(ViewGroup) conertView.getParent();
		if(parent!=null){
			parent.removeView(conertView);
		}
		return conertView;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tvTitle.setText("系统的通知");
		mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        // 是否自动加载更多
        mSwipeLayout.setLoadNoFull(false);
        // 设置间距
        mListView.setDividerHeight(8);
	}
	
	/**
	 * 注册监听器
	 */
	private void registenerListener(){
		mListView.setOnItemClickListener(this);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		listNotifyMsgApi.setListener(this);
	}
	
	 /**
     * 初始化数据
     */
	public void initData(){
		STATE_NONE=-1;
		CUR_PAGE=1;
		// One HUD is pushed on each resume; dismissDialog pops one when a first-page result or
		// failure arrives.
		mProgressHudStack.add(ProgressHUD.show(getActivity(), "正在加载...", true, false, null));
		listNotifyMsgApi=new ListNotifyMsgApi(CUR_PAGE, 1, 0);
		listNotifyMsgApi.call();
		// Listeners are set only after listNotifyMsgApi has been created, because
		// registenerListener calls setListener on it.
		registenerListener();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	@Override
	public void onDestroy() {
		unregistenerListener();
		super.onDestroy();
	}
	
	private void unregistenerListener(){
		mListView.setOnItemClickListener(null);
		mSwipeLayout.setOnRefreshListener(null);
		mSwipeLayout.setOnLoadListener(null);
		listNotifyMsgApi.setListener(null);
		// noteReadNotifyApi exists only after a row has been tapped, so it may still be null here.
		if(noteReadNotifyApi!=null){
			noteReadNotifyApi.setListener(null);
		}
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(object instanceof ListNotifyMsgApi){
					listNotifyMsgApi=(ListNotifyMsgApi) object;
					if(STATE_NONE==-1){
						dismissDialog();
						notifys=listNotifyMsgApi.notifys;
						inidata();
					}else if(STATE_NONE==STATE_FRESH){
						notifys=listNotifyMsgApi.notifys;
						inidata();
						mSwipeLayout.setRefreshing(false);
						NewDataToast.makeText(getActivity(), getString(R.string.refresh_susses)).show();
					}else if(STATE_NONE==STATE_LOADMORE){
						mSwipeLayout.setLoading(false);
						notifys.addAll(listNotifyMsgApi.notifys);
						mAdapter.notifyDataSetChanged();
					}	
				}else if(object instanceof NoteReadNotifyApi){
					//标记已读成功后无需处理
				}			
			}
		});	
	};
	
	public void inidata(){
		if(notifys.size()>0){
			ll_nodate.setVisibility(View.GONE);
		}else{
			ll_nodate.setVisibility(View.VISIBLE);
			tv_nodate.setText("还没有任何消息哦~");
		}
		mAdapter=new NotifyMsgListAdapter(getActivity(),notifys);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onFailed(final BaseRestApi object, RestApiCode code,final String message) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(STATE_NONE==-1){
					dismissDialog();
				}else if(STATE_NONE==STATE_FRESH){
					mSwipeLayout.setRefreshing(false);
					NewDataToast.makeText(getActivity(), getString(R.string.refresh_fail)).show();
				}else if(STATE_NONE==STATE_LOADMORE){
					mSwipeLayout.setLoading(false);
					// Only a failed list request rewinds the page; a failed mark-read request
					// comes through these same callbacks and leaves CUR_PAGE alone. If load-more
					// for page 2 fails, CUR_PAGE returns to 1 and the next onLoad asks for page 2
					// again.
					if(object instanceof ListNotifyMsgApi){
						CUR_PAGE--;
					}
				}
				ToastManager.manager.show(getAppApplication(), message);
			}
		});
		
	}
	
	private void dismissDialog() {
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = mProgressHudStack.pop();
			if (pHud != null) {
				pHud.dismiss();
			}
		}
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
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
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Reads the notification from the adapter's own list at the tapped index.
		Notify notify=mAdapter.list.get(index);
		
		// Order-class notifications carry a JSON info string whose plan_id goes to
		// PushResultActivity. If that JSON cannot be parsed, no screen opens, but the notification
		// is still marked read below.
		if(notify.getOp_type() == NotificationKeys.NOTIFICATION_ORDER_CLASS ){
			try {
				JSONObject info = new JSONObject(notify.getInfo());
				Intent intent = new Intent(getActivity(), PushResultActivity.class);
				intent.putExtra("plan_id", info.getString("plan_id"));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			UIHelper.gotoNotifyDetailActivity(mAdapter.ctx,notify);
		}
		// Marks the tapped notification read after navigating; onSuccessed ignores this request's
		// result.
		noteReadNotifyApi=new NoteReadNotifyApi(notify.getNotice_id());
		noteReadNotifyApi.setListener(this);
		noteReadNotifyApi.call();
	}

	@Override
	public void onLoad() {
		CUR_PAGE++;
		STATE_NONE=STATE_LOADMORE;
		load();
	}
	
	private void load(){
		// Uses the CUR_PAGE already set by onLoad or onRefresh; unlike initData it shows no HUD
		// and only sets the listener on the new request.
		listNotifyMsgApi=new ListNotifyMsgApi(CUR_PAGE,1, 0);
		listNotifyMsgApi.call();
		listNotifyMsgApi.setListener(this);
	}
	
	@Override
	public void onRefresh() {
		CUR_PAGE=1;
		STATE_NONE=STATE_FRESH;
		load();
	}
}
