/*
 * Queries a page of trainees at "/master/trainee/list" and parses the reply's data array into
 * Student objects stored in the public students field. The page size is fixed at 20 and the
 * private token is always sent. The other filters are added only when they carry a value.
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

import org.droidparts.util.Strings;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生列表
 */
public class ListStudentApi extends BaseRestApi {

	private int cur_page;
	private String vip;
	private String type;
	private String days;
	private String name;
	private int status;

	public ArrayList<Student> students;

	public ListStudentApi(int cur_page, String vip, String type, String days, String name, int status) {
		super(UrlHelper.getRestApiUrl("/master/trainee/list"));
		this.cur_page = cur_page;
		this.vip = vip;
		this.type = type;
		this.days = days;
		this.name = name;
		this.status = status;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("cur_page", ""+cur_page);
		mapParams.put("page_size", "20");
		// Only a status of 0 is forwarded. Any other value, such as 1, sends exactly the same
		// parameters as leaving the status out.
		if (status == 0) {
			mapParams.put("status", "0");
		}

		// Strings.isNotEmpty skips null and empty filters, so passing "" for vip, type, days or
		// name leaves that key out instead of sending an empty value.
		if (Strings.isNotEmpty(vip)) {
			mapParams.put("vip", vip);
		}

		if (Strings.isNotEmpty(type)) {
			mapParams.put("type", type);
		}

		if (Strings.isNotEmpty(days)) {
			mapParams.put("days", days);
		}

		if (Strings.isNotEmpty(name)) {
			mapParams.put("name", name);
		}

		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		return mapParams;
	}

	@Override
	protected boolean isSimulate() {
		return false;
	}

	@Override
	protected String simulateResponse() {
		return AppJsonFileReader.getJson(AppContext.getInstance(), "list_response.json");
	}

	/**
	 * Here data is itself the array, not an object wrapping a list. A reply where data is missing
	 * or not an array throws JSONException, which is caught, so the method returns false and
	 * students is left unchanged.
	 */
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);

		boolean success = false;
		try {
			JSONObject obj = new JSONObject(responseString);
			JSONArray jsonarray = obj.getJSONArray("data");
			students = JsonHelper.getStudentArrayList(jsonarray);

			success = true;
		} catch (JSONException e) {
		}
		return success;
	}
}
