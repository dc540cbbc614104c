/*
 * Asks the server, under command 128, for the SMS it would send to a given number and shows the
 * reply in a dialog. buildRequestBody sends the number from params[0] along with the session and
 * the SDK language. onSuccess posts to the activity's UI thread, reads mode, msg, lan and
 * telephoneNumber from the reply, and shows them with Chinese labels and a single confirm button.
 */
package com.pribevan.mars.net.marsagent.rule.telephone;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsTestDialogRequest extends ServerReplyHandler {

	public SmsTestDialogRequest(int reqId) {
		super(reqId);
		cmdId = 128;
		replyId = NetworkDefine.RequestTelephoneVerifySMSData_reply;
	}

	@Override
	public void onHttpError(String text, int errorCode) {}

	@Override
	public void onResponse(String text) {

	}

	@Override
	public void onSuccess() {
		// Shows the SMS the server would have sent, for testing
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				String mode = null;
				String content = null;
				String lanCode = null;
				String phoneNumber = null;
				// The fields are read in order. If one is missing, it and every field after it
				// stay null and appear as "null" in the message.
				try {
					mode = lastReply.getString("mode");
					content = lastReply.getString("msg");
					lanCode = lastReply.getString("lan");
					phoneNumber = lastReply.getString("telephoneNumber");
				} catch (JSONException e) {
					UjLog.LogErr(SmsTestDialogRequest.class.getSimpleName(), e);
				}
				assert phoneNumber != null;
				// A phone number of "0000" is replaced by a fixed notice text before it is
				// displayed.
				if ("0000".equals(phoneNumber)) {
					phoneNumber = "Error use default value";
				}

				MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext());
				dialog.setTitle("MSDK Server SMS TEST");
				String message = "手機號碼：" + phoneNumber
						+ "\n伺服器模式：" + mode
						+ "\n號碼對應語系：" + lanCode
						+ "\n\n簡訊內容：" + content;
				dialog.setMessage(message);
				// Passing null as the listener means the button only dismisses the dialog.
				dialog.setPositiveButton("確認", null);

				dialog.show();
			}
		});
	}

	@Override
	public String buildRequestBody() {

		String telephoneNumber = params[0];

		JSONObject sendData = new JSONObject();
		try {
			sendData.put("cmd", cmdId);
			sendData.put("session", LoginMgr.Instance().GetLoginSession());
			sendData.put("telephoneNumber", telephoneNumber);
			sendData.put("language_code", UjTools.GetSDKLanguage());
		} catch (JSONException e) {
			UjLog.LogErr(SmsTestDialogRequest.class.getSimpleName(), e);
		}
		return getTransmitData(sendData);
	}
}
