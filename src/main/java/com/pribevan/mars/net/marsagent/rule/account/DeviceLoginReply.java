/*
 * Handles the reply to a device login request. buildRequestBody sends command 43 with the first
 * request argument as the session, and onSuccess parses the reply into the LoginMgr singleton. A
 * reply whose reply field equals the service-error code goes to the shared error handler instead.
 * Otherwise keys 0 to 3 supply the account, player, new-account flag and device id, and three of
 * them are also stored in their Sys counterparts.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoginReply extends ServerReplyHandler {
    String replyCode;
	
	public DeviceLoginReply(int category){
		super(category);
        this.replyCode = null;
		this.cmdId = 43;
		this.replyId = 45;
	}
	
	public void parseReply(){
		try {
			// getInt throws JSONException when the reply field is missing or not numeric; that
			// skips every LoginMgr update below, and the error is only logged.
			if (this.lastReply.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY) {
                com.pribevan.mars.net.marsagent.ErrorReplyHandler.handleError(
                        this.lastReply);
				return;
			}
			LoginMgr.Instance().SetAccountID(this.lastReply.getString("0"));
			LoginMgr.Instance().SetPlayerID(this.lastReply.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(this.lastReply.getString("2"));
			LoginMgr.Instance().SetDeviceID(this.lastReply.getString("3"));
			// The Sys setters reuse keys 0, 1 and 3, so after a successful parse both copies hold
			// the same values.
			LoginMgr.Instance().SetSysAccount(this.lastReply.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(this.lastReply.getString("1"));
			LoginMgr.Instance().SetSysDeviceID(this.lastReply.getString("3"));
			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("Reply_DeviceID : " + LoginMgr.Instance().DeviceID());
			UjLog.LogInfo("Reply_IsNewAccount : " + LoginMgr.Instance().IsNewAccount());
		} catch (JSONException e) {
			UjLog.LogErr(DeviceLoginReply.class.getSimpleName(), e);
		}

	}
	
	@Override
	public void onSuccess(){
		parseReply();
	}
	
	@Override
	public void onResponse(String data){
		
	}
	
	@Override
	public void onHttpError(String errorMessage, int errorCode){
		
	}
	
	@Override
	public String buildRequestBody(){
		String playerId = this.requestArgs[0];
		JSONObject obj = new JSONObject();
		try{
			obj.put("cmd", this.cmdId);
			obj.put("session", playerId);
		} catch (JSONException e) {
			UjLog.LogErr(DeviceLoginReply.class.getSimpleName(), e);
		}

		return getTransmitData(obj);
	}
}
