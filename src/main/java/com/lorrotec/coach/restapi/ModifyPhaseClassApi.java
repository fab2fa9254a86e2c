/*
 * Sends a trainee id and a new phase to "/master/trainee/modifyPhase" with the private token. Both
 * values are passed through as strings without checks, and the outcome is judged only by the
 * inherited code.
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
 * 修改学员阶段
 */
public class ModifyPhaseClassApi extends BaseRestApi {

	private String msg;
	private String trainee_id;
	private String phase;
	
	public ModifyPhaseClassApi(String trainee_id, String phase) {
		super(UrlHelper.getRestApiUrl("/master/trainee/modifyPhase"));
		this.trainee_id = trainee_id;
		this.phase = phase;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		mapParams.put("trainee_id", trainee_id);
		mapParams.put("phase",phase);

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

		// The body is only logged. The result is true exactly when code equals RestApi_OK,
		// whatever the reply text says.
		return code == RestApiCode.RestApi_OK;
	}
}
