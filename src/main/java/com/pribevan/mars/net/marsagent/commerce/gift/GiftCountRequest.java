/*
 * Asks the server how many gifts a character has waiting and passes the status and count to
 * GiftCodeManager.notifyQueryGifts. It shares command 61 and reply 62 with the redeem request and
 * differs by sending action 2 without a gift code.
 */
package com.pribevan.mars.net.marsagent.commerce.gift;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.giftcode.GiftCodeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCountRequest extends ServerReplyHandler {
	public GiftCountRequest(int reqId) {
        super(reqId);
        cmdId = 61;
        replyId = 62;
	}

	@Override
	public void onSuccess() {
		try {
			int statusCode = Integer.parseInt(lastReply.getString("status"));
			int giftCount = 0;
			if (statusCode == 0) {
				// Unlike the redeem reply, giftCount is required on success; if it is absent,
				// getInt throws, the JSONException is logged and no notification is sent.
				giftCount = lastReply.getInt("giftCount");
			}
			GiftCodeManager.getInstance().notifyQueryGifts(statusCode, giftCount);
		} catch (JSONException e) {
            UjLog.LogErr(GiftCountRequest.class.getSimpleName(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String buildRequestBody() {
		// args needs at least three entries: server id, character id, character name.
		String[] args = this.args;
		String serverId = args[0];
		String characterId = args[1];
		String characterName = args[2];
		JSONObject send = new JSONObject();
		try {
			send.put("cmd", cmdId);
			send.put("session", LoginMgr.Instance().GetLoginSession());
			send.put("action", 2);
			send.put("serverID", serverId);
			send.put("characterID", characterId);
			send.put("characterName", characterName);
		} catch (JSONException e) {
            UjLog.LogErr(GiftCountRequest.class.getSimpleName(), e);
		}
		return getTransmitData(send);
	}

	@Override
	public void onResponse(String errorType) {
	}

	@Override
	public void onHttpError(String responseContent, int errorCode) {
	}
}
