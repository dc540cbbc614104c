/*
 * Sends a password change (command 70) built from requestArgs plus the session held by LoginMgr,
 * then handles the reply in onChangePasswordReply. A non-zero status goes to ErrorReplyHandler.
 * Status 0 stores any new password version, clears the one-click password and tells the platform
 * layer of the change. On the login UI it then either closes the frames or opens frame 110,
 * depending on the LoginMgr.ShowSuccessFrame flag that TelephoneVerify sets.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends ServerReplyHandler {

    public ChangePassword(int nodeId)
    {
        super(nodeId);
        cmdId = 70;
        replyId = 71;
    }

    public void onChangePasswordReply()
    {
        try
        {
            final JSONObject reply = lastReply;
            // Only JSONException is caught below, so a status that is not a number throws
            // NumberFormatException out of this method.
            int status = Integer.parseInt(reply.getString("status"));
            if (status != 0) {
                ErrorReplyHandler.handleError(reply);
            } else {
                // The toast depends on "password" being present. When it is absent, an empty
                // password is passed on below.
                if(lastReply.has("password")) {
                    UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
                }
                if (lastReply.has("pwd_version")) {
                    // The same version string goes to both the normal and Sys setters. Without
                    // "pwd_version" the stored version stays as it was.
                    LoginMgr.Instance().SetPasswordVersion(lastReply.getString("pwd_version"));
                    LoginMgr.Instance().SetSysPasswordVersion(lastReply.getString("pwd_version"));
                }
                // This runs on every successful change, whether or not the reply carries
                // "password".
                LoginMgr.Instance().SetOnClickPassword("");

                // Status is 0 on this branch, so the message always carries "0" first, then the
                // password or "".
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS,
                        new String[]{Integer.toString(status) ,lastReply.optString("password")});

                if(LoginMgr.Instance().IsLoginUI()){
                    // TelephoneVerify sets ShowSuccessFrame for new accounts. When it is false,
                    // the frames close (message 0). When it is true, the screenshot flag is set and frame 110
                    // opens with the new password.
                    if(LoginMgr.ShowSuccessFrame == false)
                    {
                        FrameViewFactory.getInstance().postMessage(0, null);
                    }
                    else
                    {
                        LoginMgr.DoScreenshot = true;
                        FrameViewFactory.getInstance().switchToFrameWithArgs(110, new Object[]{lastReply.optString("password")});
                    }

                }
            }
        }
        catch(JSONException ex)
        {
            UjLog.LogErr(ChangePassword.class.getSimpleName(), ex);
        }
    }

    @Override
    public void onSuccess() {
        onChangePasswordReply();
    }

    @Override
    public String buildRequestBody() {
        // requestArgs holds the new password then its confirmation. The session comes from
        // LoginMgr rather than from requestArgs.
        final String password = requestArgs[0];
        final String passwordconfirm = requestArgs[1];
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmdId);
            obj.put("session", LoginMgr.Instance().GetLoginSession());
            obj.put("password", password);
            obj.put("confirmPassword", passwordconfirm);
        } catch (JSONException e) {
            UjLog.LogErr(ChangePassword.class.getSimpleName(), e);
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
