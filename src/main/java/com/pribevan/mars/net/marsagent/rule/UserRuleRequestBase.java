/*
 * Shared user-rule and privacy check request (command 107, reply 108) that subclasses extend.
 * buildRequestBody sends game, company, language, option and player id. onSuccess parses the rule
 * and privacy URLs and update times into fields, passes them to UJConfirmAgreement and stores the
 * next auto-update time. Response and HTTP-error callbacks go straight to dispatchResult to
 * continue the login or user-center flow; onSuccess does not, leaving that to subclasses.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.view.FrameViewFactory;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 詢問玩家檢核的基類
 */
public class UserRuleRequestBase extends ServerReplyHandler
{
    /**
     * Filled by onSuccess and read by subclasses after they call super.onSuccess.
     */
    protected String ruleUrl = "";
    protected String privacyUrl = "";

    protected Long ruleUpdateTime = Long.valueOf("0");
    protected Long privacyUpdateTime = Long.valueOf("0");
    public UserRuleRequestBase(int replyId) {
        super(replyId);
        cmdId = 107;
        this.replyId = 108;
    }

    /**
     * Only the open-user-center action shows frame 111; any other action logs in by hashed account
     * id, passing whether the account is new.
     */
    protected void dispatchResult(){
        switch (UJConfirmAgreement.getInstance().getAction()){
            case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL:
                FrameViewFactory.getInstance().switchToFrame(111);
                break;
            default:
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                break;
        }
    }

    @Override
    public void onSuccess() {
        UjLog.LogDebug("OnNetReply, args:" + Arrays.toString(args));

        // The opt getters return "" or 0 for missing keys, so a reply without them stores blank
        // URLs and zero times.
        ruleUrl = lastReply.optString("uURL");
        privacyUrl = lastReply.optString("pURL");
        ruleUpdateTime = lastReply.optLong("time");
        privacyUpdateTime = lastReply.optLong("ptime");

        UJConfirmAgreement.getInstance().setAgreementInfo(ruleUpdateTime.longValue(), privacyUpdateTime.longValue(), ruleUrl, privacyUrl);

        // Next update time in seconds: 1,000,000 seconds now plus an interval of 3,600 stores
        // 1,003,600.
        Long kUserRuleUpdateTime = System.currentTimeMillis() / 1000L + MarsDefine.USER_RULE_AUTO_UPDATE_TIME;
        DictionaryPrefs.getInstance().setLong("Mars_UserRule_UpdateTime", kUserRuleUpdateTime);
    }

    @Override
    public void onResponse(String responseBody) {
        dispatchResult();
    }

    @Override
    public void onHttpError(String responseBody, int responseCode) {
        UjLog.LogDebug("OnResponseCodeError - ");
        dispatchResult();
    }

    @Override
    public String buildRequestBody() {
        JSONObject dataJson = new JSONObject();
        try {
            UjLog.LogDebug("GetTransmitData");
            dataJson.put("cmd", cmdId);
            dataJson.put("session", "");
            dataJson.put("id", UjTools.GetStringResource("gameid"));
            dataJson.put("comp", UjTools.GetSDKCompany());
            dataJson.put("lang", UjTools.GetSDKLanguage());
            dataJson.put("option", UjTools.GetStringResource("AskUserRuleCheckOption"));
            dataJson.put("p", LoginMgr.Instance().GetPlayerID());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return getTransmitData(dataJson);
    }
}
