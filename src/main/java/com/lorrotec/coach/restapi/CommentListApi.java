/*
 * Loads the students of one scheduled class for commenting, sending the private token and
 * scheduleId. parseResponseData fills students from data.trainees through JsonHelper, then
 * course_id and course_name, all as public fields.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价列表
 */
public class CommentListApi extends BaseRestApi {

    public String course_id;
    public String course_name;
    public ArrayList<Student> students;
    private String scheduleId;

    public CommentListApi(String scheduleId) {
        super(UrlHelper.getRestApiUrl("/master/course/scheduleDetail"));
        this.scheduleId = scheduleId;
    }

    @Override
    protected Map<String, String> requestData() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance())
                .getPrivateToken());
        mapParams.put("scheduleId", scheduleId);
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
            JSONObject object = new JSONObject(responseString);
            // data is fetched as text and parsed again into a JSONObject. This works when data is
            // a JSON object and throws, giving false, when it is a plain value that is not JSON.
            String json = object.getString("data");

            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonarray = jsonObject.getJSONArray("trainees");

            // Order matters on failure: students is replaced before course_id is read, so a
            // response missing course_id returns false yet leaves students updated. course_id uses
            // JSONObject.getString, which throws when the key is absent, while course_name goes
            // through JsonHelper.getString.
            students = JsonHelper.getStudentArrayList(jsonarray);
            course_id = jsonObject.getString("course_id");
            course_name = JsonHelper.getString(jsonObject, "course_name");

            isTrue = true;
        } catch (Exception e) {
            isTrue = false;
        }
        return isTrue;
    }
}
