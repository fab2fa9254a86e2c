/*
 * Asks the server to send the password-change SMS, sending only the private token, then keeps the
 * reply's data value as text in the public data field.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPwdChangeSMSApi extends BaseRestApi  {
	
	public String data;

	public SendPwdChangeSMSApi() {
		super(UrlHelper.getRestApiUrl("/master/masterRead/sendPwdChangeSMS"));
	}
	
	@Override
	protected Map<String, String> requestData() {

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		return mapParams;
	}
	
	@Override
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果"+responseString);
		boolean isSuccess= false;
		try {
			// Only JSONException is caught. A body that is not JSON yields false, while any other
			// exception type is not caught here and reaches the caller.
			data = JsonHelper.getString(new JSONObject(responseString), "data");
			isSuccess = true;
		} catch (JSONException e) {
		}
		return isSuccess;
	}
}
