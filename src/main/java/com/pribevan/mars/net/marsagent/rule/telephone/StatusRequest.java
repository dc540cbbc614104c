/*
 * Fetches the phone-verification status under command 88, sending only the login session. On
 * success the whole reply goes to TelephoneVerify.UpdateStatusData unread, so the reply's fields
 * are interpreted there.
 */
package com.pribevan.mars.net.marsagent.rule.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusRequest extends ServerReplyHandler {

	public StatusRequest(int reqId) {
		super(reqId);
		cmdId = 88;
		replyId = 89;
	}

	@Override
	public void onHttpError(String text, int errorCode) {}

	@Override
	public void onResponse(String text) {}

	@Override
	public void onSuccess() {
		TelephoneVerify.Instance().UpdateStatusData(lastReply);
	}

	@Override
	public String buildRequestBody() {

		// If a put fails, the error is logged and the partly filled object is still sent.
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("cmd", cmdId);
			sendData.put("session", LoginMgr.Instance().GetLoginSession());
		} catch (JSONException e) {
			UjLog.LogErr(StatusRequest.class.getSimpleName(), e);
		}
		return getTransmitData(sendData);
	}

}
