/*
 * Sends a nickname change (command 101) for the current session. On success it records the new
 * nickname in LoginMgr and tells LoginMgr to stop requesting one. The nickname is kept from
 * buildRequestBody for dispatchResult to apply, so building must happen before the reply is
 * handled.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameRequest extends ServerReplyHandler
{
    String nickname = null;

    public NicknameRequest(int replyId)
    {
        super(replyId);
        cmdId = 101;
        // Whatever reply id is passed in, it is replaced with 102 after the super call.
        this.replyId = 102;
    }

    public void dispatchResult() {
        try {
            // A status other than "0" leaves the stored nickname unchanged and only logs the
            // failure text.
            if (Integer.parseInt(lastReply.getString("status")) != 0) {
                UjLog.LogErr(UjTools.GetStringResource("SettingNicknameFail"));
            } else {
                LoginMgr.Nickname = nickname;
                UjLog.LogInfo(UjTools.GetStringResource("SettingNicknameFinish"));
                LoginMgr.Instance().RequestSetNickname(false);
            }
        } catch (JSONException e) {
            UjLog.LogErr(NicknameRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String responseBody) {}

    @Override
    public void onHttpError(String responseBody, int responseCode) {}

    @Override
    public void onSuccess() {
        dispatchResult();
    }

    @Override
    public String buildRequestBody() {
        nickname = args[0];
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd", cmdId);
            dataJson.put("session", LoginMgr.Instance().GetLoginSession());
            dataJson.put("nickname", nickname);

        } catch (JSONException e) {
            UjLog.LogErr(NicknameRequest.class.getSimpleName(), e);
        }
        return getTransmitData(dataJson);
    }
}
