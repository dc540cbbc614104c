/*
 * Asks the server whether the current telephone-login session passes the robot check, and reports
 * the result through MarsMain with first argument "11". buildRequestBody sends requestArgs[0] as
 * the session with action always 1, and onSuccess passes to handleRobotCheckResult. On status 0,
 * the returned verify code is handed to TelephoneLoginPlatform before the callback is sent, so the
 * platform already holds it when the "1" result arrives.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驗證是否為機器人
 */

public class TelephoneRobotCheckRequest extends ServerReplyHandler {

    public TelephoneRobotCheckRequest(int retryCount) {
        super(retryCount);
        cmdId = 109;
        replyId = 110;
    }

    @Override
    public void onSuccess() {
        handleRobotCheckResult();
    }

    /**
     * Neither failure callback sends a message, so a transport or response error produces no
     * robot-check callback at all.
     */
    @Override
    public void onResponse(String errorMsg) {

    }

    @Override
    public void onHttpError(String errorMsg, int httpCode) {

    }

    @Override
    public String buildRequestBody() {
        final String session = requestArgs[0];
        JSONObject body = new JSONObject();
        try {
            body.put("cmd", cmdId);
            body.put("session", session);
            body.put("action", 1);
        } catch (JSONException e) {
            UjLog.LogErr(TelephoneRobotCheckRequest.class.getSimpleName(), e);
        }
        return getTransmitData(body);
    }

    public void handleRobotCheckResult() {
        try {
            final int requestStatus = Integer.parseInt(lastReply.getString("status"));
            switch (requestStatus) {
                case 0: {//通過遊戲伺服器認證，並且有Verify Code
                    //Set Verify Code for Current Login Process
                    final String strVerifyCode = lastReply.getString("verifyCode");
                    // getString above throws when "verifyCode" is absent, so a status-0 reply
                    // without a code stores nothing and sends neither the "1" nor the "0"
                    // callback.
                    TelephoneLoginPlatform.Instance().SetIAmNotARobot(strVerifyCode);
                    //Callback
                    MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT, new String[]{"1"});
                    // Status 0 sends the callback with "1". Any other status sends it with "0".
                    break;
                } default: {
                    MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT, new String[]{"0"});
                    break;
                }
            }
        } catch (JSONException e) {
            UjLog.LogErr(TelephoneRobotCheckRequest.class.getSimpleName(), e);
        }
    }
}
