/*
 * Requests deletion of an account and player, with canRegret always true, then updates login state
 * from the reply. buildRequestBody takes accountId and playerId from requestArgs and the session
 * from LoginMgr, and onSuccess passes to handleDeleteAccountResult. Status 0 stores the optional
 * countdown, flags the account as waiting to reset, posts message 0 to the frame factory and
 * blanks the token, session and pass key before reporting success. Any other status reports
 * failure with its code, and both failure callbacks clear the queued after-login action.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountRequest extends ServerReplyHandler {

    /**
     * Both fields are copied from requestArgs in buildRequestBody and are read only there.
     */
    String accountId; //現在帳號
    String playerId; //現在帳號

    public DeleteAccountRequest(int retryCount) {
        super(retryCount);
        cmdId = 126;
        replyId = 1261;
    }

    @Override
    public void onResponse(String s) {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onHttpError(String s, int i) {
        //取消刪除帳號動作
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onSuccess() {
        handleDeleteAccountResult();
    }

    @Override
    public String buildRequestBody() {
        accountId = requestArgs[0];
        playerId = requestArgs[1];
        JSONObject body = new JSONObject();
        try {
            body.put("cmd", cmdId);
            body.put("session", LoginMgr.Instance().GetLoginSession());
            body.put("accountId", accountId);
            body.put("playerId", playerId);
            body.put("canRegret", true);
        } catch (JSONException e) {
            UjLog.LogErr(DeleteAccountRequest.class.getSimpleName(), e);
        }
        return getTransmitData(body);
    }

    public void handleDeleteAccountResult() {
        try {
            final int requestStatus = Integer.parseInt(lastReply.getString("status"));
            switch (requestStatus) {
                case 0: {//刪除成功
                    // The countdown is stored only when the reply carries it; otherwise the
                    // earlier restore timestamp stays in LoginMgr.
                    if(lastReply.has("regretCountDownTime")) {
                        LoginMgr.Instance().SetRestoreAccountTimestamp(lastReply.optLong("regretCountDownTime"));
                    }
                    // With this flag set, a later ACTION_RESETACCOUNT in HashedAccountLogin opens
                    // the restore dialog instead of the delete dialog, and a later successful
                    // hashed login clears it again.
                    LoginMgr.Instance().SetWaitingToReset(true);
                    FrameViewFactory.getInstance().postMessage(0, null);
                    //將現在的登入TOKEN清空
                    LoginMgr.Instance().SetAccessToken("");
                    LoginMgr.Instance().SetLoginSession("");
                    LoginMgr.Instance().SetPassKey("");
                    //Callback
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS, new String[]{});
                    break;
                } default: {//刪除失敗
                    //Callback
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE, new String[]{String.valueOf(requestStatus)});
                    // The toast appends the status to the FailErrorCode text, and the failure
                    // message above carries the same status as its only argument; for example
                    // status 3 gives "3" in both.
                    UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + requestStatus);
                    break;
                }
            }
        } catch (JSONException e) {
            UjLog.LogErr(DeleteAccountRequest.class.getSimpleName(), e);
        }
    }
}
