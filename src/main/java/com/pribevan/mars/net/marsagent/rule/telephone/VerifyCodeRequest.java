/*
 * Submits the code received for phone binding with action 2 under command 90. On status 0 it
 * records the pass time, marks the phone as bound, clears the code expiry and pushes the new
 * status. The outcome is then reported through SendBindResult. It mirrors PassResultRequest except
 * for the command, the SetBindStatus call and the result method.
 */
package com.pribevan.mars.net.marsagent.rule.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeRequest extends ServerReplyHandler {


	public VerifyCodeRequest(int reqId) {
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
			String deStatus = lastReply.getString("status");
			// A non-numeric status throws NumberFormatException. Only JSONException is handled
			// here, so that exception is not caught.
			int status = Integer.parseInt(deStatus);

			if (status == 0) {
				String deTime = lastReply.getString("passTime");
				int passTime = Integer.parseInt(deTime);
				TelephoneVerify.Instance().SetPassTime(passTime);
				TelephoneVerify.Instance().SetBindStatus(true);
				TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);
				TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			} else {
				// A missing canTryAgain means a retry is allowed. Only an explicit 0 cancels the
				// pending code and skips SendBindResult.
				int canTryAgain = 1;
				if (lastReply.has("canTryAgain"))
					canTryAgain = Integer.parseInt(lastReply.getString("canTryAgain"));

				if (canTryAgain == 0) {
					TelephoneVerify.Instance().CancelVerifyCode();
					return;
				}
			}
			TelephoneVerify.Instance().SendBindResult(status);
		} catch (JSONException e) {
			UjLog.LogErr(VerifyCodeRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public String buildRequestBody() {

		// Precondition: the code must be passed as params[0].
		String verifyCode = params[0];
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("cmd", cmdId);
			sendData.put("session", LoginMgr.Instance().GetLoginSession());
			sendData.put("action", 2);
			sendData.put("verifyCode", verifyCode);

		} catch (JSONException e) {
			UjLog.LogErr(VerifyCodeRequest.class.getSimpleName(), e);
		}
		return getTransmitData(sendData);
	}
}
