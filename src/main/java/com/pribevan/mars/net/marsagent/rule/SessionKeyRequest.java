/*
 * Asks the server for a new session key (command 94, reply 95) using the login session, and on a
 * successful reply hands the returned key to DSSManager. The response and HTTP-error callbacks are
 * empty.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionKeyRequest extends ServerReplyHandler
{
    public SessionKeyRequest(int replyId)
    {
        super(replyId);
        cmdId = 94;
        this.replyId = 95;
    }

    @Override
    public void onResponse(String responseBody) {}

    @Override
    public void onHttpError(String responseBody, int responseCode) {}

    @Override
    public void onSuccess()
    {
        try {
            // A non-zero status keeps the current key; only status "0" goes on to read and store
            // sessionKey.
            if (Integer.parseInt(lastReply.getString("status")) != 0) {
                return;
            }

            // If the reply lacks sessionKey, getString throws, and the error is logged without
            // changing the stored key.
            String newSessionKey = lastReply.getString("sessionKey");
            DSSManager.Instance().SetSessionKey(newSessionKey);

        } catch (JSONException e) {
            UjLog.LogErr(SessionKeyRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestBody() {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd", cmdId);
            dataJson.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(SessionKeyRequest.class.getSimpleName(), e);
        }
        return getTransmitData(dataJson);
    }
}
