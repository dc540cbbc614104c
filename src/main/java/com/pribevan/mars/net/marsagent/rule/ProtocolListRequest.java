/*
 * Sends a caller-chosen command with the login session and a comma-joined argument string. When
 * the request succeeds, it forwards the whole JSON reply to the platform as an add-protocol
 * message.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolListRequest extends ServerReplyHandler
{
    /**
     * Sent as the cmd field in place of the inherited cmdId, which this class does not set.
     */
    private int commandId;

    public ProtocolListRequest(int replyId, int command)
    {
        super(replyId);
        commandId = command;
        pendingReply = true;
    }

    public void dispatchResult() {
        MarsMain.Instance().SendMessage(
                "1",
                MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL,
                new String[] { lastReply.toString() });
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
        String arg = "";

        // Each argument is followed by a comma, so {"a","b"} becomes "a,b," and no arguments give
        // an empty data string.
        for (String s : args) {
            arg += s;
            arg += ",";
        }

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd", commandId);
            dataJson.put("session", LoginMgr.Instance().GetLoginSession());
            dataJson.put("data", arg);
        } catch (JSONException e) {
            UjLog.LogErr(ProtocolListRequest.class.getSimpleName(), e);
        }

        return getTransmitData(dataJson);
    }
}
