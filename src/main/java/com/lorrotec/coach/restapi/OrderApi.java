/*
 * Submits a scheduling order for the given trainees, time range, days and class type to
 * "/master/course/order" with the private token. Only requestData and parseResponseData are
 * overridden, so isSimulate and simulateResponse come from the base class.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;

import java.util.HashMap;
import java.util.Map;

public class OrderApi extends BaseRestApi {

	private String trainees;
	private String begin_time;
	private String end_time;
	private String days;
	private int class_type;
	
	public OrderApi(String trainees, String begin_time, String end_time, String days, int class_type) {
		super(UrlHelper.getRestApiUrl("/master/course/order"));
		this.trainees = trainees;
		this.begin_time = begin_time;
		this.end_time = end_time;
		this.days = days;
		this.class_type = class_type;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		
		mapParams.put("trainees", trainees);
		mapParams.put("begin_time", begin_time);//排课开始时间
		mapParams.put("end_time", end_time);
		mapParams.put("days", days);
		// class_type is sent as decimal text; for example, 3 becomes "3".
		mapParams.put("class_type", ""+class_type);
		
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		return mapParams;
	}

	@Override
	protected boolean parseResponseData(String responseString) {
		// The body is not read or logged. Success means the inherited code equals RestApi_OK.
		return code == RestApiCode.RestApi_OK;
	}
}
