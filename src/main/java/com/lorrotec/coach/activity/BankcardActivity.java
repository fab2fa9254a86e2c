/*
 * Shows a coach's bank card number and bank branch as read-only text. Tapping the nav bar's pen
 * icon swaps in editable fields, and their values are sent to the server through
 * ModifyBankInfoApi. The CoachInfo arrives as an injected bundle extra, and initData fills both
 * the text views and the edit texts from it, so the edit fields already hold the current values
 * when revealed. Each submit pushes a ProgressHUD onto a stack, and each listener callback pops
 * one dialog on the UI thread. Error and timeout callbacks reuse onFailed with a string resource
 * as the message.
 */
package com.lorrotec.coach.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.entity.CoachInfo;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.ModifyBankInfoApi;
import com.lorrotec.coach.widget.BankNumEditText;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectBundleExtra;
import org.droidparts.annotation.inject.InjectView;

public class BankcardActivity extends BaseActivity implements
		BaseRestApi.BaseRestApiListener {
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
	@InjectView(id = R.id.et_banknum)
	private BankNumEditText etBankNum;
	@InjectView(id = R.id.et_bankkhh)
	private EditText etBankKhh;
	@InjectView(id = R.id.tv_banknum)
	private TextView tvBankNum;
	@InjectView(id = R.id.tv_bankkhh)
	private TextView tvBankKhh;

	/**
	 * Progress dialogs for requests in flight; each show pushes one and dismissDialog pops only
	 * the latest, so shows and dismissals must pair one to one.
	 */
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	/**
	 * Injected from the "CoachInfo" extra; if it is null, initData leaves every field as the
	 * layout defines it.
	 */
	@InjectBundleExtra(key = "CoachInfo")
	private CoachInfo coachInfo;
	ModifyBankInfoApi modifyBankInfoApi;

	@Override
	public void onPreInject() {
		// The layout must be set before super.onPreInject, because the @InjectView fields are
		// resolved against it during injection.
		setContentView(R.layout.activity_bank_card);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setTitle(R.string.bank_info);
		mNavBar.registerReturnIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNavBar.registerEditPenIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edit();
			}
		});
		initData();
	}

	/**
	 * Switches to edit mode and points the nav bar's right icon at submitting; nothing in this
	 * class switches back, so the screen stays in edit mode until it finishes.
	 */
	private void edit() {
		etBankNum.setVisibility(View.VISIBLE);
		etBankKhh.setVisibility(View.VISIBLE);
		// 隐藏只读文本
		tvBankNum.setVisibility(View.GONE);
		tvBankKhh.setVisibility(View.GONE);
		// 输入管理
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it open.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		etBankNum.requestFocus();
		etBankNum.setFocusable(true);
		// 将光标移动到字符最后
		etBankNum.setSelection(etBankNum.getText().toString().length());

		// Each tap builds a fresh ModifyBankInfoApi from the current branch text and from the card
		// number as BankNumEditText returns it through getTextToString, replacing the previous
		// reference.
		mNavBar.registerAllRightIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressHudStack.add(ProgressHUD.show(BankcardActivity.this,
						"正在提交修改...", true, false, null));
				modifyBankInfoApi = new ModifyBankInfoApi(etBankKhh.getText()
						.toString(), etBankNum.getTextToString());
				modifyBankInfoApi.call();
				modifyBankInfoApi.setListener(BankcardActivity.this);
			}
		});
	}

	@Override
	public void onSuccessed(BaseRestApi object) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Pops the dialog pushed on submit before closing the screen and showing the
				// success toast.
				dismissDialog();
				finish();
				ToastManager.manager.show(mContext, "修改成功");
			}
		});
	}

	private void initData() {
		if (coachInfo != null) {
			etBankNum.setText(coachInfo.bank_num);
			etBankKhh.setText(coachInfo.bank_info);
			// Copies from the edit text rather than from coachInfo, so the read-only view shows
			// whatever BankNumEditText holds after setText.
			tvBankNum.setText(etBankNum.getText());
			tvBankKhh.setText(coachInfo.bank_info);
		}
	}

	private void dismissDialog() {
		// The empty check makes a callback with no pending dialog do nothing instead of throwing
		// EmptyStackException.
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = this.mProgressHudStack.pop();
			if (pHud != null)
				pHud.dismiss();
		}
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				ToastManager.manager.show(mContext, message);
			}
		});
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		// Errors and timeouts carry no server message, so a fixed string resource is passed with a
		// null code.
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailed(object, null, getString(R.string.http_exception_error));
	}

	@Override
	public void onCancelled(BaseRestApi object) {

	}

}
