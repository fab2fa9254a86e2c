/*
 * Fetches one page of the coach's exams, sending cur_page, a fixed page size and the private
 * token. parseResponseData converts data.list into Exam objects through
 * JsonHelper.getExamArrayList, replacing the public exams field.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.Exam;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListExamApi extends BaseRestApi{
	
	private int cur_page = 0;
	public ArrayList<Exam> exams;
	/**
	 * cur_page is kept and later sent as text, so page 2 becomes "2".
	 */
	public ListExamApi(int cur_page, int status) {
		super(UrlHelper.getRestApiUrl("/master/exam/list"));
		this.cur_page = cur_page;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("cur_page", cur_page + "");
		// Every request asks for pages of 20 entries.
		mapParams.put("page_size", "20");
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		return mapParams;
	}

	@Override
	protected boolean isSimulate() {
		return false;
	}

	@Override
	protected String simulateResponse() {
		return AppJsonFileReader.getJson(AppContext.getInstance(),
				"list_response.json");
	}

	@Override
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);
		boolean isTrue = false;
		try {  

			JSONObject object = new JSONObject(responseString);
			// data must be an object holding a list array. Otherwise JSONException gives false and
			// exams keeps its previous value, null on a fresh instance.
			JSONObject data = object.getJSONObject("data");
			
			JSONArray jsonarray = data.getJSONArray("list");
			
			exams = JsonHelper.getExamArrayList(jsonarray);

			isTrue = true;
		} catch (JSONException e) {
			isTrue = false;
		}
		return isTrue;
	}

}
