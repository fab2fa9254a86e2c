/*
 * Shows how students answered a class plan named by plan_id, in three grids for accepted, rejected
 * and unknown replies, and lets the coach add students, open the class or cancel it. init requests
 * an OrderResultApi. The shared onSuccessed tells replies apart with instanceof: an order result
 * fills the grids and sets button visibility from its status, while an opened or cancelled class
 * leads to the main screen. plan_id comes from the launching intent, the saved state or a new
 * intent, and it is saved again for recreation. Open and cancel requests push a HUD onto
 * mProgressHudStack, which the callbacks pop through dismissDialog.
 */
package com.lorrotec.coach.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.R;
import com.lorrotec.coach.adapter.ResultAdapter;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.constant.NotificationKeys;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.BaseRestApi.BaseRestApiListener;
import com.lorrotec.coach.restapi.CancelClassApi;
import com.lorrotec.coach.restapi.OpenClassApi;
import com.lorrotec.coach.restapi.OrderResultApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.DialogUtil;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.intent.IntentFactory;

public class PushResultActivity extends BaseActivity implements BaseRestApiListener, OnClickListener,
		ResultAdapter.onClickPhoneListener {

	private OrderResultApi orderApi;
	private OpenClassApi openClassApi;
	private CancelClassApi cancelClassApi;
	/**
	 * Sent with all three requests and passed on to SelectStudentActivity.
	 */
	private String plan_id;
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
	@InjectView(click = true, id = R.id.bt_finish)
	private Button mBtFinsh;

	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private Dialog dialog;
	@InjectView(id = R.id.accept_gridview)
	private GridView mAcceptGridView;

	@InjectView(id = R.id.reject_gridview)
	private GridView mRejectGridView;

	@InjectView(id = R.id.unknown_gridview)
	private GridView mUnKnownGridView;

	@InjectView(click = true, id = R.id.bt_select)
	private Button mBtSelect;

	@InjectView(click = true, id = R.id.bt_cancel)
	private Button mBtCancel;

	/**
	 * One adapter per grid; each reports phone taps to telPhone.
	 */
	private ResultAdapter Aadapter, Radapter, Uadapter;

	@Override
	public void onPreInject() {
		setContentView(R.layout.activity_push_result);
		super.onPreInject();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// A null intent keeps the previous plan_id; init then reloads the results.
			plan_id = intent.getStringExtra("plan_id");
		}
		init();
		super.onNewIntent(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored state takes priority, so a recreated activity keeps the plan it was showing.
		if (savedInstanceState != null) {
			plan_id = savedInstanceState.getString("plan_id");
		} else {
			plan_id = getIntent().getStringExtra("plan_id");
		}

		init();

	}

	private void init() {
		mNavBar.setTitle(R.string.title_push_result);
		AppContext.getInstance().clearNotification(NotificationKeys.NOTIFICATION_ORDER_CLASS);
		// Unlike opening or cancelling, this load pushes no HUD.
		orderApi = new OrderResultApi(plan_id);
		orderApi.setListener(this);
		orderApi.call();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("plan_id", plan_id);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化数据
	 */
	private void initData(OrderResultApi orderApi) {
		Aadapter = new ResultAdapter(mContext, orderApi.accept);
		mAcceptGridView.setAdapter(Aadapter);
		Aadapter.addClickPhoneListener(this);

		Radapter = new ResultAdapter(mContext, orderApi.reject);
		mRejectGridView.setAdapter(Radapter);
		Radapter.addClickPhoneListener(this);

		Uadapter = new ResultAdapter(mContext, orderApi.unknown);
		mUnKnownGridView.setAdapter(Uadapter);
		Uadapter.addClickPhoneListener(this);

		// Action buttons are only shown while the plan is still open
		switch (orderApi.status) {
		case 0:
			mBtSelect.setVisibility(View.VISIBLE);
			mBtFinsh.setVisibility(View.VISIBLE);
			mBtCancel.setVisibility(View.VISIBLE);
			break;
		case 1:
			mBtSelect.setVisibility(View.GONE);
			mBtFinsh.setVisibility(View.GONE);
			mBtCancel.setVisibility(View.GONE);
			break;
		case 2:
			mBtSelect.setVisibility(View.GONE);
			mBtFinsh.setVisibility(View.GONE);
			mBtCancel.setVisibility(View.GONE);
			break;
		case 4:
			mBtSelect.setVisibility(View.GONE);
			mBtFinsh.setVisibility(View.GONE);
			mBtCancel.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				if (object instanceof OpenClassApi) {
					ToastManager.manager.show(mContext, "开课成功");
					// The finish button stays disabled after a successful open; only onFailed
					// enables it again.
					mBtFinsh.setEnabled(false);
					UIHelper.gotoMainActivity(mContext);
				} else {
					if (object instanceof OrderResultApi) {
						orderApi = (OrderResultApi) object;
						initData(orderApi);
					} else {
						if (object instanceof CancelClassApi) {
							UIHelper.gotoMainActivity(mContext);
						}

					}
				}
			}
		});
	}

	@Override
	public void onFailed(final BaseRestApi object, RestApiCode code, final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				// Any failure re-enables the finish button, including failures of the result load
				// or the cancel request, so the coach can try to open the class again.
				mBtFinsh.setEnabled(true);
				ToastManager.manager.show(mContext, message);
			}
		});
	}

	/**
	 * 消除转圈动画
	 */
	private void dismissDialog() {
		// An empty stack makes this a no-op, so a reply with no HUD pending does nothing.
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = mProgressHudStack.pop();
			if (pHud != null) {
				pHud.dismiss();
			}
		}
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		// Errors and timeouts reuse onFailed with a fixed string resource and no RestApiCode.
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailed(object, null, getString(R.string.http_exception_error));
	}

	@Override
	public void onCancelled(BaseRestApi object) {

	}

	@Override
	public void onClick(View v) {
		if (v == mBtSelect) {
			Intent intent = new Intent(this, SelectStudentActivity.class);
			intent.putExtra("plan_id", plan_id);
			// type 1 and plan_id tell SelectStudentActivity which plan to add students to.
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (v == mBtCancel) {
			// The first button only closes the dialog; the second cancels the plan and finishes
			// this screen.
			dialog = DialogUtil.createSelfDialog(this, "取消本次排课？", new String[] { "取消", "确定" }, new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					cancelClass();
					finish();
				}
			});

		} else if (v == mBtFinsh) {
			openClass();
			// Disabled right away so repeated taps do not send more open requests before a reply;
			// onFailed enables it again.
			mBtFinsh.setEnabled(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the cancel button is visible (status 0), back asks for confirmation; once it is
		// hidden, back simply finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && mBtCancel.getVisibility() != View.GONE) {
			dialog = DialogUtil.createSelfDialog(this, "取消本次排课？", new String[] { "取消", "确定" }, new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					cancelClass();
					finish();
				}
			});
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && mBtCancel.getVisibility() == View.GONE) {
				finish();
			}
		}

		return false;
	}

	/**
	 * 取消排课
	 */
	private void cancelClass() {
		// The request carries only plan_id; its reply goes through this activity's shared
		// callbacks.
		cancelClassApi = new CancelClassApi(plan_id);
		cancelClassApi.call();
		cancelClassApi.setListener(this);
		mProgressHudStack.add(ProgressHUD.show(this, "正在请求...", true, false, null));
	}

	/**
	 * 开课
	 */
	private void openClass() {
		// Its success is recognised in onSuccessed by the OpenClassApi type, which shows a toast
		// and goes to the main screen.
		openClassApi = new OpenClassApi(plan_id);
		openClassApi.call();
		openClassApi.setListener(this);
		mProgressHudStack.add(ProgressHUD.show(this, "正在加载中...", true, false, null));
	}

	@Override
	public void telPhone(Student student) {
		String phone = student.cellphone;
		// Builds a dial intent from the student's cellphone, which the adapters pass in through
		// telPhone.
		Intent intent = IntentFactory.getDialIntent(phone);
		startActivity(intent);
	}
}
