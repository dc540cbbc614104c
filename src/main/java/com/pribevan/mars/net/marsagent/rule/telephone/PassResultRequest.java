/*
 * Submits a verification code with action 2 under command 92 and applies the server's verdict
 * through TelephoneVerify. On status 0 it records the pass time, clears the code expiry and pushes
 * the new status. On a failure it either cancels the code, when the server forbids a retry, or
 * reports the status. Apart from the cancel case, the outcome is passed to SendRequestPassResult.
 */
package com.pribevan.mars.net.marsagent.rule.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PassResultRequest extends ServerReplyHandler {

	public PassResultRequest(int reqId) {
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

			if (status == 0) {
				String deTime = lastReply.getString("passTime");
				int passTime = Integer.parseInt(deTime);
				TelephoneVerify.Instance().SetPassTime(passTime);
				TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);
				TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			} else {
				// Defaults to 1, so a reply without canTryAgain counts as retryable. Only an
				// explicit 0 cancels the code and returns without calling SendRequestPassResult.
				int canTryAgain = 1;
				if (lastReply.has("canTryAgain"))
					canTryAgain = Integer.parseInt(lastReply.getString("canTryAgain"));

				if (canTryAgain == 0) {
					TelephoneVerify.Instance().CancelVerifyCode();
					return;
				}

			}
			// A non-numeric status or passTime throws NumberFormatException. Only JSONException is
			// caught here, so that exception leaves onSuccess.
			TelephoneVerify.Instance().SendRequestPassResult(status);
		} catch (JSONException e) {
			UjLog.LogErr(PassResultRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public String buildRequestBody() {

		// Precondition: the caller must pass the code as params[0]; an empty params array throws
		// before any body is built.
		String verifyCode = params[0];
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("cmd", cmdId);
			sendData.put("session", LoginMgr.Instance().GetLoginSession());
			sendData.put("action", 2);
			sendData.put("verifyCode", verifyCode);

		} catch (JSONException e) {
			UjLog.LogErr(PassResultRequest.class.getSimpleName(), e);
		}
		return getTransmitData(sendData);
	}
}
