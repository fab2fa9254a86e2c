/*
 * Fetches the coach's class timetable for one day, sending day and the private token.
 * parseResponseData turns data.list into TimeTable entries via JsonHelper.getTimeTableArrayList
 * and stores them in the public list field.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.TimeTable;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListApi extends BaseRestApi {

    public String day;

    /**
     * day is sent unchanged as the "day" parameter; no check or conversion is done here.
     */
    public CourseListApi(String day) {
        super(UrlHelper.getRestApiUrl("/master/course/courseList"));
        this.day = day;
    }

    @Override
    protected Map<String, String> requestData() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("day", day);
        mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance())
                .getPrivateToken());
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

    public ArrayList<TimeTable> list;

    @Override
    protected boolean parseResponseData(String responseString) {
        LogManager.d("responseString", "列表返回的结果" + responseString);
        boolean isTrue = false;
        try {
            JSONObject object = new JSONObject(responseString);
            // data is read as text and parsed again, so it must be a JSON object holding a list
            // array. A missing key throws JSONException and gives false, leaving list as before,
            // null on a fresh instance.
            String json = object.getString("data");

            JSONObject mobject = new JSONObject(json);
            JSONArray array = mobject.getJSONArray("list");
            list = JsonHelper.getTimeTableArrayList(array);

            // Only JSONException is caught; any other exception raised inside
            // JsonHelper.getTimeTableArrayList passes out of this method.
            isTrue = true;
        } catch (JSONException e) {
            isTrue = false;
        }
        return isTrue;
    }
}
