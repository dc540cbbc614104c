/*
 * Changes a mobile mail account's password (command 84). A non-zero status goes to
 * ErrorReplyHandler. Otherwise the reply's "code" goes to MailResultHandler, and on
 * AgentCodes.SUCCESS a toast is shown. On the login UI a confirm-only dialog also appears; its
 * button clears login info and frame history, then reopens frame 102 with the mail account.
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

public class MailModifyPassword extends ServerReplyHandler {

    private String mobileMailAccount = "";

    public MailModifyPassword(int nodeId) {
        super(nodeId);
        cmdId = 84;
        replyId = 841;
    }

    public void onModifyPasswordReply() {
        // These start as "" so the log lines at the end print "" when the reply never set them.
        String replyCode = "";
        String replyMsg = "";
        try {
            int status = Integer.parseInt(lastReply.getString("status"));

            // This return skips the two log lines at the end. A JSONException does not skip them,
            // so they then print whatever replyCode held when parsing stopped.
            if (status != 0) {
                ErrorReplyHandler.handleError(lastReply);
                return;
            } else {
                replyCode = lastReply.getString("code");

                // This runs for any code once status is 0, so failure codes are reported here and
                // no success step follows them.
                MailResultHandler.handleMailError(MobileMailPlatform.MODIFY_PASSWORD, replyCode);

                if (replyCode.equals(AgentCodes.SUCCESS)) {

                    UjLog.LogInfo(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
                    UjTools.SafeToast(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
                    // The toast shows whether or not the login UI is active; only the relogin
                    // dialog depends on it.
                    if(LoginMgr.Instance().IsLoginUI()) {
                        UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                // The account is read from LoginMgr before ClearMarsInfoForLogin
                                // runs, and frame 102 receives that earlier value. Every button
                                // type takes this path.
                                final String account = LoginMgr.Instance().GetMobileMailAccount();

                                //清除資料
                                LoginMgr.Instance().ClearMarsInfoForLogin();
                                FrameViewFactory.getInstance().clearHistory();

                                FrameViewFactory.getInstance().switchToFrameWithArgs(102, new Object[]{account});
                            }
                        };
                        String msg = UjTools.GetStringResource("mailmodifiedrelogin");

                        UjMaterialAlertDialog alertDialog = UjMaterialAlertDialog.getInstance();
                        alertDialog.createOnlyConfirmDialog("", msg, event).show();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("API Reply Code : " + replyCode);
        UjLog.LogInfo("API Reply msg : " + replyMsg);


    }

    @Override
    public void onSuccess() {
        onModifyPasswordReply();
    }

    @Override
    public String buildRequestBody() {
        // requestArgs order is session, mail account, current password, new password. The session
        // sent is the one LoginMgr holds.
        final String session = requestArgs[0];
        mobileMailAccount = requestArgs[1];
        final String mailPassword = requestArgs[2];
        final String mailNewPassword = requestArgs[3];

        UjLog.LogInfo("UJAccount : " + mobileMailAccount);

        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmdId);
            obj.put("session", LoginMgr.Instance().GetLoginSession());
            obj.put("mobilemailaccount", mobileMailAccount);
            obj.put("mobilemailpassword", mailPassword);
            obj.put("newmobilemailpassword", mailNewPassword);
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
