/*
 * Requests the order result for one plan, sending the private token and the plan id. It turns the
 * reply into accepted, rejected and unknown student lists, plus a status number read from the
 * reply's data object.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.OrderDetailData;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.helper.JSONUtils;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderResultApi extends BaseRestApi  {
	
	private String plan_id;
	public int status;
	public ArrayList<Student> accept;
	public ArrayList<Student> reject;
	public ArrayList<Student> unknown;

	protected OrderDetailData orderResult;
	
	public OrderResultApi(String plan_id) {
		super(UrlHelper.getRestApiUrl("/master/course/orderResult"));
		this.plan_id = plan_id;
	}
	
	@Override
	protected Map<String, String> requestData() {

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		mapParams.put("plan_id", plan_id);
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
		boolean isSuccess= false;
		try {
			// The reply is parsed twice: once into OrderDetailData for the three lists, then as
			// raw JSON for status. Any exception makes the method return false. Fields set before
			// the failing step keep their new values, so a missing status still leaves the lists
			// filled.
			orderResult = JSONUtils.fromJson(responseString, OrderDetailData.class);
			accept = orderResult.data.accept;
			reject = orderResult.data.reject;
			unknown = orderResult.data.unknown;
			String data = new JSONObject(responseString).getString("data");
			status = new JSONObject(data).getInt("status");
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}
}
