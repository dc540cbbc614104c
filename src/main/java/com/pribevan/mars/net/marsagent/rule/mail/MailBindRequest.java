/*
 * Sends a mail-binding request that carries a verification code, and passes the server's status
 * back to MailVerify. buildRequestBody reads the code from args[0] and builds a JSON body with
 * command 121 and action 2. onSuccess parses the reply's "status" string into an int and hands it
 * to SendRequestBindResult.
 */
package com.pribevan.mars.net.marsagent.rule.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class MailBindRequest extends ServerReplyHandler
{
    public MailBindRequest(int handler_id)
    {
        super(handler_id);

        // Command 121 and reply 1211 are shared with MailCodeRequest, and the action field tells
        // the two apart (2 here, 1 there).
        cmdId = 121;
        replyId = 1211;
    }

    @Override
    public void onSuccess()
    {
        try
        {
            // "status" arrives as a string, so it is parsed to an int. A JSON error skips the
            // result callback entirely and is only logged.
            int status = Integer.parseInt(lastReply.getString("status"));

            MailVerify.Instance().SendRequestBindResult(status);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(MailBindRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestBody()
    {
        String verifyCode = args[0];
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 2);
            jsonObject.put("verifyCode", verifyCode);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(MailBindRequest.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }

    @Override
    public void onResponse(String response) {}

    @Override
    public void onHttpError(String log, int handler_id) {}
}
