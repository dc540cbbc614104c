/*
 * Asks for a verification code under command 92 with action 1, sending no phone number, only the
 * session and the SDK language. PassResultRequest later submits the code under the same command
 * with action 2. The reply is handled as in StartTelephoneBindRequest: on status 0 the expiry time
 * is stored and the status pushed first. Status and the optional platformCode then go to
 * HandleVerifyCodeResult.
 */
package com.pribevan.mars.net.marsagent.rule.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeStatusRequest extends ServerReplyHandler {

	public VerifyCodeStatusRequest(int reqId) {
		super(reqId);
		cmdId = 92;
		replyId = 93;
	}

	@Override
	public void onHttpError(String text, int errorCode) {}

	@Override
	public void onResponse(String text) {}

	@Override
	public void onSuccess() {

		try {
			String deStatus = lastReply.getString("status");
			int status = Integer.parseInt(deStatus);

			String platformCode = "";
			if (lastReply.has("platformCode"))
				platformCode = lastReply.getString("platformCode");

			// The expiry is stored and the status pushed before HandleVerifyCodeResult runs. A
			// status-0 reply without verifyCodeExpiryTime throws JSONException and skips the
			// handler entirely.
			if (status == 0) {
				String strExpiryTime = lastReply.getString("verifyCodeExpiryTime");
				int expiryTime = Integer.parseInt(strExpiryTime);
				TelephoneVerify.Instance().SetVerifyCodeExpiryTime(expiryTime);
				TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			}
			TelephoneVerify.Instance().HandleVerifyCodeResult(status, platformCode);
		} catch (JSONException e) {
			UjLog.LogErr(VerifyCodeStatusRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public String buildRequestBody() {
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("cmd", cmdId);
			sendData.put("session", LoginMgr.Instance().GetLoginSession());
			sendData.put("action", 1);
			sendData.put("language_code", UjTools.GetSDKLanguage());

		} catch (JSONException e) {
			UjLog.LogErr(VerifyCodeStatusRequest.class.getSimpleName(), e);
		}
		return getTransmitData(sendData);
	}
}
