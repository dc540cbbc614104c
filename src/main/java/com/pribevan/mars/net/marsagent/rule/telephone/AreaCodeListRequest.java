/*
 * Requests the area-code list from the server with command 123, the login session and the SDK
 * language. On success it stores the reply's areaCodeList object and the current SDK language in
 * the TelephoneVerify singleton, then notifies TelephoneVerify.Callback if one is set.
 */
package com.pribevan.mars.net.marsagent.rule.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaCodeListRequest extends ServerReplyHandler {

	public AreaCodeListRequest(int reqId) {
		super(reqId);
		cmdId = 123;
		replyId = NetworkDefine.RequestTelephoneVerifyAreaCode_reply;
	}

	@Override
	public void onHttpError(String text, int errorCode) {}

	@Override
	public void onResponse(String text) {}

	@Override
	public void onSuccess() {
		try {
			// The list is stored before the callback fires, so a listener can read it. A missing
			// areaCodeList key throws JSONException, which skips the language update and the
			// callback.
			TelephoneVerify.Instance().SetServerAreaCodeList(lastReply.getJSONObject("areaCodeList"));
			TelephoneVerify.Instance().SetLanguageCode(UjTools.GetSDKLanguage());

			if (TelephoneVerify.Callback != null)
				TelephoneVerify.Callback.onAreaCodeListReceived();

		} catch (JSONException e) {
			UjLog.LogErr(AreaCodeListRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public String buildRequestBody() {

		JSONObject sendData = new JSONObject();
		try {
			sendData.put("cmd", cmdId);
			sendData.put("session", LoginMgr.Instance().GetLoginSession());
			sendData.put("language_code", UjTools.GetSDKLanguage());
		} catch (JSONException e) {
			UjLog.LogErr(AreaCodeListRequest.class.getSimpleName(), e);
		}
		return getTransmitData(sendData);
	}

}
