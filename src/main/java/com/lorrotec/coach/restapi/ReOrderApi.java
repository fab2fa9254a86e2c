/*
 * Posts a re-order request with the plan id, the trainees string as given and the private token.
 * Success is judged only by the response code, not the body.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;

import java.util.HashMap;
import java.util.Map;

public class ReOrderApi extends BaseRestApi {
	
	private String trainees;
	private String plan_id;

	public ReOrderApi(String plan_id, String trainees) {
		super(UrlHelper.getRestApiUrl("/master/course/reOrder"));
		this.trainees = trainees;
		this.plan_id = plan_id;
	}
	
	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("trainees", trainees);
		mapParams.put("plan_id", plan_id);
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		return mapParams;
	}

	
	@Override
	protected boolean parseResponseData(String responseString) {
		// code is the inherited result code; the reply text is not read.
		return code == RestApiCode.RestApi_OK;
	}
}
