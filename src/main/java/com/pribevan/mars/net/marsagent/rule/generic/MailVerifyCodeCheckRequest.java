/*
 * Submits a mail verification code for the logged-in session and passes the server's status to
 * MoJoyMailVerify. It shares command 129 and reply id 1291 with MailVerifyCodeRequest, and the
 * action field tells the two apart: action 2 here checks a code, while action 1 asks for one to be
 * sent.
 */
package com.pribevan.mars.net.marsagent.rule.generic;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class MailVerifyCodeCheckRequest extends ServerReplyHandler{
    public MailVerifyCodeCheckRequest(int id)
    {
        super(id);
        cmdId = 129;
        replyId = 1291;
    }

    @Override
    public void onSuccess() {
        try {
            // The status arrives as a string and is parsed to an int; if the field is missing,
            // getString throws JSONException, which is logged and no result is passed on.
            int resultStatus = Integer.parseInt(lastReply.getString("status"));

            MoJoyMailVerify.Instance().SendRequestBindResult(resultStatus);
        } catch (JSONException e) {
            UjLog.LogErr(MailVerifyCodeCheckRequest.class.getSimpleName(), e);
        }
    }
    @Override
    public void onResponse(String response) {

    }

    @Override
    public String buildRequestBody()
    {
        // params[0] must hold the code the user entered; it is sent as a string.
        String verifyCode = params[0];

        JSONObject jsonObject = new JSONObject();
        try{

            jsonObject.put("cmd",cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action",2);
            jsonObject.put("verifyCode",verifyCode);

        }catch (JSONException e)
        {
            UjLog.LogErr(MailVerifyCodeCheckRequest.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }

    @Override
    public void onHttpError(String error, int requestType)
    {

    }
}
