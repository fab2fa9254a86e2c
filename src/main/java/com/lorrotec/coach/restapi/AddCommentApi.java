/*
 * Builds the parameters for the add-comment endpoint for a trainee and a class. It supplies the
 * success test used on the response and a canned reply read from a bundled JSON file.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;

import java.util.HashMap;
import java.util.Map;

public class AddCommentApi extends BaseRestApi {

    private String trainee_id;
    private String class_id;
    private String score;
    private String content;

    public AddCommentApi(String trainee_id, String class_id, String score,  String content) {
        super(UrlHelper.getRestApiUrl("/master/comment/addComment"));
        this.trainee_id = trainee_id;
        this.class_id = class_id;
        this.score = score;
        this.content = content;
    }

    @Override
    protected Map<String, String> requestData() {
        Map<String, String> mapParams = new HashMap<String, String>();
        // The token is read when the request data is built, not when the object is constructed, so
        // the current login token is sent.
        mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
        // Null arguments are left out of the map entirely rather than sent as empty values.
        if (trainee_id != null) {
            mapParams.put("trainee_id", trainee_id);
        }
        if (class_id != null) {
            mapParams.put("class_id", class_id);
        }
        if (score != null) {
            mapParams.put("score", score);
        }
        if (content != null) {
            mapParams.put("content", content);
        }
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

    @Override
    protected boolean parseResponseData(String responseString) {
        // Success depends only on the inherited result code being OK; the response body is not
        // inspected.
        return code == RestApiCode.RestApi_OK;
    }
}
