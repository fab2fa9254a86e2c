/*
 * Checks with the server, sending only the private token, whether the coach is allowed to take
 * class bookings. The answer is carried by the inherited result code alone.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查是否允许约课
 */
public class CheckEnableOpenClassApi extends BaseRestApi {

    public CheckEnableOpenClassApi() {
        super(UrlHelper.getRestApiUrl("/master/masterRead/checkOrder"));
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
        return AppJsonFileReader.getJson(AppContext.getInstance(), "detail_response.json");
    }

    @Override
    protected boolean isSimulate() {
        return false;
    }

    /**
     * The response body is ignored. RestApiCode.RestApi_OK maps to true and any other code reads
     * as not allowed.
     */
    @Override
    protected boolean parseResponseData(String responseString) {
        if (code == RestApiCode.RestApi_OK) {
            return true;
        } else {
            return false;
        }
    }
}
