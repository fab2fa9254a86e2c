/*
 * Asks the server, with the private token, whether the coach has unread notifications.
 * parseResponseData copies data.unread_flag into the public unread_flag field for the caller to
 * read after a true result.
 */
package com.lorrotec.coach.restapi;

import android.app.Activity;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.helper.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查教练是否有未读消息
 */
public class CheckReadNotifyApi extends BaseRestApi {

    public String s_id;
    public String plan_id;
    public int unread_flag;
    public Activity cxt;

    public CheckReadNotifyApi(Activity cxt) {
        super(UrlHelper.getRestApiUrl("/master/check/check"));
        this.cxt = cxt;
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

    /**
     * The inherited result code is not consulted; success means only that the body parsed and held
     * an integer unread_flag.
     */
    @Override
    protected boolean parseResponseData(String responseString) {
        LogManager.d("responseString", "列表返回的结果" + responseString);
        boolean isTrue = false;
        try {

            JSONObject root = new JSONObject(responseString);

            JSONObject data = (JSONObject) root.get("data");

            // A missing data object or unread_flag, or a non-integer value, throws and makes the
            // result false. unread_flag then keeps its previous value, 0 on a fresh instance.
            unread_flag = data.getInt("unread_flag");

            isTrue = true;
        } catch (Exception e) {

            isTrue = false;
        }
        return isTrue;
    }
}
