/*
 * Sends the given session and PGS token to the server as command 125 and, on success, posts a
 * sync-result message carrying "0" to the platform; the response and HTTP-error callbacks do
 * nothing.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class PgsSyncRequest extends ServerReplyHandler
{
    public PgsSyncRequest(int replyId)
    {
        super(replyId);
        cmdId = 125;
        this.replyId = 1251;
    }

    @Override
    public void onResponse(String responseBody) {}

    @Override
    public void onHttpError(String responseBody, int responseCode) {}

    @Override
    public void onSuccess() {
        // Only success is reported; a failed sync sends no result message from this class.
        MarsMain.Instance().SendMessage(
                "1",
                MarsPlatform.MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT,
                new String[] { "0" });
    }

    @Override
    public String buildRequestBody()
    {
        // The session comes from args[0] rather than LoginMgr, so callers pass the session first
        // and the token second.
        String session = args[0];
        String PGSToken = args[1];
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd", cmdId);
            dataJson.put("session", session);
            dataJson.put("PGSToken", PGSToken);
        } catch (JSONException e) {
            UjLog.LogErr(PgsSyncRequest.class.getSimpleName(), e);
        }
        return getTransmitData(dataJson);
    }
}
