/*
 * Lets the user change the password in two server calls. SendPwdChangeSMSApi requests a
 * verification code, then ChangePasswordApi submits the encrypted new password together with that
 * code. Both requests report to the same listener methods, which tell them apart by the request
 * object's type. checkInput gates submission locally, including a comparison of the encrypted old
 * password with the "user.password" property held by AppContext. A 60-second MyCountDownTimer
 * locks the send-code button once a code is sent, and onDestroy cancels it.
 */
package com.lorrotec.coach.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.helper.ZgtBase;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.ChangePasswordApi;
import com.lorrotec.coach.restapi.SendPwdChangeSMSApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener, BaseRestApi.BaseRestApiListener {
	@InjectView(id = R.id.edt_password)
	private EditText mEdtPassword;
	@InjectView(id = R.id.edt_new_password)
	private EditText mEdtNewPassword;
	@InjectView(id = R.id.edt_new_password1)
	private EditText mEdtNewPassword1;
	@InjectView(id = R.id.message_code)
	private EditText mEdtMessageCode;
	@InjectView(id = R.id.bt_ok, click = true)
	private Button mBtOk;
	@InjectView(id = R.id.bt_send_message_code, click = true)
	private Button mBtSenMessageCode;
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;
	private ChangePasswordApi changePasswordApi;
	/**
	 * Each request pushes one dialog here and each callback pops one, keeping the two in step.
	 */
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();
	/**
	 * A new timer is created on every send-code tap but is started only when the SMS request
	 * succeeds; onDestroy cancels whichever was created last.
	 */
	private MyCountDownTimer timer;
	private SendPwdChangeSMSApi SmsApi;

	@Override
	public void onPreInject() {
		setContentView(R.layout.activity_chage_password);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.setTitle(R.string.change_password);
		mNavBar.registerReturnIcon(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 验证输入
	 * 
	 * @return 验证结果
	 */
	private boolean checkInput() {
		// Checks run in a fixed order and stop at the first failure, showing one toast and
		// focusing one field; for example, an empty old password stops before the stored property
		// is consulted.
		boolean flag = false;
		String password = mEdtPassword.getText().toString();
		String newpassword = mEdtNewPassword.getText().toString();
		String newpassword1 = mEdtNewPassword1.getText().toString();
		String messagecode = mEdtMessageCode.getText().toString();

		if (Strings.isEmpty(password)) {
			ToastManager.manager.show(mContext, "请输入原密码");
			mEdtPassword.requestFocus();
		} else if (!ZgtBase.encryption(password).equals(AppContext.getInstance().getProperty(
				"user.password"))) {
			// Reached when the encrypted old input differs from the stored property, so the check
			// depends on that property holding the value in the same encrypted form.
			ToastManager.manager.show(mContext, "原密码输入不正确");
			mEdtPassword.requestFocus();
		} else if (Strings.isEmpty(newpassword)) {
			ToastManager.manager.show(mContext, "请输入新密码");
			mEdtNewPassword.requestFocus();
		} else if (!newpassword1.equals(newpassword)) {
			ToastManager.manager.show(mContext, "两次密码输入不一致");
			// A mismatch focuses the first new-password field, not the confirmation field.
			mEdtNewPassword.requestFocus();
		} else if (Strings.isEmpty(messagecode)) {
			ToastManager.manager.show(mContext, "请输入验证码");
			mEdtMessageCode.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity because droidparts routes clicks on both click=true
		// buttons to this method.
		if (v == mBtSenMessageCode) {
			getMessageCode();
		} else if (v == mBtOk) {
			if (checkInput()) {
				submit();
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getMessageCode() {
        SmsApi = new SendPwdChangeSMSApi();
		mProgressHudStack.add(ProgressHUD.show(this, "正在获取验证码...", true,
				false, null));
		// 60 * 1000 ms with 1000 ms ticks gives about sixty onTick calls before onFinish runs.
		timer = new MyCountDownTimer(60 * 1000, 1000);
		SmsApi.setListener(this);
		SmsApi.call();
	}

	/**
	 * 提交数据
	 */
	private void submit() {
		// The old password is not sent; only the encrypted new password and the SMS code go to
		// ChangePasswordApi.
		String newpassword = mEdtNewPassword.getText().toString();
		String messagecode = mEdtMessageCode.getText().toString();

		changePasswordApi = new ChangePasswordApi(
				ZgtBase.encryption(newpassword), messagecode
		);

		mProgressHudStack.add(ProgressHUD.show(this, "正在提交...", true, false,
				null));
		changePasswordApi.setListener(this);
		changePasswordApi.call();
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				// The countdown starts and the button is disabled only after the server confirms,
				// so a failed SMS request leaves the button usable.
				if (object instanceof SendPwdChangeSMSApi) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							timer.start();
							mBtSenMessageCode.setEnabled(false);
						}
					});
				} else if (object instanceof ChangePasswordApi) {
					// Stores the new-password field's text under "user.password", then logs out
					// and opens the login screen.
					AppContext.getInstance().setProperty("user.password",
							mEdtNewPassword.getText().toString());
					AppContext.getInstance().onLogout();
					UIHelper.gotoLoginActivity(mContext);
				}
			}
		});
	}

	private void dismissDialog() {
		if (!mProgressHudStack.isEmpty()) {
			ProgressHUD pHud = this.mProgressHudStack.pop();
			if (pHud != null)
				pHud.dismiss();
		}
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code,
			final String message) {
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
		// Errors carry no server message, so a string resource is shown with a null code.
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailed(object, null, getString(R.string.http_exception_error));
	}

	@Override
	public void onCancelled(BaseRestApi object) {
	}

	/**
	 * 倒计时内部类
	 */
	class MyCountDownTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            倒计时总数
		 * @param countDownInterval
		 *            倒计时变化间隔
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button label and enables sending again when the countdown ends.
			mBtSenMessageCode.setText("发送验证码");
			mBtSenMessageCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates; for example, 59,400 ms left shows 59.
			mBtSenMessageCode.setText(String.format("剩余%s秒", millisUntilFinished
					/ 1000 + ""));

		}

	}
}
