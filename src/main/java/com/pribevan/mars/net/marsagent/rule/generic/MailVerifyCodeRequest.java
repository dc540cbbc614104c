/*
 * Asks the server to send a verification code to a mail address, then records the outcome in
 * MoJoyMailVerify. buildRequestBody sends action 1 with the address and the SDK language under
 * command 129. onSuccess reads the status, updates prefix, resend time, expiry and lock state as
 * the status requires, and reports the status last.
 */
package com.pribevan.mars.net.marsagent.rule.generic;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class MailVerifyCodeRequest extends ServerReplyHandler{
    public MailVerifyCodeRequest(int id)
    {
        super(id);
        cmdId = 129;
        replyId = 1291;
    }

    @Override
    public void onSuccess() {
        try {
            // Stays 0 unless the status is 0, so every other status sets the expiry time to 0.
            int lockedTime = 0;
            int resultStatus = Integer.parseInt(lastReply.getString("status"));
            if(resultStatus == 0)
            {
                lockedTime = Integer.parseInt(lastReply.getString("verifyCodeExpiryTime"));
                String prefix = lastReply.getString("prefix");
                // The prefix is stored both on the instance and through the static cache setter,
                // and the resend time is set only when the status is 0.
                MoJoyMailVerify.Instance().SetVerifyPrefix(prefix);
                MoJoyMailVerify.SetPrefixCache(prefix);
                MoJoyMailVerify.Instance().SetVerifyCodeResendTime();

            }
            else if(resultStatus == 4)
            {
                // status 4: verification is locked
                int dailyLock = Integer.parseInt(lastReply.getString("dailyLock"));
                int accountLock = Integer.parseInt(lastReply.getString("lockForever"));

                MoJoyMailVerify.Instance().SetDailyLockStatus(dailyLock);
                MoJoyMailVerify.Instance().SetAccountVerifyLockStatus(accountLock);
            }
            // Runs for every status, after the state setters above, so the stored values are
            // already in place when SendRequestVerifyCodeResult is called. For example, status 4
            // stores both lock flags, sets expiry 0 and reports 4.
            MoJoyMailVerify.Instance().SetVerifyCodeExpiryTime(lockedTime);
            MoJoyMailVerify.Instance().SendRequestVerifyCodeResult(resultStatus);
        } catch (JSONException e) {
             UjLog.LogErr(MailVerifyCodeRequest.class.getSimpleName(), e);
        }
    }
    @Override
    public void onResponse(String response) {

    }

    @Override
    public String buildRequestBody()
    {
        // params[0] must hold the mail address the code is sent to.
        String mailAddress = params[0];

        JSONObject jsonObject = new JSONObject();
        try{

            jsonObject.put("cmd",cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action",1);
            jsonObject.put("mail",mailAddress);
            jsonObject.put("language_code", UjTools.GetSDKLanguage());

        }catch (JSONException e)
        {
            UjLog.LogErr(MailVerifyCodeRequest.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }

    @Override
    public void onHttpError(String error, int requestType)
    {

    }
}
