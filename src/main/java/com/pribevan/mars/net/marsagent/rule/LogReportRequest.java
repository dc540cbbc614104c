/*
 * Builds a log-report request (command 30) from four string arguments and the current login
 * session; every reply callback is empty, so nothing here acts on the server's answer.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReportRequest extends ServerReplyHandler
{
    public LogReportRequest(int replyId)
    {
        super(replyId);
        cmdId = 30;
    }

    @Override
    public void onResponse(String responseBody) {}

    @Override
    public void onHttpError(String responseBody, int responseCode) {}

    @Override
    public void onSuccess() {}

    @Override
    public String buildRequestBody() {
        // Expects at least four args in the order log, stack trace, type, save flag; type must be
        // a decimal integer string because it is sent as a number, so "2" becomes 2.
        String log = args[0];
        String stackTrace = args[1];
        String type = args[2];
        String saveLog = args[3];
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd", cmdId);
            dataJson.put("session", LoginMgr.Instance().GetLoginSession());
            dataJson.put("l2s_type", Integer.valueOf(type));
            dataJson.put("l2s_log", log);
            dataJson.put("l2s_stackTrace", stackTrace);
            dataJson.put("l2s_saveLog", saveLog);
        } catch (JSONException e) {
            UjLog.LogErr(LogReportRequest.class.getSimpleName(), e);
        }
        return getTransmitData(dataJson);
    }
}
