/*
 * Loads the details of one exam schedule, sending schedule_id and the private token.
 * parseResponseData maps the whole response into ExamDetailData through JSONUtils.fromJson. It
 * then copies the accepted, rejected and unknown trainee lists into three public lists.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.ExamDetailData;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.helper.JSONUtils;
import com.lorrotec.coach.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExamdetailApi extends BaseRestApi {

    private int schedule_id;
    public ExamDetailData examDetail;
    /**
     * The three lists start empty, so a caller reading them before any parse sees an empty list
     * rather than null.
     */
    public ArrayList<Student> listAccepter = new ArrayList<Student>();
    public ArrayList<Student> listReject = new ArrayList<Student>();
    public ArrayList<Student> listUnreturn = new ArrayList<Student>();

    public ExamdetailApi(int schedule_id) {
        super(UrlHelper.getRestApiUrl("/master/exam/getPlan"));
        this.schedule_id = schedule_id;
    }

    @Override
    protected Map<String, String> requestData() {
        Map<String, String> mapParams = new HashMap<String, String>();
        // schedule_id is an int turned into text for the form, so 15 is sent as "15".
        mapParams.put("schedule_id", schedule_id + "");
        mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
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

    @Override
    protected boolean parseResponseData(String responseString) {
        LogManager.d("responseString", "列表返回的结果" + responseString);
        boolean isTrue = false;
        try {

            // The broad catch also covers a NullPointerException when data or trainees is missing.
            // In that case examDetail already holds the new object while the three lists keep
            // their earlier contents.
            examDetail = JSONUtils.fromJson(responseString, ExamDetailData.class);

            listAccepter = examDetail.data.trainees.accepted;
            listReject = examDetail.data.trainees.rejected;
            listUnreturn = examDetail.data.trainees.unknown;
            isTrue = true;
        } catch (Exception e) {
            isTrue = false;
        }
        return isTrue;
    }
}
