/*
 * Asks the server for the mail verification status of the logged-in session with command 130, and
 * on success hands the reply object to MoJoyMailVerify. The request carries only the command and
 * the session, and the raw-response and HTTP-error hooks do nothing.
 */
package com.pribevan.mars.net.marsagent.rule.generic;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class MailStatusRequest extends ServerReplyHandler{
    public MailStatusRequest(int id)
    {
        super(id);
        cmdId = 130;
        replyId = 1301;
    }


    @Override
    public void onSuccess() {
        // The whole reply object is passed on rather than parsed fields, so any reading of its
        // contents happens inside UpdateStatusData.
        MoJoyMailVerify.Instance().UpdateStatusData(lastReply);

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public String buildRequestBody()
    {
        JSONObject jsonObject = new JSONObject();
        try{

            jsonObject.put("cmd",cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());

        }catch (JSONException e)
        {
            UjLog.LogErr(MailStatusRequest.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }

    @Override
    public void onHttpError(String error, int requestType)
    {

    }
}
