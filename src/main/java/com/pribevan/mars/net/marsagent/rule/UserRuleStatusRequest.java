/*
 * Decides, after the base class parses the reply, whether the user must see updated rules or
 * privacy text. It compares the server's update times with those stored for the logged-in player.
 * It then either opens the readme panel and notifies the platform, or continues through
 * dispatchResult.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

public class UserRuleStatusRequest extends UserRuleRequestBase
{
    public UserRuleStatusRequest(int replyId) {
        super(replyId);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        // These stay 0 when there is no login info, so any positive server time then counts as
        // newer.
        Long storedUserRuleUpdateTime = Long.valueOf("0");
        Long storedPrivacyUpdateTime = Long.valueOf("0");

        if(LoginMgr.Instance().HasInfoForLogin()) {
            UjLog.LogDebug("AskUserRuleStatusBase , platform : " + UJConfirmAgreement.getInstance().getStatus() );

            String playerId = LoginMgr.Instance().GetPlayerID();
            storedUserRuleUpdateTime = com.pribevan.mars.core.common.prefs.PlayerPrefs.forPlayer(playerId).getUserRuleUpdateTime(Long.valueOf("0"));
            storedPrivacyUpdateTime = com.pribevan.mars.core.common.prefs.PlayerPrefs.forPlayer(playerId).getPrivacyUpdateTime(Long.valueOf("0"));
        }

        // Shown only if enabled and strictly newer: a server time of 200 against a stored 150
        // shows it, against 200 does not.
        boolean bShowUserRule =
            (UjTools.IsAskUserRuleEnabled() && ruleUpdateTime > storedUserRuleUpdateTime)
                ? true
                : false;

        boolean bShowPrivacy =
            (UjTools.IsAskPrivacyEnabled() && privacyUpdateTime > storedPrivacyUpdateTime)
                ? true
                : false;

        if (bShowUserRule || bShowPrivacy)
        {
            MarsPlatform.OpenReadmePanel(bShowUserRule, bShowPrivacy, ruleUrl, privacyUrl);
            UjLog.LogInfo("UserRule has been update, OpenReadme.");

            try {
                // The four values are sent in this order: rule time, privacy time, rule URL,
                // privacy URL.
                MarsMain.Instance().SendMessage(
                        "1",
                        MarsPlatform.MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE,
                        new String[] {
                        String.valueOf(ruleUpdateTime),
                        String.valueOf(privacyUpdateTime),
                        ruleUrl,
                        privacyUrl });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Nothing needs showing, so the usual login or user-center step runs.
            dispatchResult();
        }
    }
}
