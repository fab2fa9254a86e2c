/*
 * Fetches the result of an order for a plan id from "/master/course/orderResult". It maps the
 * whole reply through JSONUtils.fromJson into OrderDetailData and exposes that object's accepted
 * and rejected student lists.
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

public class OrderDetailApi extends BaseRestApi {

	private String plan_id;
	
	public OrderDetailApi(String plan_id) {
		super(UrlHelper.getRestApiUrl("/master/course/orderResult"));
		this.plan_id = plan_id;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		
		mapParams.put("plan_id", plan_id);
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

	/**
	 * Keeps the full parsed reply privately; callers read only accept and reject.
	 */
	private OrderDetailData orderResult;
	public ArrayList<Student> accept;
	public ArrayList<Student> reject;
	/**
	 * Catches every Exception, not just JSON errors. A mapping failure or a dereference of a null
	 * result or null data ends in false. Accept is assigned before reject, so both come from the
	 * same parsed reply.
	 */
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);
		boolean success = false;
		
		try {
			orderResult = JSONUtils.fromJson(responseString, OrderDetailData.class);
			
			accept = orderResult.data.accept;
			reject = orderResult.data.reject;
			success = true;
		} catch (Exception e) {
		}
		
		return success;
	}
}
