/*
 * Login screen. On creation it jumps straight to the main screen when an account and a password
 * are already stored as app properties, and it always starts a CheckNeedInfoApi request whose
 * result records need_ad and ad_id. A login tap is validated by checkInput, then doLogin sends a
 * LoginApi request and pushes a progress HUD onto mProgressHudStack. Both requests report back
 * through the BaseRestApiListener callbacks, which hop to the UI thread. A login success opens the
 * main screen and finishes; failure, error and timeout all go through onFailed, which pops the HUD
 * and shows a toast.
 */
package com.lorrotec.coach.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.R;
import com.lorrotec.coach.common.BaseActivity;
import com.lorrotec.coach.common.UIHelper;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.RegularHelper;
import com.lorrotec.coach.helper.ToastManager;
import com.lorrotec.coach.helper.ZgtBase;
import com.lorrotec.coach.restapi.BaseRestApi;
import com.lorrotec.coach.restapi.CheckNeedInfoApi;
import com.lorrotec.coach.restapi.LoginApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.daliog.ProgressHUD;

import java.util.Stack;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

/**
 * 登录 Acitivity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, BaseRestApi.BaseRestApiListener
{
	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;

	@InjectView(id = R.id.edt_user_name)
	private EditText mEdtAccount;

	@InjectView(id = R.id.edt_user_password)
	private EditText mEdtPassword;

	/**
	 * click = true makes injection route taps on this button and on mTxtRegister to onClick, which
	 * tells them apart by object identity.
	 */
	@InjectView(id = R.id.bt_login, click = true)
	private Button mBtLogin;

	@InjectView(id = R.id.txt_register, click = true)
	private TextView mTxtRegister;

	private LoginApi loginApi;
	private CheckNeedInfoApi checkNeedInfoApi;

	/**
	 * 堆栈
	 */
	private Stack<ProgressHUD> mProgressHudStack = new Stack<ProgressHUD>();

	@Override
	public void onPreInject()
	{
		// The layout must be set before super.onPreInject so the injected view fields can be found
		// in it.
		setContentView(R.layout.activity_login);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initView();
		// This request is started even when initView has already finished the activity.
		checkNeedInfoApi();
	}

	@Override
	protected void onDestroy()
	{
		unregisterListener();
		super.onDestroy();
	}

	private void unregisterListener()
	{
		mNavBar.unregisterListener();

		// Clearing the listener keeps a login reply that arrives after destruction from reaching
		// this activity's views.
		if (loginApi != null)
		{
			loginApi.setListener(null);
		}
	}

	public void initView()
	{
		// ------------------------------导航条------------------------------------
		mNavBar.setTitle(R.string.title_login);
		// ------------------------------帐号密码------------------------------------

		String account = AppContext.getInstance().getProperty("user.account");
		// Both stored properties must be non-empty to skip the form; a stored account alone still
		// shows the login form.
		if (Strings.isNotEmpty(account))
		{
			String password = AppContext.getInstance().getProperty("user.password");

			if (Strings.isNotEmpty(password))
			{
				UIHelper.gotoMainActivity(this);
				this.finish();
			}
		}

		mTxtRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

	}

	@Override
	public void onClick(View v)
	{
		if (v == mTxtRegister)
		{
			toRegister();
		}
		else if (v == mBtLogin)
		{
			if (checkInput())
			{
				doLogin();
			}
		}
	}

	/**
	 * 到注册界面
	 */
	private void toRegister()
	{
		UIHelper.gotoRegisterActivity(mContext);
	}

	/**
	 * 执行登录操作
	 */
	private void doLogin()
	{
		final String username = mEdtAccount.getText().toString();
		final String password = mEdtPassword.getText().toString();

		AppConfig cfg = AppConfig.getAppConfig(mContext);
		String deviceToken = cfg.getPushToken();

		loginApi = new LoginApi(username, ZgtBase.encryption(password), deviceToken, username);
		loginApi.setListener(this);
		loginApi.call();

		// Each login attempt pushes one HUD, and each login reply pops one through dismissDialog.
		mProgressHudStack.add(ProgressHUD.show(this, "正在登录中...", true, false, null));
	}

	/**
	 * 效验输入
	 */
	private boolean checkInput()
	{
		boolean result = false;
		String username = mEdtAccount.getText().toString();
		String password = mEdtPassword.getText().toString();
		// Checks run in order and stop at the first failure: empty account, account rejected by
		// RegularHelper.isMobileNO, then empty password. Each failure shows its hint toast,
		// focuses the field and leaves the result false.
		if (Strings.isEmpty(username))
		{
			ToastManager.manager.show(mContext, R.string.login_account_hint);
			mEdtAccount.requestFocus();
		}
		else if (!RegularHelper.isMobileNO(username))
		{
			mEdtAccount.requestFocus();
			ToastManager.manager.show(mContext, R.string.login_account_hint1);
		}
		else if (Strings.isEmpty(password))
		{
			ToastManager.manager.show(mContext, R.string.login_password_hint);
			mEdtPassword.requestFocus();
		}
		else
		{
			result = true;
		}
		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void checkNeedInfoApi()
	{
		checkNeedInfoApi = new CheckNeedInfoApi(this);
		checkNeedInfoApi.call();
		checkNeedInfoApi.setListener(this);
	}

	@Override
	public void onSuccessed(final BaseRestApi object)
	{
		// Replies may arrive off the UI thread, so all handling is posted to it before touching
		// views or finishing.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (object instanceof LoginApi)
				{

					UIHelper.gotoMainActivity(mContext);
					dismissDialog();

					finish();
				}
				else if (object instanceof CheckNeedInfoApi)
				{
					checkNeedInfoApi = (CheckNeedInfoApi) object;

					// need_ad is stored as text, and ad_id is rewritten only when need_ad is
					// non-zero. For example, need_ad 1 with ad_id 7 stores "1" and "7", while
					// need_ad 0 keeps whatever ad_id was stored before.
					AppContext.getInstance().setProperty("need_ad", checkNeedInfoApi.need_ad + "");
					if (checkNeedInfoApi.need_ad != 0)
					{
						AppContext.getInstance().setProperty("ad_id", checkNeedInfoApi.ad_id + "");
					}
				}
			}
		});
	}

	private void dismissDialog()
	{
		// Popping only when the stack is non-empty avoids EmptyStackException for a reply with no
		// pending HUD, such as a failed CheckNeedInfoApi.
		if (!mProgressHudStack.isEmpty())
		{
			ProgressHUD pHud = mProgressHudStack.pop();
			if (pHud != null)
			{
				pHud.dismiss();
			}
		}
	}

	@Override
	public void onFailed(final BaseRestApi object, RestApiCode code, final String message)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dismissDialog();
				ToastManager.manager.show(mContext, message);
			}
		});

	}

	@Override
	public void onError(BaseRestApi object, Exception e)
	{
		// Errors and timeouts reuse onFailed with a null code and a fixed string resource, so they
		// also dismiss the HUD and show a toast.
		onFailed(object, null, getString(R.string.http_status_code_error));
	}

	@Override
	public void onCancelled(BaseRestApi object)
	{

	}

	@Override
	public void onTimeout(BaseRestApi object)
	{
		onFailed(object, null, getString(R.string.http_exception_error));
	}
}
