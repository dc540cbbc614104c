/*
 * Sends the one-click login command (69) with a session, a password version and a fixed regid. On
 * success, a status of "0" with platformId 9 copies the account ID, player ID, new-account flag
 * and password into LoginMgr, as both current and system values where setters exist. It then
 * either logs in by hashed account ID or asks for the user-rule status, depending on
 * UjTools.IsAskUserRuleEnabled. Any other status goes to ErrorReplyHandler.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickLoginRequest extends ServerReplyHandler
{
	/**
	 * Holds the status of the last reply handled and keeps it after handleReply returns.
	 */
	int status;
	String platformId = null;
	
	public OneClickLoginRequest(int requestID) {
		super(requestID);
		cmdId = 69;
		replyId = 42;
	}

	public void handleReply()
	{
		try
		{
			// The status arrives as a string. A non-numeric value throws NumberFormatException,
			// which the JSONException handler below does not catch.
			status = Integer.parseInt(lastReply.getString("status"));

			if(status == 0)
			{
				platformId = lastReply.getString("platformId");
				// Any platform other than 9 is logged and leaves LoginMgr untouched.
				if(Integer.parseInt(platformId) != 9)
				{
					UjLog.LogErr("NG... platform is not onclick (platformID = " + platformId + ")");
					return;
				}

				// 0:accountId, 1:playerId, 2:是否是新帳號, 3:用戶密碼, 4:Password Version
				LoginMgr.Instance().SetAccountID(lastReply.getString("0"));
				LoginMgr.Instance().SetPlayerID(lastReply.getString("1"));
				LoginMgr.Instance().SetIsNewAccount(lastReply.getString("2"));
				LoginMgr.Instance().SetOnClickPassword(lastReply.getString("3"));

				// Records the current service URL as the one this login was made against.
				LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());

				// set SYS accountId, playerID
				LoginMgr.Instance().SetSysAccount(lastReply.getString("0"));
				LoginMgr.Instance().SetSysPlayerID(lastReply.getString("1"));
				// Key "4" is optional. When it is absent, both password versions keep their
				// earlier values.
				if(lastReply.has("4"))
				{
					LoginMgr.Instance().SetPasswordVersion(lastReply.getString("4"));
					LoginMgr.Instance().SetSysPasswordVersion(lastReply.getString("4"));
				}

				UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
				UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
				UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
				// Only raises the static ShowSuccessFrame flag; nothing here clears it.
				if(LoginMgr.Instance().IsNewAccount() == true)
					LoginMgr.ShowSuccessFrame = true;
				// A mask is logged in place of the password.
				UjLog.LogInfo("OneClick Password : ******");

				// With the user-rule check off, login proceeds at once. With it on, the rule
				// status request is made for platform 9 instead.
				if(UjTools.IsAskUserRuleEnabled() != true)
				{
					LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
				}
				else
				{
					LoginMgr.Instance().RequestUserRuleStatusInner(9, false, null);
				}
			}
			else
			{
				ErrorReplyHandler.handleError(lastReply);
			}
		}
		catch(JSONException ex)
		{
			UjLog.LogErr(OneClickLoginRequest.class.getSimpleName(), ex);
		}
	}

	@Override
	public void onResponse(String data) 
	{

	}

	@Override
	public void onHttpError(String error, int errorCode)
	{

	}

	@Override
	public void onSuccess() 
	{
		handleReply();
	}

	@Override
	public String buildRequestBody()
	{
		// params must hold at least the session and the password version, in that order, or
		// indexing throws.
		String session = params[0];
		String pwVersion = params[1];
		
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("cmd", cmdId);
			obj.put("session", session);
			obj.put("f", pwVersion);
			obj.put("regid", "NOREGID");
		}
		catch(JSONException e)
		{
			UjLog.LogErr(OneClickLoginRequest.class.getSimpleName(), e);
		}
		return getTransmitData(obj);
	}
}
