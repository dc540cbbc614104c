/*
 * Logs in with a mobile mail account (command 82). buildRequestBody stores the account and
 * password from requestArgs in fields, and the reply handler later reads mailAccount back, so a
 * request must be built before its reply is handled. On status 0 the reply's "code" goes to
 * MailResultHandler whatever its value. Only AgentCodes.SUCCESS goes on to save the account in
 * LoginMgr and dispatch the game account.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.AgentCodes;
import com.pribevan.mars.net.marsagent.MailResultHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MailLogin extends ServerReplyHandler {

    private String mailAccount = "";
    private String mailPassword = "";

    /**
     * These hold the code and game account from the latest reply and stay "" until a reply sets
     * them.
     */
    String replyCode = "";
    String gameAccount = "";

    public MailLogin(int nodeId) {
        super(nodeId);
        cmdId = 82;
        replyId = 821;
    }

    public void onMailLoginReply() {
        try {
                int status = Integer.parseInt(lastReply.getString("status"));
                if (status != 0) {
                    ErrorReplyHandler.handleError(lastReply);
                } else {
                    replyCode = lastReply.getString("code");
                    UjLog.LogInfo("API Reply Code : " + replyCode);

                    // This is called before the success check, so the handler sees success codes
                    // as well as failure codes.
                    MailResultHandler.handleMailError(MobileMailPlatform.LOGIN, replyCode);
                    if (replyCode.equals(AgentCodes.SUCCESS)) {
                        gameAccount = lastReply.getString("gameaccount");
                        UjLog.LogInfo("登入成功 UJ_id : " + gameAccount);

                        // The account saved is the one captured when the request was built, not
                        // one taken from the reply.
                        LoginMgr.Instance().SetMobileMailAccount(mailAccount);
                        LoginMgr.Instance().SetSysMobileMailAccount(mailAccount);


                        if (LoginMgr.Instance().IsLoginUI()) {
                            // Message 0 is posted only on the login UI, and before the dispatcher
                            // call below.
                            FrameViewFactory.getInstance().postMessage(0, null);
                        }
                        // The argument joins the game account and mail account with a comma. For
                        // example, "g1" and "m1" give "g1,m1".
                        LoginMgr.Instance().RequestDispatcherSns(19,gameAccount+","+mailAccount);
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        onMailLoginReply();
    }

    @Override
    public String buildRequestBody() {
        // requestArgs order is session, mail account, mail password.
        final String session = requestArgs[0];
        mailAccount = requestArgs[1];
        mailPassword = requestArgs[2];

        UjLog.LogInfo("MailAccount : " + mailAccount);


        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmdId);
            obj.put("session", session);
            obj.put("mobilemailaccount", mailAccount);
            obj.put("mobilemailpassword", mailPassword);
        } catch (JSONException e) {
            e.printStackTrace();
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
