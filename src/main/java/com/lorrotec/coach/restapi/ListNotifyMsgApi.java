/*
 * Fetches one page of notices from the "/master/notice/list" endpoint, sending the page number, a
 * fixed page size of 20, an optional type filter and the stored private token. parseResponseData
 * turns the data.list array of the JSON reply into Notify objects in the public notifys field.
 * getTestDate appends generated notices to that same list, so the two methods share one list and
 * neither clears it.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.Notify;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class ListNotifyMsgApi extends BaseRestApi {
	public static final int REQ_TYPE_ALL = 0;//全部消息
	public static final int REQ_TYPE_SYS = 1;//系统通知
	public static final int REQ_TYPE_SCHOOL = 2;//驾校通知
	
	/*0=>全部，1=>系统通知，2=>驾校通知*/
	private int type;
	private String content;
	private int is_readed; //0=>未读， 1=>已读
	private String title;
	private String date;
	private int cur_page;
	
	/**
	 * Null until a parse succeeds or getTestDate runs. Each successful parse replaces it with a
	 * new list, while getTestDate only appends.
	 */
	public ArrayList<Notify> notifys;

	public ListNotifyMsgApi(int cur_page, int type, int is_readed) {
		super(UrlHelper.getRestApiUrl("/master/notice/list"));
		this.cur_page = cur_page;
		this.type = type;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("cur_page", ""+cur_page);
		mapParams.put("page_size", "20");
		
		// REQ_TYPE_ALL (0) is expressed by leaving the type key out, so a filter is sent only for
		// the other codes; for example, type 2 adds type=2 to the request.
		if (type != REQ_TYPE_ALL) {
			mapParams.put("type", ""+type);
		}
		
		// The token is read from AppConfig each time the parameters are built, so it reflects
		// whatever token is stored at that moment.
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
	 * Returns true only when the reply is a JSON object whose data object holds a list array. Any
	 * JSONException, including one for a missing key, is swallowed and yields false, and notifys
	 * keeps its previous value.
	 */
	protected boolean parseResponseData(String responseString) {
		LogManager.d("responseString", "列表返回的结果" + responseString);

		boolean success = false;
		try {
			JSONObject obj = new JSONObject(responseString);
			JSONArray jsonarray = obj.getJSONObject("data").getJSONArray("list");
			notifys = JsonHelper.getNotifyArrayList(jsonarray);
			success = true;
		} catch (JSONException e) {
		}
		return success;
	}

	/**
	 * Appends nine notices (i = 0 to 8) to notifys, creating the list first if it is null, and
	 * returns that same list. Calling it twice therefore yields 18 entries. For SYS or SCHOOL,
	 * even i are unread and odd i are read.
	 */
	public ArrayList<Notify> getTestDate(int type) {
		if (notifys == null) {
			notifys = new ArrayList<Notify>();
		}
		for (int i = 0; i <= 8; i++) {
			Notify notify = new Notify();
			notify.setCreate_time("2015-05-05 17:36:20");
			if (type == REQ_TYPE_SCHOOL) {
				notify.setIs_readed(i%2==0 ? 0 : 1);
				notify.setTitle("驾校通知");
				notify.setType(REQ_TYPE_SCHOOL);
				notify.setContent("这是驾校通知测试内容第(" + i + ")条");
			}else if (type == REQ_TYPE_SYS) {
				notify.setIs_readed(i%2==0 ? 0 : 1);
				notify.setTitle("系统通知");
				notify.setType(REQ_TYPE_SYS);
				notify.setContent("这是系统通知测试内容第(" + i + ")条");
			}else if (type == REQ_TYPE_ALL) {
				// In ALL mode the types alternate: even i become unread school notices and odd i
				// become read system notices, giving five unread and four read.
				if ( i % 2 == 0) {
					notify.setIs_readed(0);
					notify.setTitle("驾校通知");
					notify.setType(REQ_TYPE_SCHOOL);
					notify.setContent("这是驾校通知测试内容第(" + i + ")条");
				}else {
					notify.setIs_readed(1);
					notify.setTitle("系统通知");
					notify.setType(REQ_TYPE_SYS);
					notify.setContent("这是系统通知测试内容第(" + i + ")条");
				}
			}
			notifys.add(notify);
		}
		return notifys;
		
	}
}
