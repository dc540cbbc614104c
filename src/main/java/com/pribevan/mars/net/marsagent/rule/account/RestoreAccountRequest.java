/*
 * Asks the server to restore a player whose account is waiting for deletion, and reports the
 * outcome. buildRequestBody takes no requestArgs. It reads the device ID and player ID from
 * LoginMgr, so both must already be set, as HashedAccountLogin does on login. Status 0 clears the
 * waiting-to-reset flag that DeleteAccountRequest sets, shows a tip and sends the success message.
 * Any other status sends the failure message with the code and shows a toast.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色要復原帳號
 */
public class RestoreAccountRequest extends ServerReplyHandler {

    public RestoreAccountRequest(int retryCount) {
        super(retryCount);
        cmdId = 134;
        replyId = 1341;
    }

    @Override
    public void onSuccess() {
        try {
            // A missing "status" key throws JSONException, so neither callback message is sent and
            // only the error is logged.
            final int requestStatus = Integer.parseInt(lastReply.getString("status"));
            switch (requestStatus) {
                case 0://復原成功
                    //將等待被刪除的狀態改為false
                    LoginMgr.Instance().SetWaitingToReset(false);
                    UjTools.SafeToast(UjTools.GetStringResource("restore_account_tip"));
                    //Callback
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS, new String[]{});
                    break;
                default:
                    //Callback
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE, new String[]{String.valueOf(requestStatus)});
                    // As in DeleteAccountRequest, the status is both the failure message's only
                    // argument and the toast's suffix; for example status 5 sends "5" and the
                    // toast ends in 5.
                    UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + requestStatus);
                    break;
            }
        } catch (JSONException e) {
            UjLog.LogErr(RestoreAccountRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String s) {
        // Both failure callbacks clear the queued after-login action.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onHttpError(String s, int i) {
        //取消刪除帳號動作
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public String buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("cmd", cmdId);
            body.put("session", LoginMgr.Instance().GetDeviceID());
            body.put("playerId", LoginMgr.Instance().GetPlayerID());
        } catch (JSONException e) {
            UjLog.LogErr(RestoreAccountRequest.class.getSimpleName(), e);
        }
        return getTransmitData(body);
    }
}
