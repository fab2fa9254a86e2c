/*
 * Retrieves order invitations from "/master/course/orderList", sending only the private token. It
 * maps the reply into OrderListData and exposes data.list as the public invitations field.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.Invitation;
import com.lorrotec.coach.entity.OrderListData;
import com.lorrotec.coach.helper.JSONUtils;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderListApi extends BaseRestApi {

	public OrderListApi() {
		// Like GetCoachInfoApi, this API is created with HttpMethod.GET. The others use the base
		// constructor's default method.
		super(UrlHelper.getRestApiUrl("/master/course/orderList"), HttpMethod.GET);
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
		return AppJsonFileReader.getJson(AppContext.getInstance(), "detail_response.json");
	}
	
	/**
	 * Null until a parse succeeds; a failed parse keeps the previous value.
	 */
	public ArrayList<Invitation> invitations ;
	/**
	 * Every exception from the mapping or from reading orderListData.data.list is caught and
	 * turned into false, so callers only see the boolean result.
	 */
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);
		boolean success = false;
		
		try {
			OrderListData orderListData = JSONUtils.fromJson(responseString, OrderListData.class);
			invitations =  orderListData.data.list;
			success = true;
		} catch (Exception e) {
		}
		
		return success;
	}
}
