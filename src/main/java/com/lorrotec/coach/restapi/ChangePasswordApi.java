/*
 * Changes the coach's password. requestData builds the form from the private token, the old
 * password stored in the app property "user.password", the new password and vCode, and
 * parseResponseData turns the inherited result code into success or failure.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码接口
 */
public class ChangePasswordApi extends BaseRestApi {

	private String password_new;
	private String vCode;
	public ChangePasswordApi(String password_new, String vCode) {
		super(UrlHelper.getRestApiUrl("/master/masterWrite/changePassword"));
		this.password_new = password_new;
		this.vCode = vCode;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance())
				.getPrivateToken());
		// The old password comes from the "user.password" property in AppContext, not from the
		// caller, so that property must hold the current password before this request is sent.
		mapParams.put("password_old", AppContext.getInstance().getProperty("user.password"));
		mapParams.put("password_new", password_new);
		// The same new password is sent as both password_new and password_new_repeat, so the
		// repeat field always matches.
		mapParams.put("password_new_repeat", password_new);
		mapParams.put("vCode", vCode);
		return mapParams;
	}

	@Override
	protected boolean parseResponseData(String responseString) {
		if (code == RestApiCode.RestApi_OK) {
			return true;
		} else {
			return false;
		}
	}
}
