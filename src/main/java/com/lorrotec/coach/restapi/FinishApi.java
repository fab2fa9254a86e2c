/*
 * Marks one scheduled class as finished, sending the private token and the schedule id under the
 * key scheduleId. parseResponseData stores the response's own code in codes and, when that code is
 * -1, the msg text.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 完成评论
 */
public class FinishApi extends BaseRestApi {

	private String s_id;
	public String msg;
	public int codes;

	public FinishApi(String s_id) {
		super(UrlHelper.getRestApiUrl("/master/course/finish"));
		this.s_id = s_id;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance())
				.getPrivateToken());
		mapParams.put("scheduleId", s_id);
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

		boolean flag = false;
		try {
			JSONObject root = new JSONObject(responseString);
			codes = root.getInt("code");
			// A true result means only that the body parsed and held an integer code; a code of -1
			// still returns true, so callers must check codes and msg. If code is -1 but msg is
			// absent, the JSONException makes the result false.
			if (codes == -1) {
				msg = root.getString("msg");
			}
			flag = true;
		} catch (JSONException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
}
