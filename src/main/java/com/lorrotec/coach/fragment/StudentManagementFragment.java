/*
 * Loads pages of Student records from ListStudentApi into a ListView and supports keyword search,
 * pull-to-refresh and load-more paging. Every request replaces listStudentApi. Its result comes
 * back through onSuccessed or onFailed, which run on the UI thread and branch on STATE_NONE: -1
 * (first load or search) replaces the list and closes the progress HUD, STATE_FRESH replaces it
 * and ends the refresh, and STATE_LOADMORE appends the new page. CUR_PAGE and STATE_NONE are
 * static, so every instance of this fragment shares them. Tapping a row opens
 * StudentDetailActivity, and the adapter's phone callback opens a call dialog.
 */
package com.lorrotec.coach.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.activity.StudentDetailActivity;
import com.lorrotec.coach.adapter.StuListAdapter;
import com.lorrotec.coach.common.BaseFragnemt;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.ListStudentApi;
import com.lorrotec.coach.widget.NewDataToast;
import com.lorrotec.coach.widget.daliog.DialogUtil;
import com.lorrotec.coach.widget.daliog.ProgressHUD;
import com.lorrotec.coach.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;

public class StudentManagementFragment extends  BaseFragnemt implements BaseRestApi.BaseRestApiListener,
														View.OnClickListener, StuListAdapter.onClickPhoneListener,TextView.OnEditorActionListener,
														AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener{
	static final int STATE_FRESH=0; //刷新
	static final int STATE_LOADMORE=1;//加载更多
	@InjectView(click = true,id = R.id.iv_search)public ImageView mIvSearch;
	@InjectView(id = R.id.edt_keyword)public EditText mEdtKeyWord;
	@InjectView(id = R.id.ll_nodate)public LinearLayout ll_nodate;
	@InjectView(id = R.id.tv_nodate)public TextView tv_nodate;
	
	//listview相关控件
	@InjectView(id = R.id.stulist)public ListView stulist;
	public StuListAdapter mAdapter;
	
	//下拉刷新控件
	@InjectView(id = R.id.sweep_layout)public SwipeRefreshLayout mSwipeLayout;
	
	/**
	 * Holds the progress HUD pushed by initData; dismissDialog pops it when the first result
	 * arrives.
	 */
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	private  ListStudentApi listStudentApi; //获取所有的学生信息
	/**
	 * Page last requested: set to 1 by the first load, a search and a refresh, raised by
	 * load-more, and stepped back when a load-more fails.
	 */
	static int CUR_PAGE=1;
	private ArrayList<Student> students;
	/**
	 * Kind of request in flight: -1 for the first load or a search, otherwise STATE_FRESH or
	 * STATE_LOADMORE; both result callbacks branch on it.
	 */
	static int STATE_NONE=-1; //是否处于刷新或者加载更多
	private Dialog dialog;//电话对话框
	private boolean IS_SEARCH=false;//是否是点击了搜索
	private String keyword;//搜索关键字
	
	@Override
	public View onCreateView(Bundle savedInstanceState,
			LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_student_management, null); 
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run before registenerListener, because registenerListener calls
		// setListener on the listStudentApi that initData creates.
		initData();
		registenerListener();
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(false);
		stulist.setDividerHeight(0);
	}
	
	/**
	 * 注册监听器
	 */
	private void registenerListener(){
		stulist.setOnItemClickListener(this);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		listStudentApi.setListener(this);
		mEdtKeyWord.setOnEditorActionListener(this);
	}
	
	 /**
     * 初始化数据
     */
	public void initData(){
		STATE_NONE=-1;
		mProgressHudStack.add(ProgressHUD.show(getActivity(), "正在加载...", true, false, null));
		// Page 1 with no keyword asks for the unfiltered list.
		listStudentApi=new ListStudentApi(CUR_PAGE=1,null, null,  null,null, -1);
		listStudentApi.call();
		IS_SEARCH=false;
	}
	
	@Override
	public void onDestroy() {
		unregistenerListener();
		super.onDestroy();
	}
	
	private void unregistenerListener(){
		mSwipeLayout.setOnRefreshListener(null);
		mSwipeLayout.setOnLoadListener(null);
		listStudentApi.setListener(null);
		mEdtKeyWord.setOnEditorActionListener(null);
	}
	
	public void onSuccessed(final BaseRestApi object) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				listStudentApi=(ListStudentApi) object;
				// -1 covers both the first load and a search; a search pushes no HUD, so
				// dismissDialog finds the stack empty and does nothing.
				if(STATE_NONE==-1){
					dismissDialog();
					students=listStudentApi.students;
					inidata();
				}else if(STATE_NONE==STATE_FRESH){
					students=listStudentApi.students;
					inidata();
					mSwipeLayout.setRefreshing(false);
					NewDataToast.makeText(getActivity(), getString(R.string.refresh_susses)).show();
				}else if(STATE_NONE==STATE_LOADMORE){
					mSwipeLayout.setLoading(false);
					// Appends the page to the list the adapter already holds and only notifies the
					// adapter instead of rebuilding it.
					students.addAll(listStudentApi.students);
					mAdapter.notifyDataSetChanged();
				}	
			}
		});
		
	};
	/**
	 * Rebuilds the adapter over students and shows the empty-state panel, with a message that
	 * depends on whether the list came from a search.
	 */
	private void inidata(){
		if(students.size()>0){
			ll_nodate.setVisibility(View.GONE);
		}else{
			ll_nodate.setVisibility(View.VISIBLE);
			if(!IS_SEARCH){
				tv_nodate.setText("您当前名下还没有学员哦~");
			}else {
				tv_nodate.setText("sorry,没有您要找的学员\n请更改搜索关键字");
			}			
		}
		mAdapter=new StuListAdapter(getActivity(), students);
		mAdapter.addClickPhoneListener(this);
		stulist.setAdapter(mAdapter);
	}
	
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
					// Steps the page back so the next load-more asks for the same page again: if
					// page 3 fails, CUR_PAGE returns to 2 and the next onLoad requests 3.
					CUR_PAGE--;
				}
				ToastManager.manager.show(getAppApplication(), message);
			}
		});
		
	};
	
	private void dismissDialog() {
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = mProgressHudStack.pop();
			if (pHud != null) {
				pHud.dismiss();
			}
		}
	}

	/**
	 * Errors and timeouts both go through onFailed with a generic message, so they reset the
	 * spinners and page count the same way a server failure does.
	 */
	public void onError(BaseRestApi object, Exception e) {
		onFailed(object, null, getString(R.string.http_status_code_error));
	};

	public void onTimeout(BaseRestApi object) {
		onFailed(object, null, getString(R.string.http_status_code_error));

	};

	public void onCancelled(BaseRestApi object) {

	};
	@Override
	public void onClick(View v) {
		if(v==mIvSearch){
			STATE_NONE=-1;
			keyword=mEdtKeyWord.getText().toString();
			// Unhooks the fragment from the request being replaced, then hooks up the new one
			// after call().
			listStudentApi.setListener(null);
			listStudentApi=new ListStudentApi(CUR_PAGE=1,null, null,  null,keyword, -1);
			listStudentApi.call();
			listStudentApi.setListener(this);
			IS_SEARCH=true;
		}	
	}
	@Override
	public void telPhone(Student student) {//拨打电话
		final String phone=student.cellphone;
		StringBuffer strBuff=new StringBuffer(phone);
		// Numbers of 8 or more characters get a dash after the third and the seventh digit; the
		// second index counts the first dash, so 01234567890 becomes 012-3456-7890. The number
		// that is dialled is still phone, without the dashes.
		if(phone.length()>=8){
			strBuff.insert(3, "-").insert(8, "-");
		}
		dialog=DialogUtil.createSelfDialog(getActivity(),
				strBuff.toString(), 
				new String[]{"取消","拨打"},new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which Android allows only with the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						startActivity(intent);
						dialog.dismiss();
					}
				});		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Student student=(Student) parent.getItemAtPosition(position);
		Intent intent=new Intent(getActivity(), StudentDetailActivity.class);
		intent.putExtra("student", student);
		startActivity(intent);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search key runs the same search as the icon; returning false leaves the
		// editor's default handling in place.
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			STATE_NONE=-1;
			keyword=mEdtKeyWord.getText().toString();
			listStudentApi.setListener(null);
			listStudentApi=new ListStudentApi(CUR_PAGE=1,null, null,  null,keyword, -1);
			listStudentApi.call();
			listStudentApi.setListener(this);
			IS_SEARCH=true;
			return false;
		}
		return false;
	}
	@Override
	public void onLoad() {
		// Moves to the next page before load() builds the request for it.
		CUR_PAGE++;
		STATE_NONE=STATE_LOADMORE;
		load();
	}
	
	private void load(){
		// Refresh sends no keyword and clears IS_SEARCH, so it returns the unfiltered list;
		// load-more keeps the keyword of a search.
		IS_SEARCH=STATE_NONE==STATE_LOADMORE&&IS_SEARCH;
		listStudentApi.setListener(null);
		listStudentApi=new ListStudentApi(CUR_PAGE,null, null,  null,IS_SEARCH?keyword:null, -1);
		listStudentApi.call();
		listStudentApi.setListener(this);
	}
	
	@Override
	public void onRefresh() {
		CUR_PAGE=1;
		STATE_NONE=STATE_FRESH;
		load();
		
	}
}
