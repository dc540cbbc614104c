/*
 * Lets the base class store the agreement info from the reply, then posts that agreement state as
 * a JSON string to the platform; the other callbacks are inherited unchanged.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;

public class UserRuleAgreementRequest extends UserRuleRequestBase
{
    public UserRuleAgreementRequest(int replyId) {
        super(replyId);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        MarsMain.Instance().SendMessage(
                "1",
                MarsPlatform.MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO,
                new String[] {UJConfirmAgreement.getInstance().toJsonString()});
    }
}
