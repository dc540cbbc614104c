/*
 * Handles the reply to a one-click login with command 40. buildRequestBody sends the session, a
 * password version under f and a fixed regid. parseReply accepts only a status of 0 and a platform
 * id of 9, then stores the account, player and new-account values in LoginMgr. onSuccess continues
 * with LoginByHashAccountId only when replyParsed was set.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickLoginReply extends ServerReplyHandler {
    int replyStatus;
    String platformId;
    /**
     * Cleared at the start of each parse and set only after every LoginMgr update succeeds, so an
     * error status, another platform id or a JSON error each stop the login.
     */
    boolean replyParsed;
	
	public OneClickLoginReply(int loginSource){
		super(loginSource);
        this.platformId = null;
		this.cmdId = 40;
		this.replyId = 42;
	}
	
	public void parseReply(){
		this.replyParsed = false;
		try {
			this.replyStatus = Integer.parseInt(this.lastReply.getString("status"));
			if (this.replyStatus != 0) {
                com.pribevan.mars.net.marsagent.ErrorReplyHandler.handleError(this.lastReply);
                return;
            }
			
			this.platformId = this.lastReply.getString("platformId");
			// A reply for any platform other than 9 is logged and leaves LoginMgr untouched.
			if (Integer.parseInt(this.platformId) != 9) {
				UjLog.LogErr("NG... platform is not onclick (platformID = " + this.platformId + ")");
				return;
			}

			LoginMgr.Instance().SetAccountID(this.lastReply.getString("0"));
			LoginMgr.Instance().SetPlayerID(this.lastReply.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(this.lastReply.getString("2"));
			LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
			LoginMgr.Instance().SetSysAccount(this.lastReply.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(this.lastReply.getString("1"));
			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
			this.replyParsed = true;
		} catch (JSONException e) {
			UjLog.LogErr(OneClickLoginReply.class.getSimpleName(), e);
		}
	}
	
	@Override
	public void onSuccess(){
		parseReply();
		if (this.replyParsed) {
            LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
		}
	}
	
	@Override
	public void onResponse(String data){
		
	}
	
	@Override
	public void onHttpError(String errorMessage, int errorCode){
		
	}
	
	@Override
	public String buildRequestBody(){
		String session = this.requestArgs[0];
		String pwVersion = this.requestArgs[1];
		JSONObject obj = new JSONObject();
		try{
			obj.put("cmd", this.cmdId);
			obj.put("session", session);
			// requestArgs must hold at least two entries: the session at index 0 and the password
			// version at index 1.
			obj.put("f", pwVersion);
			obj.put("regid", "NOREGID");
		} catch (JSONException e) {
			UjLog.LogErr(OneClickLoginReply.class.getSimpleName(), e);
		}

		return getTransmitData(obj);
	}
}
