/*
 * Registration form screen for a coach. Clicks on the injected views reach onClick. The register
 * button runs checkInput over the phone number, password, confirmation and SMS code fields, and if
 * all pass it opens the registration-success screen. The login link opens the login screen and
 * closes this one.
 */
package com.lorrotec.coach.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.helper.RegularHelper;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.widget.NavBar;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

/**
 * 教练注册
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
    @InjectView(id = R.id.edt_user_name)
    private EditText mEdtUserName;
    @InjectView(id = R.id.edt_user_password)
    private EditText mEdtUserPassword;
    @InjectView(id = R.id.edt_user_password_again)
    private EditText mEdtUserPasswordAgain;
    @InjectView(id = R.id.edt_message_code)
    private EditText mEdtMessageCode;
    /**
     * click = true makes the injection attach this activity as the click listener, so taps on
     * these views arrive in onClick.
     */
    @InjectView(id = R.id.bt_get_message_code,click = true)
    private Button mBtGetMessageCode;
    @InjectView(id = R.id.bt_register,click = true)
    private Button mBtRegister;
    @InjectView(id = R.id.txt_login,click = true)
    private TextView mTxtLogin;


	@Override
	public void onPreInject() {
		this.setContentView(R.layout.activity_register);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setTitle(R.string.title_register);
		// Underlines the login link text.
		mTxtLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void onDestroy() {
		unregisterListener();
		super.onDestroy();
	}

	private void unregisterListener() {
		mNavBar.unregisterListener();
		mBtRegister.setOnClickListener(null);
		mTxtLogin.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the injected fields.
		if (v == mBtRegister) {// 注册
			if (checkInput()) {
				doRegister();
			}
		}else if (v == mBtGetMessageCode) {// 短信验证码
			getMessageCode();
		}else if (v == mTxtLogin) {// 登录
			UIHelper.gotoLoginActivity(mContext);
			// Finishes this screen so that Back from the login screen does not return to the form.
			finish();
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getMessageCode(){
		
	}
	
	/**
	 * 注册
	 */
	private void doRegister() {
		// Only navigates to the success screen; no request is sent from here.
		UIHelper.gotoRegisterSuccessActivity(mContext);
	}
	
	/**
	 * check user input
	 * 
	 * @return true if all input is valid
	 */
	private boolean checkInput() {
		boolean result = false;
		final String account = mEdtUserName.getText().toString();
		final String password = mEdtUserPassword.getText().toString();
		final String password_again = mEdtUserPasswordAgain.getText().toString();
		final String message_code = mEdtMessageCode.getText().toString();


		// Checks run in order and stop at the first failure, which shows its hint and focuses that
		// field. For example, a valid phone number with passwords "abc" and "abd" fails the
		// mismatch check and focuses the confirmation field.
		if (Strings.isEmpty(account)) {
			ToastManager.manager.show(mContext, R.string.login_account_hint);
			mEdtUserName.requestFocus();
		} else if (!RegularHelper.isMobileNO(account)) {
			mEdtUserName.requestFocus();
			ToastManager.manager.show(mContext,
					R.string.login_account_hint1);
		} else if (Strings.isEmpty(password)) {
			ToastManager.manager.show(mContext, R.string.login_password_hint);
			mEdtUserPassword.requestFocus();
		}else if (Strings.isEmpty(password_again)) {
			ToastManager.manager.show(mContext,
					R.string.login_password_hint1);
			mEdtUserPasswordAgain.requestFocus();
		}else if(!password_again.equals(password)){
			ToastManager.manager.show(mContext,
					R.string.login_password_hint1_error);
			mEdtUserPasswordAgain.requestFocus();
		}else if (Strings.isEmpty(message_code)) {
			ToastManager.manager.show(mContext, R.string.login_message_code);
			mEdtMessageCode.requestFocus();
		}else {
			// Reached only when every field is filled, the account is a mobile number and both
			// passwords match.
			result = true;
			
		}

		return result;
	}
}
