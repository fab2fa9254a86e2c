/*
 * Fetches one schedule's detail by id. It exposes the course name, course date and trainee list as
 * public fields, which the caller reads after a successful parse.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleDetailApi extends BaseRestApi  {
	
	public String course_name;
	public String course_date;
	public ArrayList<Student> trainees;

	private String s_id;
	
	public ScheduleDetailApi(String s_id) {
		super(UrlHelper.getRestApiUrl("/master/course/scheduleDetail"));
		this.s_id = s_id;
	}
	
	@Override
	protected Map<String, String> requestData() {

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		// The constructor's s_id is sent under the key scheduleId, not s_id.
		mapParams.put("scheduleId", s_id);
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
		LogManager.d("responseString", "列表返回的结果"+responseString);
		boolean isSuccess = false;
		JSONObject data;
		try {
			// The cast requires data to be a JSON object; anything else throws and the method
			// returns false. trainees is read with getJSONArray, which throws if the key is absent
			// or not an array. In that case the parse fails after course_date and course_name have
			// already been assigned.
			data = (JSONObject) new JSONObject(responseString).get("data");
			course_date = JsonHelper.getString(data, "course_date");
			course_name = JsonHelper.getString(data, "course_name");
			JSONArray jsonarray = data.getJSONArray("trainees");
			trainees = JsonHelper.getStudentArrayList(jsonarray);
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}
}
