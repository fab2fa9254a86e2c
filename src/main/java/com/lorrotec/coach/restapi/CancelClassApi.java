/*
 * Cancels one scheduled class on the server. requestData sends the stored private token and the
 * plan_id given to the constructor, and parseResponseData reports success from the inherited
 * result code alone.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.LogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 取消课程接口
 */
public class CancelClassApi extends BaseRestApi {
	private String plan_id;
	private String msg;

	/**
	 * plan_id is passed through unchanged as the "plan_id" request parameter, with no check for
	 * null or empty values.
	 */
	public CancelClassApi(String plan_id) {
		super(UrlHelper.getRestApiUrl("/master/course/cancelPlan"));
		this.plan_id = plan_id;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance())
				.getPrivateToken());
		mapParams.put("plan_id", plan_id);
		return mapParams;
	}

	@Override
	protected String simulateResponse() {
		return AppJsonFileReader.getJson(AppContext.getInstance(),
				"detail_response.json");
	}

	@Override
	protected boolean isSimulate() {
		return false;
	}

	/**
	 * The body text is only logged. The result is true exactly when code equals
	 * RestApiCode.RestApi_OK, so any other code yields false whatever the data holds.
	 */
	@Override
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);
		if (code == RestApiCode.RestApi_OK) {
			return true;
		} else {
			return false;
		}
	}
}
