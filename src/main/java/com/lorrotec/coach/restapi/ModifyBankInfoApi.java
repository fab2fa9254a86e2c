/*
 * Submits a bank name and card number to "/master/masterWrite/modifyBank" together with the
 * private token. The response body is only logged, and success depends on the inherited code
 * alone.
 */
package com.lorrotec.coach.restapi;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.common.AppJsonFileReader;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.enums.RestApiCode;
import com.lorrotec.coach.helper.LogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改银行卡信息
 */
public class ModifyBankInfoApi extends BaseRestApi {

	private String msg;
	private String bank;
	private String bank_num;
	
	public ModifyBankInfoApi(String bank, String bank_num) {
		super(UrlHelper.getRestApiUrl("/master/masterWrite/modifyBank"));
		this.bank = bank;
		this.bank_num = bank_num;
	}

	@Override
	protected Map<String, String> requestData() {
		Map<String, String> mapParams = new HashMap<String, String>();
		
		mapParams.put("token", AppConfig.getAppConfig(AppContext.getInstance()).getPrivateToken());
		// bank and bank_num go into the map exactly as given to the constructor, with no checks.
		mapParams.put("bank", bank);
		mapParams.put("bank_num",bank_num);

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
		LogManager.d("responseString", "列表返回的结果" + responseString);

		// Returns true exactly when code equals RestApi_OK; the body is never inspected.
		return code == RestApiCode.RestApi_OK;
	}
}
