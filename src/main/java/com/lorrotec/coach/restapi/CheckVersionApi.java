/*
 * Sends the app version with the private token to ask whether an update is needed.
 * parseResponseData reads data.need_update and, only when it equals 1, also reads download_url and
 * desc into public fields.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.helper.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckVersionApi extends BaseRestApi {

    public String version;

    /**
     * version is sent as given in the "version" request parameter.
     */
    public CheckVersionApi(String version) {
        super(UrlHelper.getRestApiUrl("/version/checkCoach"));
        this.version = version;
    }

    @Override
    protected Map<String, String> requestData() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance())
                .getPrivateToken());
        mapParams.put("version", version);
        return mapParams;
    }

    @Override
    protected String simulateResponse() {
        return AppJsonFileReader.getJson(AppContext.getInstance(),
                "check_response.json");
    }

    @Override
    protected boolean isSimulate() {
        return false;
    }

    public int need_update;
    public String downloadUrl;
    public String desc;

    @Override
    protected boolean parseResponseData(String responseString) {
        LogManager.d("responseString", "列表返回的结果" + responseString);
        boolean isTrue = false;
        try {
            JSONObject root = new JSONObject(responseString);

            JSONObject data = (JSONObject) root.get("data");

            need_update = data.getInt("need_update");

            // For any need_update other than 1, downloadUrl and desc are not read and stay null on
            // a fresh instance, so callers should check need_update first. With need_update 1, a
            // missing download_url or desc makes the whole parse fail.
            if(need_update == 1){

                downloadUrl = data.getString("download_url");

                desc = data.getString("desc");
            }

            isTrue = true;
        } catch (Exception e) {

            isTrue = false;
        }
        return isTrue;
    }
}
