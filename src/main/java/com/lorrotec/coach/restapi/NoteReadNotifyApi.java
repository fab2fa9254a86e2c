/*
 * Marks a single notice as read by sending its id and the private token to
 * "/master/notice/readNotice".
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.helper.LogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 标记单个消息已读
 */
public class NoteReadNotifyApi extends BaseRestApi {
	private int notice_id;

	public NoteReadNotifyApi(int notice_id) {
		super(UrlHelper.getRestApiUrl("/master/notice/readNotice"));
		this.notice_id = notice_id;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		// The int id is turned into text by concatenation, so 42 is sent as "42".
		mapParams.put("notice_id", ""+notice_id);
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
	 * Always returns true after logging, whatever code or body came back. The server's reply
	 * therefore never changes this method's result.
	 */
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);
		return true;
	}
}
