/*
 * Sends a re-teach request for one trainee and course, with the private token. The date,
 * begin_time and end_time strings pass through unchanged, and the body of the reply is not read.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;

import java.util.HashMap;
import java.util.Map;

public class ReTeachApi extends BaseRestApi {
	
	private String trainee_id;
	private String course_id;
	private String date;
	private String begin_time;
	private String end_time;
	public ReTeachApi(String trainee_id, String course_id, String date,
			String begin_time, String end_time) {
		super(UrlHelper.getRestApiUrl("/master/course/reTeach"));
		this.trainee_id = trainee_id;
		this.course_id = course_id;
		this.date = date;
		this.begin_time = begin_time;
		this.end_time = end_time;
	}
	
	@Override
	protected Map<String, String> requestData() {
		// Every field goes in as given, so a null constructor argument becomes a null map value.
		// The keys here are the parameter names the endpoint receives.
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("trainee_id", trainee_id);
		mapParams.put("course_id", course_id);
		mapParams.put("date", date);
		mapParams.put("begin_time", begin_time);
		mapParams.put("end_time", end_time);
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		return mapParams;
	}

	
	@Override
	protected boolean parseResponseData(String responseString) {
		return code == RestApiCode.RestApi_OK;
	}
}
