/*
 * Sends the telephone verify command (109) with the session, action code 2, a verify code, the
 * phone number and the SDK language. When the reply arrives, its status updates
 * TelephoneLoginPlatform or shows a toast. The status and platform code are then sent to MarsMain
 * as the send-message result.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneVerifyRequest extends ServerReplyHandler
{
	public TelephoneVerifyRequest(int requestID) {
		super(requestID);
		cmdId = 109;
		replyId = 110;
	}

	public void handleReply()
	{
		try
		{
			String platformCode;
			// platformCode is optional and defaults to empty, so the result message always carries
			// two strings.
			if(lastReply.has("platformCode"))
				platformCode = lastReply.getString("platformCode");
			else
				platformCode = "";

			int status = Integer.parseInt(lastReply.getString("status"));
			// Statuses not listed change nothing here but are still reported below.
			switch (status)
			{
				case 0:
					// The reply gives expiry in seconds from now, and it is stored as an absolute
					// time: with now at 1000 and "300" the stored expiry is 1300.
					long expiry = UjTools.GetSystemSeconds() + Long.parseLong(lastReply.getString("expiry"));
					int messageCount = Integer.parseInt(lastReply.getString("messageCount"));

					TelephoneLoginPlatform.Instance().SetVerifyCodeExpiry(expiry);
					TelephoneLoginPlatform.Instance().SetMessageCount(messageCount);
					// A successful send resets the failed-verify count to zero.
					TelephoneLoginPlatform.Instance().SetVerifyMessageFailedCount(0);

					break;
				case 4:
					// Status 4 fixes the message count at 20 without reading it from the reply.
					TelephoneLoginPlatform.Instance().SetMessageCount(20);
					break;
				case 5:
				{
					String ext = "";
					// The platform code is added only when present, so "ABC" shows as "(ABC)"
					// after the prompt.
					if (!platformCode.isEmpty())
					{
						ext = "(" + platformCode + ")";
					}
					UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt") + ext);
				}
				break;
				case 8:
					UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
					break;
				case 9:
					UjTools.SafeToast(UjTools.GetStringResource("account_is_rest"));
					break;
			}

			// Sent for every status that parsed, including unlisted ones. It is not sent if a
			// JSONException is thrown above.
			MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT, new String[]{status + "", platformCode});
		}
		catch(JSONException ex)
		{
			UjLog.LogErr(TelephoneVerifyRequest.class.getSimpleName(), ex);
		}
	}

	@Override
	public void onResponse(String data) {}

	@Override
	public void onHttpError(String error, int errorCode) {}

	@Override
	public void onSuccess()
	{
		handleReply();
	}

	@Override
	public String buildRequestBody()
	{
		String session = params[0];
		// params[1] goes out under the "verifyCode" key.
		String action = params[1];
		String telephoneNumber = params[2];
		// The action sent is always 2 and is not taken from params.
		int actionCode = 2;

		JSONObject obj = new JSONObject();
		try
		{
			obj.put("cmd", cmdId);
			obj.put("session", session);
			obj.put("action", actionCode);
			obj.put("verifyCode", action);
			obj.put("telephoneNumber", telephoneNumber);
			obj.put("language_code", UjTools.GetSDKLanguage());
		}
		catch(JSONException ex)
		{
			UjLog.LogErr(TelephoneVerifyRequest.class.getSimpleName(), ex);
		}

		return getTransmitData(obj);
	}
}
