/*
 * Fetches one page of reward records from "/master/reward/getReward", using pageindex and pagesize
 * (fixed at 20) plus the private token. A successful parse fills redMoneyGifts from data.list and
 * copies the data.reward and data.sum strings into public fields for the caller to read.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.RedMoneyGift;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖金列表
 */
public class ListRedMoneyGiftApi extends BaseRestApi {

	private int cur_page;
	public ArrayList<RedMoneyGift> redMoneyGifts;
	/**
	 * Together with sum, this stays null until a reply containing both keys has been parsed.
	 */
	public String reward;
	public String sum;

	public ListRedMoneyGiftApi( int cur_page) {
		super(UrlHelper.getRestApiUrl("/master/reward/getReward"));
		this.cur_page = cur_page;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("pageindex", ""+cur_page);
		mapParams.put("pagesize", "20");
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
	 * All three reads must succeed for the method to return true. The list is read first, then
	 * reward, then sum, and redMoneyGifts is assigned last. If a reply lacks sum, the method
	 * returns false, but reward has already been overwritten while redMoneyGifts keeps its old
	 * value.
	 */
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);
		boolean success = false;
		try {
			JSONObject obj = new JSONObject(responseString);
			JSONArray jsonarray = obj.getJSONObject("data").getJSONArray("list");
			reward = obj.getJSONObject("data").getString("reward");
			sum = obj.getJSONObject("data").getString("sum");
			redMoneyGifts = JsonHelper.getRedMoneyGiftArrayList(jsonarray);
			success = true;
		} catch (JSONException e) {
		}
		return success;
	}

	/**
	 * Appends nine default-constructed RedMoneyGift objects to the list, creating it if null, and
	 * returns that same list.
	 */
	public ArrayList<RedMoneyGift> getTestDate(int type) {
		if (redMoneyGifts == null) {
			redMoneyGifts = new ArrayList<RedMoneyGift>();
		}

		for (int i = 0; i <= 8; i++) {
			RedMoneyGift redMoneyGift = new RedMoneyGift();
			redMoneyGifts.add(redMoneyGift);
		}
		return redMoneyGifts;
		
	}
}
