/*
 * Fetches whether an advertisement should be shown, sending the screen type of the given Activity.
 * The ad's url and id are stored in public fields and in AppContext properties. parseResponseData
 * reads data.ad.need_ad and reads url and ad_id only when need_ad is non-zero. simulateAd sets the
 * same fields to fixed values without any request.
 */
package com.lorrotec.coach.restapi;

import android.app.Activity;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.helper.LogManager;
import com.lorrotec.coach.helper.ResourceUtils;
import com.lorrotec.coach.helper.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckNeedInfoApi extends BaseRestApi {
    public Activity cxt;
    public CheckNeedInfoApi(Activity cxt) {
        super(UrlHelper.getRestApiUrl("/master/check/needInfo"));
        this.cxt = cxt;
    }

    @Override
    protected Map<String, String> requestData() {
        Map<String, String> mapParams = new HashMap<String, String>();
        // The value from ResourceUtils.getScreeType is turned into text by concatenation. Unlike
        // the other requests here, no token is sent.
        mapParams.put("screen_type", ResourceUtils.getScreeType(cxt) + "");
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

    public int need_ad;
    public int ad_id;
    public String url;

    @Override
    protected boolean parseResponseData(String responseString) {
        LogManager.d("responseString", "列表返回的结果" + responseString);
        boolean isTrue = false;
        try {
            JSONObject root = new JSONObject(responseString);
            JSONObject data = (JSONObject) root.get("data");
            need_ad = data.getJSONObject("ad").getInt("need_ad");
            // A need_ad of 0 leaves url and ad_id untouched, so they keep values from an earlier
            // parse or their defaults, null and 0.
            if (need_ad == 0) {

            } else {
                url = data.getJSONObject("ad").getString("url");

                ad_id = data.getJSONObject("ad").getInt("ad_id");

                // ad_id is stored only when no id is saved yet, so the first id received sticks
                // across later responses; a stored "5" stays even when a response carries 7. The
                // url property below is overwritten every time.
                if (StringUtils.isEmpty(AppContext.getInstance().getProperty("ad_id"))) {// 假如存放的广告id为空，就放进去
                    AppContext.getInstance().setProperty("ad_id", ad_id + "");
                }

                AppContext.getInstance().setProperty("url", url);
            }
            isTrue = true;
        } catch (Exception e) {
            isTrue = false;
        }
        return isTrue;
    }

    /**
     * Sets need_ad, url and ad_id to fixed values and saves only url in AppContext; unlike a
     * parse, this leaves the ad_id property as it was.
     */
    public void simulateAd() {
        need_ad = 1;
        url = "http://pic.nipic.com/2007-11-09/2007119121849495_2.jpg";
        ad_id = 1109;
        AppContext.getInstance().setProperty("url", url);
    }
}
