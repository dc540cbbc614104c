/*
 * Verifies a phone login code (command 109) and, if it is accepted, logs in with the account in
 * the reply. The platform layer gets message "11" with "1" for success or "0" for failure. On
 * success the account, player and new-account flag go into LoginMgr, along with an optional
 * one-click password and an optional password version. A new account also sets
 * LoginMgr.ShowSuccessFrame, which ChangePassword reads later.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneVerify extends ServerReplyHandler {

    public TelephoneVerify(int nodeId) {
        super(nodeId);
        cmdId = 109;
        replyId = 110;

    }

    public void onVerifyReply()
    {
        try{
            final JSONObject reply = lastReply;
            int status = Integer.parseInt(reply.getString("status"));
            if (status != 0) {
                // A non-zero status skips ErrorReplyHandler and is reported only through the "0"
                // result.
                MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, new String[]{"0"});
            } else {
                // The account fields sit in a nested "data" object. A missing key there throws and
                // is logged, and no result message is sent.
                final JSONObject r = reply.getJSONObject("data");
                LoginMgr.Instance().SetAccountID(r.getString("0"));
                LoginMgr.Instance().SetPlayerID(r.getString("1"));
                LoginMgr.Instance().SetIsNewAccount(r.getString("2"));

                // An empty or missing "3" keeps whatever one-click password was stored before.
                if(r.has("3") && !r.getString("3").isEmpty())
                {
                    LoginMgr.Instance().SetOnClickPassword(r.getString("3"));
                }

                LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
                LoginMgr.Instance().SetSysAccount(r.getString("0"));
                LoginMgr.Instance().SetSysPlayerID(r.getString("1"));
                if(r.has("4"))
                {
                    LoginMgr.Instance().SetPasswordVersion(r.getString("4"));
                    LoginMgr.Instance().SetSysPasswordVersion(r.getString("4"));
                }

                if(LoginMgr.Instance().IsNewAccount()){
                    // The flag is set true here; an existing account leaves it as it was.
                    LoginMgr.ShowSuccessFrame = true;
                }

                // The success result goes out before LoginByHashAccountId starts.
                MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, new String[]{"1"});
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
            }
        }
        catch(JSONException ex)
        {
            UjLog.LogErr(TelephoneVerify.class.getSimpleName(), ex);
        }
    }

    @Override
    public void onSuccess() {
        onVerifyReply();
    }

    @Override
    public String buildRequestBody() {
        // requestArgs order is session, verification code, phone number. "action" 3 and regID
        // "NOREGID" are fixed.
        final String session = requestArgs[0];
        final String vertifyCode = requestArgs[1];
        final String phoneNumber = requestArgs[2];

        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmdId);
            obj.put("session",session);
            obj.put("action",3);
            obj.put("verifyCode",vertifyCode);
            obj.put("telephoneNumber",phoneNumber);
            obj.put("regID","NOREGID");
        } catch (JSONException e) {
            UjLog.LogErr(TelephoneVerify.class.getSimpleName(), e);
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
