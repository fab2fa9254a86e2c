/*
 * Asks the server, sending only the private token, whether a class is in progress.
 * parseResponseData reads data.t into type and then fills either plan_id or s_id, depending on
 * type, for the caller to read from the public fields after a true result.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.constant.NotificationKeys;
import com.lorrotec.coach.helper.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 判断是否是上课中
 */
public class CheckApi extends BaseRestApi {
	public String s_id;
	public String plan_id;
	public int type;

	public CheckApi() {
		super(UrlHelper.getRestApiUrl("/master/course/check"));
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance())
				.getPrivateToken());
		return mapParams;
	}

	@Override
	protected String simulateResponse() {
		return AppJsonFileReader.getJson(AppContext.getInstance(),
				"detail_response.json");
	}

	@Override
	protected boolean isSimulate() {
		return false;
	}

	@Override
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);
		boolean isTrue = false;
		try {
			JSONObject root = new JSONObject(responseString);

			JSONObject data = (JSONObject) root.get("data");

			type = data.getInt("t");

			// A type equal to NotificationKeys.NOTIFICATION_ORDER_CLASS carries a string plan_id;
			// every other type carries a numeric s_id turned into text. For example, data
			// {"t":2,"s_id":42} with any other type gives s_id "42".
			if (type == NotificationKeys.NOTIFICATION_ORDER_CLASS) {

				plan_id = data.getString("plan_id");

			} else {
				s_id = data.getInt("s_id") + "";
			}

			isTrue = true;
		} catch (Exception e) {

			isTrue = false;
		}
		return isTrue;
	}
}
