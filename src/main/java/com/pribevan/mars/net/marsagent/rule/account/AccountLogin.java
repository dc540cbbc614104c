/*
 * Handles the account login exchange. buildRequestBody packs requestArgs into a command 41
 * request, and onSuccess parses the reply and, on status 0, starts LoginByHashAccountId. The parse
 * stores the returned account ID and player ID in LoginMgr through both the normal and Sys
 * setters, along with the new-account flag. It also records the current service URL as the
 * logged-in one. replyStatus is the state that the parse and onSuccess share.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLogin extends ServerReplyHandler {

    /**
     * onAccountLoginReply sets this and onSuccess reads it right after, so the parse must run
     * first for the login to go ahead.
     */
    int replyStatus;

    public AccountLogin(int nodeId){
        super(nodeId);
        cmdId = 41;
        replyId = 42;
    }

    public void onAccountLoginReply(){
        try {
            replyStatus = Integer.parseInt(lastReply.getString("status"));

            if (replyStatus != 0) {
                ErrorReplyHandler.handleError(lastReply);
                return;
            }

            // Reply keys "0", "1" and "2" carry the account ID, player ID and new-account flag. A
            // missing key throws JSONException, which skips the rest of the parse.
            LoginMgr.Instance().SetAccountID(lastReply.getString("0"));
            LoginMgr.Instance().SetPlayerID(lastReply.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(lastReply.getString("2"));

            LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());

            lastReply.getString("platformId");
            LoginMgr.Instance().SetSysAccount(lastReply.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(lastReply.getString("1"));


            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
        } catch (JSONException ex) {
            UjLog.LogErr(AccountLogin.class.getSimpleName(), ex);
        }
    }

    @Override
    public void onSuccess() {
        onAccountLoginReply();
        if (replyStatus == 0) {
            LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
        }
    }

    @Override
    public String buildRequestBody() {
        // requestArgs order is session, platform type, platform user ID.
        final String session = requestArgs[0];
        final String platformType = requestArgs[1];
        final String platformUserId = requestArgs[2];
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmdId);
            // The fields are comma-joined with a fixed "1" and "NOREGID" in between. For example,
            // session "s", type "3" and user "u" give "s,3,1,NOREGID,u".
            obj.put("session", session + "," + platformType + "," + "1" + ",NOREGID,"+platformUserId);
        } catch (JSONException e) {
            UjLog.LogErr(AccountLogin.class.getSimpleName(), e);
        }
        return getTransmitData(obj);
    }

    @Override
    public void onResponse(String message) {
    }

    @Override
    public void onHttpError(String message, int code) {
    }
}
