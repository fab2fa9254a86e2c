/*
 * Fetches the coach's profile with a GET request carrying the private token. parseResponseData
 * first requires the inherited code to be RestApiCode.RestApi_OK. It then maps the data object
 * into a CoachInfo through JSONUtils.fromJson and keeps it in the public info field.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.CoachInfo;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.JSONUtils;
import com.lorrotec.coach.helper.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCoachInfoApi extends BaseRestApi {
    public GetCoachInfoApi() {
        // HttpMethod.GET is passed explicitly, whereas the other requests here use the
        // one-argument constructor.
        super(UrlHelper.getRestApiUrl("/master/masterRead/detail"), HttpMethod.GET);
    }

    @Override
    protected Map<String, String> requestData() {
        Map<String, String> mapParams = new HashMap<String, String>();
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
                "detail_response.json");
    }

    public CoachInfo info;

    @Override
    protected boolean parseResponseData(String responseString) {
        LogManager.d("responseString", "列表返回的结果" + responseString);
        // A non-OK code returns false without parsing, leaving info as before, null on a fresh
        // instance. data is turned back into text with toString and mapped from that JSON string;
        // a missing data key throws JSONException and gives false.
        if (code == RestApiCode.RestApi_OK) {
            try {
                JSONObject json = new JSONObject(responseString);
                info = JSONUtils.fromJson(json.get("data").toString(), CoachInfo.class);
                return true;
            } catch (JSONException e) {
                return false;
            }
        } else {

            return false;
        }
    }
}
