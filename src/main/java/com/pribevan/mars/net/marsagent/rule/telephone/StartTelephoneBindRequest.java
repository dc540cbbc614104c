/*
 * Starts phone binding by sending a phone number with action 1 under command 90; VerifyCodeRequest
 * uses the same command with action 2 to submit the code. The reply's status and optional
 * platformCode are read. On status 0 the code expiry time is stored and the updated status pushed.
 * Whenever parsing succeeds, both values then go to HandleVerifyCodeResult.
 */
package com.pribevan.mars.net.marsagent.rule.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTelephoneBindRequest extends ServerReplyHandler {


	public StartTelephoneBindRequest(int reqId) {
		super(reqId);
		cmdId = 90;
		replyId = 91;
	}

	@Override
	public void onHttpError(String text, int errorCode) {}

	@Override
	public void onResponse(String text) {}

	@Override
	public void onSuccess() {
		try {
			UjLog.LogDebug("RequestStartTelephoneBind");
			String deStatus = lastReply.getString("status");
			int status = Integer.parseInt(deStatus);

			// An empty string stands in when the reply omits platformCode, so
			// HandleVerifyCodeResult never receives null.
			String platformCode = "";
			if (lastReply.has("platformCode"))
				platformCode = lastReply.getString("platformCode");

			if (status == 0) {
				String strExpiryTime = lastReply.getString("verifyCodeExpiryTime");
				int expiryTime = Integer.parseInt(strExpiryTime);
				TelephoneVerify.Instance().SetVerifyCodeExpiryTime(expiryTime);
				TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			}
			// This runs for every status, not only 0, so failures also reach
			// HandleVerifyCodeResult.
			TelephoneVerify.Instance().HandleVerifyCodeResult(status, platformCode);
		} catch (JSONException e) {
			UjLog.LogErr(StartTelephoneBindRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public String buildRequestBody() {

		// Precondition: the phone number must be passed as params[0].
		String telephoneNumber = params[0];
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("cmd", cmdId);
			sendData.put("session", LoginMgr.Instance().GetLoginSession());
			sendData.put("action", 1);
			sendData.put("telephoneNumber", telephoneNumber);
			sendData.put("language_code", UjTools.GetSDKLanguage());

		} catch (JSONException e) {
			UjLog.LogErr(StartTelephoneBindRequest.class.getSimpleName(), e);
		}
		return getTransmitData(sendData);
	}
}
