/*
 * Requests client settings (command 11, reply 12) for an account in the SDK language and reports
 * the outcome to the platform. An optional second argument tags the request; when it is "InitSDK",
 * the callbacks also report SDK initialisation success or failure. buildRequestBody sets both the
 * tag and a shared status flag, so it must run before any callback reads them.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsInitRequest extends ServerReplyHandler {
    /**
     * Stays null until a call passes two or more args, and a later one-argument call keeps the
     * previous tag.
     */
    String initTag;

    public SettingsInitRequest(int replyId)
    {
        super(replyId);
        cmdId = 11;
        this.replyId = 12;
    }

    @Override
    public void onResponse(String responseBody) {
        if (Objects.equals(initTag, "InitSDK")) {
            // Failure is reported here with the fixed code "-100", while HTTP errors pass their
            // status code, so 404 becomes "404".
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_FAILED, new String[]{"-100"});
        }
    }

    @Override
    public void onHttpError(String responseBody, int responseCode) {
        if (Objects.equals(initTag, "InitSDK")) {
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_FAILED, new String[]{Integer.toString(responseCode)});
        }
    }

    @Override
    public void onSuccess() {
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, new String[]{});
        if (Objects.equals(initTag, "InitSDK")) {
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED, new String[]{});
        }
    }

    @Override
    public String buildRequestBody() {
        MarsDefine.CLIENT_SETTING_STATUS = 1;
        String accountId = args[0];
        if (args.length >= 2) {
            initTag = args[1];
        }
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd", cmdId);
            dataJson.put("session", accountId);
            dataJson.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(SettingsInitRequest.class.getSimpleName(), e);
        }
        return getTransmitData(dataJson);
    }
}
