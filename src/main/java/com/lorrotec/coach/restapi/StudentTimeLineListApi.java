/*
 * Fetches a trainee's timeline by id. JsonHelper converts the list array inside the reply's data
 * into StudentTimeLine entries, which are stored in the public list field.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.StudentTimeLine;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentTimeLineListApi extends BaseRestApi {
	public ArrayList<StudentTimeLine> list;
	public String trainee_id;

	public StudentTimeLineListApi(String trainee_id) {
		super(UrlHelper.getRestApiUrl("/master/trainee/timeLine"));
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

	/**
	 * Reads list_response.json, unlike the detail requests; isSimulate here returns false.
	 */
	@Override
	protected String simulateResponse() {
		return AppJsonFileReader.getJson(AppContext.getInstance(), "list_response.json");
	}

	@Override
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);
		boolean isSuccess = false;
		try {
			// data is taken as text and parsed again, then the list array is read from it. If list
			// is absent, getJSONArray throws; the JSONException makes the method return false and
			// leaves list unchanged, since list is assigned only after conversion succeeds.
			String data = new JSONObject(responseString).getString("data");
			list = JsonHelper.getStudentTimeLineArrayList(new JSONObject(data)
					.getJSONArray("list"));
			isSuccess = true;
		} catch (JSONException e) {
		}
		return isSuccess;
	}
}
