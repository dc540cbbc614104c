/*
 * Asks the server to send a mobile mail password reset (command 83) for the account in
 * requestArgs. The reply handler acts only when the reply's "reply" field equals replyId 831. A
 * non-zero status then goes to ErrorReplyHandler, and status 0 passes the "code" to
 * MailResultHandler. On AgentCodes.SUCCESS a toast is shown, and on the login UI a confirm-only
 * dialog appears whose button sets the action after login and switches to frame 102.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.AgentCodes;
import com.pribevan.mars.net.marsagent.MailResultHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileMailForgotPassword extends ServerReplyHandler {

    public MobileMailForgotPassword(int nodeId) {
        super(nodeId);
        cmdId = 83;
        replyId = 831;

    }

    public void onForgotPasswordReply() {
        try {
            // A reply with any other id is ignored without any message. A missing "reply" key
            // throws, and the exception is only printed.
            if(lastReply.getInt("reply") == replyId) {
                int status = Integer.parseInt(lastReply.getString("status"));

                if (status != 0) {
                    ErrorReplyHandler.handleError(lastReply);
                } else {
                    String code = lastReply.getString("code");
                    UjLog.LogInfo("API Reply Code : " + code);

                    // Every code reaches MailResultHandler here, including failure codes that skip
                    // the steps below.
                    MailResultHandler.handleMailError(MobileMailPlatform.FORGOT_PASSWORD, code);

                    if (code.equals(AgentCodes.SUCCESS)) {
                        // The toast appears whether or not the login UI is active; only the dialog
                        // depends on it.
                        UjTools.SafeToast(UjTools.GetStringResource("mailsendtoast"));
                        if(LoginMgr.Instance().IsLoginUI()) {
                            UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                    // The action is recorded before the frame switch, so it is
                                    // already set when frame 102 opens.
                                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD);
                                    FrameViewFactory.getInstance().switchToFrame(102);
                                }
                            };
                            String msg = UjTools.GetStringResource("mailsendbackloginhint");

                            UjMaterialAlertDialog alertDialog = UjMaterialAlertDialog.getInstance();
                            alertDialog.createOnlyConfirmDialog("", msg, event).show();
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        onForgotPasswordReply();
    }

    @Override
    public String buildRequestBody() {
        // requestArgs order is session then mail account, and both are sent as given.
        final String session = requestArgs[0];
        final String account = requestArgs[1];

        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmdId);
            obj.put("session", session);
            obj.put("mobilemailaccount", account);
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
