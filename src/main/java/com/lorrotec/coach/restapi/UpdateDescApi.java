/*
 * Sends new profile description text with the private token; the constructor's content argument
 * becomes the desc parameter. Success depends only on the inherited response code.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;

import java.util.HashMap;
import java.util.Map;

public class UpdateDescApi extends BaseRestApi {
	
	private String desc;

	public UpdateDescApi(String content) {
		super(UrlHelper.getRestApiUrl("/master/masterWrite/profile"));
		this.desc = content;
	}
	
	@Override
	protected Map<String, String> requestData() {

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		mapParams.put("desc", desc);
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
		// The reply body is ignored. simulateResponse reads detail_response.json, but isSimulate
		// returns false.
		return code == RestApiCode.RestApi_OK;
	}
}
