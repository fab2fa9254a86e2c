/*
 * Logs in with an account and password, also sending the push token and push account plus the
 * fixed values is_remember "true" and type "10". No private token is sent, because the token is
 * read from this reply. On an OK code, the token is stored, the login is recorded and push is
 * registered under the account.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginApi extends BaseRestApi {

	private String account;
	private String password;
	private String push_token;
	private String push_account;

	/**
	 * @param userName 用户名
	 * @param password 密码
	 * @param push_token 信鸽推送token
	 * @param push_account 信鸽推送帐号
	 */
	public LoginApi(String userName, String password, String push_token, String push_account) {
		super(UrlHelper.getRestApiUrl("master/masterRead/login"));

		this.account = userName;
		this.password = password;
		this.push_token = push_token;
		this.push_account = push_account;

	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("account", account);
		mapParams.put("password", password);
		mapParams.put("is_remember", "true");
		mapParams.put("push_token", push_token);
		mapParams.put("push_account", push_account);
		mapParams.put("type", "10");

		return mapParams;
	}

	@Override
	protected boolean isSimulate() {
		return false;
	}

	@Override
	protected String simulateResponse() {
		return AppJsonFileReader
				.getJson(AppContext.getInstance(), "login_response.json");
	}

	/**
	 * Side effects happen in a fixed order: the "private_token" property is stored, then onLogin
	 * is called with the credentials, then push is registered. A JSONException thrown while
	 * building the object skips all three steps and returns false.
	 */
	protected boolean parseResponseData(String responseString) {
		// 响应中含有私有token，不写入日志
		LogManager.d("返回的结果");

		boolean success = false;
		// Any code other than RestApi_OK returns before parsing, so no token or login state is
		// touched.
		if (code != RestApiCode.RestApi_OK) {
			return false;
		}
		try {
			JSONObject obj = new JSONObject(responseString);
			String token = JsonHelper.getString(obj, "data");
			AppContext.getInstance().setProperty("private_token", token);//设置私有token
			AppContext.getInstance().onLogin(account, password);

			XGPushManager.registerPush(AppContext.getInstance(), account);
			success = true;
		} catch (JSONException e) {
		}
		return success;
	}
}
