/*
 * Loads one trainee's profile by id, sending the id with the private token. It copies the string
 * values of the reply's data object into public fields for the caller.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentDetailApi extends BaseRestApi {
	
	/**
	 * Sent as the request key. parseResponseData then overwrites it with the trainee_id from the
	 * reply, so after a successful call it holds the server's value.
	 */
	private String trainee_id;
	public String name;
	public String type;
	public String current_course;
	public String current_exam;
	public String wait_date;
	public String course_id;
	public String cellphone;
	
	public StudentDetailApi(String trainee_id) {
		super(UrlHelper.getRestApiUrl("/master/trainee/detail"));
		this.trainee_id = trainee_id;
	}
	
	@Override
	protected Map<String, String> requestData() {

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("trainee_id", trainee_id);
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		return mapParams;
	}
	
	@Override
	protected boolean isSimulate() {
		return false;
	}
	
	@Override
	protected String simulateResponse() {
		return AppJsonFileReader.getJson(AppContext.getInstance(), "detail_response.json");
	}
	
	@Override
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果"+responseString);
		boolean isSuccess= false;
		try {
			// getJSONObject throws when data is absent or not an object, and the catch then
			// returns false. If any later read throws a JSONException, fields assigned before it
			// keep their new values while the rest keep their old ones.
			JSONObject data = new JSONObject(responseString).getJSONObject("data");
			trainee_id = JsonHelper.getString(data, "trainee_id");
			cellphone = JsonHelper.getString(data, "cellphone");
			name = JsonHelper.getString(data, "name");
			type = JsonHelper.getString(data, "type");
			current_course = JsonHelper.getString(data, "current_course");
			current_exam = JsonHelper.getString(data, "current_exam");
			wait_date = JsonHelper.getString(data, "wait_date");
			course_id = JsonHelper.getString(data, "course_id");
			isSuccess = true;
		} catch (JSONException e) {
		}
		return isSuccess;
	}
}
