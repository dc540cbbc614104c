/*
 * Sends a create-account request built from three positional arguments (session, account,
 * password) and acts on the reply's status and code. buildRequestBody reads requestArgs and writes
 * them, with cmd 80, into the JSON body. onSuccess hands off to handleCreateAccountResult, which
 * reads lastReply. A non-zero status goes to ErrorReplyHandler. A zero status forwards the reply
 * code to MailResultHandler, and only the success code adds a toast and, inside the login UI, a
 * confirm dialog.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.net.marsagent.AgentCodes;
import com.pribevan.mars.net.marsagent.MailResultHandler;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 創建Mobile Mail Account
 */

public class CreateAccountRequest extends ServerReplyHandler {

    /**
     * Holds requestArgs[1] from the last buildRequestBody call and stays an empty string until
     * then.
     */
    private String mobileMailAccount = "";

    /**
     * cmdId is the value written as "cmd" in the request body; replyId is set alongside it on the
     * base class.
     */
    public CreateAccountRequest(int retryCount) {
        super(retryCount);
        cmdId = 80;
        replyId = 801;
    }

    @Override
    public void onSuccess() {
        handleCreateAccountResult();
    }

    /**
     * Neither failure callback changes any state, whereas the delete and restore requests reset
     * the queued after-login action in theirs.
     */
    @Override
    public void onResponse(String errorMsg) {
    }

    @Override
    public void onHttpError(String errorMsg, int httpCode) {
    }

    @Override
    public String buildRequestBody() {
        // requestArgs needs at least three entries in this order; fewer throw
        // ArrayIndexOutOfBoundsException before any JSON is built.
        String session = requestArgs[0];
        mobileMailAccount = requestArgs[1];
        String strMobileMailPassword = requestArgs[2];

        UjLog.LogInfo("UJAccount : " + mobileMailAccount);
        // Only a fixed mask is logged, so the password text never reaches the log.
        UjLog.LogInfo("UJPassword : ******");

        JSONObject body = new JSONObject();
        try {
            body.put("cmd", cmdId);
            body.put("session", session);
            body.put("mobilemailaccount", mobileMailAccount);
            body.put("mobilemailpassword", strMobileMailPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getTransmitData(body);
    }

    public void handleCreateAccountResult() {
        try {
            // "status" arrives as a string and is parsed to int; a missing key throws
            // JSONException, and the whole result is then dropped after the stack trace is
            // printed.
            int statusResult = Integer.parseInt(lastReply.getString("status"));
            if (statusResult != 0) {//status != 0時，表示有錯誤
                ErrorReplyHandler.handleError(lastReply);
            } else {//註冊成功，讀取本次註冊的錯誤代碼
                // The callback below is dispatched for every code. Toast and dialog only follow
                // AgentCodes.SUCCESS.
                String strReplyCode = lastReply.getString("code");
                UjLog.LogInfo("API Reply Code : " + strReplyCode);
                //MobileMail Platform 註冊帳號 交易結果回呼
                MailResultHandler.handleMailError(MobileMailPlatform.CREATE_ACCOUNT, strReplyCode);
                //若註冊成功
                if (strReplyCode.equals(AgentCodes.SUCCESS)) {
                    //顯示Toast
                    UjTools.SafeToast(UjTools.GetStringResource("mailauthtoast"));
                    //如果是登入介面切換到Mobile Mail登入時，註冊完成後，跳Dialog詢問是否要返回Mobile Mail登入介面
                    if (LoginMgr.Instance().IsLoginUI()) {
                        // Every button press on this dialog leads to the same frame switch,
                        // because buttonType is never inspected.
                        final UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                //切換Mobile Mail登入Frame
                                FrameViewFactory.getInstance().switchToFrame(102);
                            }
                        };
                        final String strContent = UjTools.GetStringResource("mailgoregist");
                        UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", strContent, alertDialogEvent).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
