/*
 * Opens a class for the given plan id at "/master/course/openClass", sending the id and the
 * private token. Success is taken solely from the inherited code.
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
 * 开班
 */
public class OpenClassApi extends BaseRestApi {

	private String msg;
	private String plan_id;
	
	/**
	 * @param plan_id 排课id
	 */
	public OpenClassApi(String plan_id) {
		super(UrlHelper.getRestApiUrl("/master/course/openClass"));
		this.plan_id = plan_id;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		// plan_id is put into the map as given; a null constructor argument is stored as a null
		// value.
		mapParams.put("plan_id", plan_id);
		
		return mapParams;
	}
	
	@Override
	protected String simulateResponse() {
		return AppJsonFileReader.getJson(AppContext.getInstance(), "detail_response.json");
	}

	@Override
	protected boolean isSimulate() {
		return false;
	}
	
	@Override
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);

		// True exactly when code equals RestApi_OK; the logged body plays no part in the result.
		return code == RestApiCode.RestApi_OK;
	}
}
