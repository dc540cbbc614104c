/*
 * Queries the mail-verification status for the current login session using command 122, with a
 * body holding only the command and session. The whole reply object goes to
 * MailVerify.UpdateStatusData, and no field is read here.
 */
package com.pribevan.mars.net.marsagent.rule.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class MailStatusQuery extends ServerReplyHandler
{
    public MailStatusQuery(int handler_id)
    {
        super(handler_id);

        cmdId = 122;
        replyId = 1221;
    }

    @Override
    public void onSuccess()
    {
        // Unlike the other mail requests, no status check happens here, so reading the reply,
        // including any failure status, is left to UpdateStatusData.
        MailVerify.Instance().UpdateStatusData(lastReply);
    }

    @Override
    public String buildRequestBody()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
        }
        catch (JSONException e)
        {
            UjLog.LogErr(MailStatusQuery.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }

    @Override
    public void onResponse(String response) {}

    @Override
    public void onHttpError(String log, int handler_id) {}
}
