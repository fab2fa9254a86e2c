/*
 * Loads the coach's course schedule from "/master/course/masterCourse", sending only the private
 * token. The reply's data is parsed into Course objects stored in the public list field.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.Course;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页排课
 */
public class MasterCourseListApi extends BaseRestApi {

	public ArrayList<Course> list;

	public MasterCourseListApi() {
		super(UrlHelper.getRestApiUrl("/master/course/masterCourse"));
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		return mapParams;
	}

	@Override
	protected boolean isSimulate() {
		return false;
	}

	@Override
	protected String simulateResponse() {
		return AppJsonFileReader.getJson(AppContext.getInstance(), "masterlist_response.json");
	}

	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);

		boolean success = false;
		try {
			JSONObject obj = new JSONObject(responseString);
			// data is read as text and parsed a second time before list is taken from it. A
			// failure at either step, or a missing list, ends in false and leaves list unchanged.
			String json = obj.getString("data");
			JSONObject data = new JSONObject(json);
			JSONArray jsonarray = data.getJSONArray("list");
			list = JsonHelper.getMasterCourseArrayList(jsonarray);
			success = true;
		} catch (JSONException e) {
		}
		return success;
	}
}
