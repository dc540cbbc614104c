/*
 * Asks the server to mail a verification code to an address, then records the outcome in
 * MailVerify. buildRequestBody puts the address from args[0], action 1 and the SDK language into a
 * command-121 body. Depending on the status, onSuccess stores the prefix and resend time, or the
 * lock flags. After that branch it sets the expiry time and then calls
 * SendRequestVerifyCodeResult, so MailVerify's state is updated before the result is reported.
 */
package com.pribevan.mars.net.marsagent.rule.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class MailCodeRequest extends ServerReplyHandler
{
    public MailCodeRequest(int handler_id)
    {
        super(handler_id);

        cmdId = 121;
        replyId = 1211;
    }

    @Override
    public void onSuccess()
    {
        try
        {
            int status = Integer.parseInt(lastReply.getString("status"));
            // Stays 0 for every status other than 0, so a failed request sets the expiry time in
            // MailVerify to 0.
            int cooldownTime = 0;

            if (status == 0)
            {
                cooldownTime = Integer.parseInt(lastReply.getString("verifyCodeExpiryTime"));

                String prefix = lastReply.getString("prefix");
                MailVerify.Instance().SetVerifyPrefix(prefix);
                // The same prefix is stored in two places: on the singleton instance and in
                // MailVerify's static cache.
                MailVerify.SetPrefixCache(prefix);

                MailVerify.Instance().SetVerifyCodeResendTime();
            }
            else if (status == 4)
            {
                // status 4 carries the lock states of the account
                int dailyLock = Integer.parseInt(lastReply.getString("dailyLock"));

                int lockForever = Integer.parseInt(lastReply.getString("lockForever"));

                MailVerify.Instance().SetDailyLockStatus(dailyLock);

                MailVerify.Instance().SetAccountVerifyLockStatus(lockForever);
            }

            // Runs after either branch. For example, status 4 first stores both lock flags and
            // then sets the expiry to 0.
            MailVerify.Instance().SetVerifyCodeExpiryTime(cooldownTime);
            MailVerify.Instance().SendRequestVerifyCodeResult(status);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(MailCodeRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestBody()
    {
        String mail = args[0];
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            // Action 1 separates this request from the bind request, which uses the same command
            // 121.
            jsonObject.put("action", 1);
            jsonObject.put("mail", mail);
            jsonObject.put("language_code", UjTools.GetSDKLanguage());
        }
        catch (JSONException e)
        {
            UjLog.LogErr(MailCodeRequest.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }

    @Override
    public void onResponse(String response) {}

    @Override
    public void onHttpError(String log, int handler_id) {}
}
