/*
 * Logs in with a stored account and player ID, records the returned credentials and profile data
 * in LoginMgr and PlayerPrefs, and decides what the user sees next. buildRequestBody must run
 * first, because it copies deviceId, accountId, playerId and passwordVersion from requestArgs into
 * fields that handleLoginResult later stores. When a usable reply arrives, the login state becomes
 * LOGIN_SUCCESS. Inside the login UI, exactly one of three paths then runs: the new-account frame,
 * the queued after-login action, or the success callback followed by closing the login page.
 * handleActionAfterLogin is static and reads the queue from LoginMgr, so it needs no instance, and
 * it resets the queue to ACTION_NONE when done.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.prefs.PlayerPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.googlebilling.BillingManager;
import com.pribevan.mars.net.marsagent.rule.AuthDelayThread;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.player.PlayerCharactor;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hashed account login
 */
public class HashedAccountLogin extends ServerReplyHandler {

    /**
     * Filled from reply keys "0", "1" and "2" and passed, in that order, as the three arguments of
     * the success message.
     */
    String accessToken = null;
    String loginSession = null;
    String passKey = null;

    /**
     * Copied from requestArgs in buildRequestBody; handleLoginResult writes them into LoginMgr and
     * PlayerPrefs, so a reply handled without a prior build would store nulls.
     */
    String accountId;
    String playerId;
    String deviceId;
    String passwordVersion;

    public HashedAccountLogin(int retryCount) {
        super(retryCount);
        cmdId = 44;
        replyId = 47;
    }

    @Override
    public void onSuccess() {
        handleLoginResult();
    }

    public void handleLoginResult() {
        try {
            // getString throws JSONException when a key is absent, so a reply missing "0", "1" or
            // "2" goes to the catch block, which logs and drops the queued after-login action.
            accessToken = lastReply.getString("0");
            loginSession = lastReply.getString("1");
            passKey = lastReply.getString("2");

            //Token Login success && JSON
            if (accessToken != null && loginSession != null && passKey != null) {
                // These three setters run before key "3" is parsed, so if "3" is not valid JSON
                // the catch block leaves the new credentials in LoginMgr while the player, account
                // and bind fields below stay unset.
                LoginMgr.Instance().SetAccessToken(accessToken);
                LoginMgr.Instance().SetLoginSession(loginSession);
                LoginMgr.Instance().SetPassKey(passKey);
                UjLog.LogInfo(" Login by Hashed Acount Success, Token : ***");
                UjLog.LogInfo(" Login by Hashed Acount Success, Session : ***");
                UjLog.LogInfo(" Login by Hashed Acount Success, PassKey : ***");

                final JSONObject bindPlatformJson;
                // Without key "3", both bind lists are replaced by an empty object, so bindings
                // from an earlier login do not carry over.
                if (!lastReply.has("3")) {
                    bindPlatformJson = new JSONObject();
                } else {
                    bindPlatformJson = new JSONObject(lastReply.getString("3"));
                }

                LoginMgr.Instance().SetPlayerID(playerId);
                LoginMgr.Instance().SetAccountID(accountId);
                LoginMgr.Instance().SetDeviceID(deviceId);
                LoginMgr.Instance().SetPasswordVersion(passwordVersion);
                LoginMgr.Instance().SetBindPlatformList(bindPlatformJson);
                LoginMgr.Instance().SetSysBindPlatformList(bindPlatformJson);
                // "6" defaults to "-1" when absent, and "-1" leaves the new-account flag
                // untouched; for example "1" is passed to the setter, while an absent key or "-1"
                // skips it.
                String flagstr = lastReply.optString("6", "-1");
                if (!flagstr.equals("-1")) {
                    LoginMgr.Instance().SetIsNewAccount(flagstr);
                }

                // 如果有 PGSLinkRequest，則使用返回的 uid（過去綁定 uid)
                if (lastReply.has("7")) {
                    // A non-empty uid stored here makes the linked-uid test in buildRequestBody
                    // fail on later logins, so PGSLinkRequest is not sent again for this player.
                    PlayerPrefs.forPlayer(playerId).setLinkedUid(lastReply.optString("7"));
                }

                // 存下隱私權與會員政策最後更新日期
                PlayerPrefs.forPlayer(playerId).setPrivacyUpdateTime(UJConfirmAgreement.getInstance().getPrivacyUpdateTime());
                // Like the privacy time above, this is copied from UJConfirmAgreement into this
                // player's prefs on every successful login.
                PlayerPrefs.forPlayer(playerId).setUserRuleUpdateTime(UJConfirmAgreement.getInstance().getUserRuleUpdateTime());

                //Login OK
                LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;

                //Parse other information
                if (lastReply.has("4")) {
                    // Key "4" is only logged and never stored.
                    UjLog.LogInfo("Account Level : " + lastReply.getString("4"));
                }
                if (lastReply.has("5")) {
                    DSSManager.Instance().SetSessionKey(lastReply.getString("5"));
                    UjLog.LogInfo("Dss SessionKey : ***");
                }
                // show login success view or skip
                if (LoginMgr.Instance().IsLoginUI()) {
                    // 只有新帳號，且沒有綁定才進入的畫面
                    if (LoginMgr.Instance().IsNewAccount() && !LoginMgr.Instance().IsBindAnyPlatform() && LoginMgr.ShowSuccessFrame) {
                        // Reached only when all three conditions hold; this path sends no success
                        // message and leaves any queued action in LoginMgr untouched.
                        FrameViewFactory.getInstance().switchToFrame(110);
                        LoginMgr.DoScreenshot = true;
                    }
                    // perform action in queue
                    else if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
                        // The queued action replaces the success message here; a case such as the
                        // password dialog sends success itself later, from its button handler.
                        HashedAccountLogin.handleActionAfterLogin();
                    } else {
                        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{
                                accessToken, loginSession, passKey
                        });
                        UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                        //Close Login page
                        FrameViewFactory.getInstance().postMessage(0, null);
                    }
                } else {
                    // Outside the login UI the queued action is skipped, and the success message
                    // and toast always go out without closing a frame.
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{
                            accessToken, loginSession, passKey
                    });
                    UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                }
                // 如果 status = 0 但帳號有在等待被刪除(resetWaitingTime>0)
                if (LoginMgr.Instance().IsWaitingToReset()) {
                    // A successful login ends the pending-deletion state that DeleteAccountRequest
                    // sets.
                    LoginMgr.Instance().SetWaitingToReset(false);
                }
                //檢查並且補單google pay
                if (BillingManager.getInstance().isBillingReady()) {
                    // Purchases are queried only when billing is already ready; otherwise this
                    // login triggers no query.
                    UjLog.LogDebug("check purchase ... ");
                    BillingManager.getInstance().queryPurchases();
                }
            } else {
                UjLog.LogInfo(" Login by Hashed Acount Fail, Token : ***");
                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
            }
        } catch (JSONException e) {
            UjLog.LogErr(HashedAccountLogin.class.getSimpleName(), e);
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
        }
    }


    /**
     * Both failure callbacks clear the queued action, so a later successful login does not replay
     * it.
     */
    @Override
    public void onResponse(String errorMsg) {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onHttpError(String errorMsg, int httpCode) {
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public String buildRequestBody() {
        deviceId = requestArgs[0];
        accountId = requestArgs[1];
        playerId = requestArgs[2];
        passwordVersion = requestArgs[3];
        JSONObject body = new JSONObject();
        try {
            body.put("cmd", cmdId);
            // The device ID goes into the session field here, as it does in RestoreAccountRequest.
            body.put("session", deviceId);
            body.put("0", accountId);
            body.put("1", playerId);
            body.put("pwd_version", passwordVersion);
            body.put("mars_version", MarsDefine.VERSION);
            // PGSLinkRequest is added only when this player has no stored linked uid and a
            // non-empty PGS_UID is stored globally; for example linked "" with PGS_UID "x1" adds
            // "x1", while a stored linked uid or an empty PGS_UID leaves the key out.
            if (PlayerPrefs.forPlayer(playerId).getLinkedUid("").equals("") && !PlayerPrefs.forPlayer(playerId).getLinkedUid("").equals(DictionaryPrefs.getInstance().getString("PGS_UID", "")) && !DictionaryPrefs.getInstance().getString("PGS_UID", "").equals("")) {
                body.put("PGSLinkRequest", DictionaryPrefs.getInstance().getString("PGS_UID", ""));
            }
        } catch (JSONException e) {
            UjLog.LogErr(HashedAccountLogin.class.getSimpleName(), e);
        }
        return getTransmitData(body);
    }

    /**
     * Reads the queued action from LoginMgr and dispatches on it; every path reaches the reset at
     * the end, including the dialog case, whose button handler runs only later, after the reset.
     */
    public static void handleActionAfterLogin() {
        LoginMgr.ActionAfterLogin loginAction = LoginMgr.Instance().GetActionAfterLogin();
        switch (loginAction) {
            case ACTION_BINDFACEBOOK:
                LoginMgr.Instance().BindByFacebook();
                break;
            case ACTION_UNBINDFACEBOOK:
                LoginMgr.Instance().UnBindFacebook();
                break;
            case ACTION_BINDGOOGLE:
                LoginMgr.Instance().BindByGooglePlay();
                break;
            case ACTION_UNBINDGOOGLE:
                LoginMgr.Instance().UnBindGooglePlay();
                break;
            case ACTION_MODIFY_MOBILEMAIL_PASSWORD:
                //切到修改Mobile Mail密碼的Frame
                FrameViewFactory.getInstance().switchToFrame(105);
                break;
            // The one-click password is read from LoginMgr when this case runs and passed as the
            // frame's only argument.
            case ACTION_MODIFY_QUICKACCOUNT_PASSWORD:
                //切到修改快速註冊密碼的Frame
                FrameViewFactory.getInstance().switchToFrameWithArgs(119, new Object[]{LoginMgr.Instance().GetOneClickPassword()});
                break;
            case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD:
                //詢問修改MobileMail密碼的Dialog
                UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                        // Positive opens the password frame; any other button sends the success
                        // message with the current LoginMgr credentials and closes the login page.
                        switch (buttonType) {
                            case Positive:
                                //切到修改Mobile Mail密碼的Frame
                                FrameViewFactory.getInstance().switchToFrame(105);
                                break;
                            default:
                                //返回Success事件
                                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{
                                        LoginMgr.Instance().GetAccessToken(),
                                        LoginMgr.Instance().GetLoginSession(),
                                        LoginMgr.Instance().GetPassKey()
                                });
                                //關閉登入頁面
                                FrameViewFactory.getInstance().postMessage(0, null);
                                break;
                        }
                    }
                };
                {
                    String strContent = UjTools.GetStringResource("mailkmodifiypasswordnow");
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", strContent, alertDialogEvent).show();
                }
                // no break: continues into opening the user center panel
            case ACTION_OPEN_USER_CENTER_PANEL:
                // Reached both directly and by fall-through from the dialog case, which therefore
                // opens the user center frame right after calling show() on the dialog.
                FrameViewFactory.getInstance().switchFrameOnUiThread(111, false, true, false, null);
                break;
            case ACTION_VERTIFY_MOBILE:
                // All three verify actions are handed to an AuthDelayThread with 100L rather
                // than run inline.
                new AuthDelayThread(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE, 100L).start();
                break;
            case ACTION_VERIFY_EMAIL:
                new AuthDelayThread(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL, 100L).start();
                break;
            case ACTION_MOJOY_VERIFY_EMAIL:
                new AuthDelayThread(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL, 100L).start();
                break;
            // Character data is used only when it is set and has a non-empty character ID;
            // otherwise the last login platform's display name is sent, with empty server and
            // character fields.
            case ACTION_OPEN_CUSTOM_SERVICE:
                // 判斷有無角色資訊
                if (PlayerCharactor.getInstance().isSet() && !PlayerCharactor.getInstance().get_characterId().equals(""))
                    PribevanPlatform.StartUJWeb(
                            PlayerCharactor.getInstance().get_characterName(),
                            PlayerCharactor.getInstance().get_serverId(),
                            "5",
                            PlayerCharactor.getInstance().get_characterId()
                    );
                else
                    PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "5", "");
                break;
            case ACTION_OPEN_NEWS:
                // An empty configured URL falls back to StartUJWeb; any other value is opened
                // directly, titled by the SingleUserCenterItem menu title. FAQ below follows the
                // same rule.
                if (MarsDefine.NEWS_URL.equals("")) {
                    PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "2", "");
                } else {
                    MarsPlatform.OpenURL(MarsDefine.NEWS_URL, true, new SingleUserCenterItem(2).getMenuTitle());
                }
                break;
            case ACTION_OPEN_FAQ:
                if (MarsDefine.FAQ_URL.equals("")) {
                    PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "8", "");
                } else {
                    MarsPlatform.OpenURL(MarsDefine.FAQ_URL, true, new SingleUserCenterItem(5).getMenuTitle());
                }
                break;

            case ACTION_BINDDMM:
                LoginMgr.Instance().BindBySNS(22, 0, new String[0]);
                break;
            case ACTION_UNBINDDMM:
                LoginMgr.Instance().UnBindSNS(22, null);
                break;
            case ACTION_BINDAPPLE:
                LoginMgr.Instance().BindByApple();
                break;
            case ACTION_UNBINDAPPLE:
                LoginMgr.Instance().UnBindApple();
                break;
            case ACTION_BINDTWITTER:
                LoginMgr.Instance().BindByTwitter();
                break;
            case ACTION_UNBINDTWITTER:
                LoginMgr.Instance().UnBindTwitter();
                break;
            case ACTION_RESETACCOUNT:
                // Either flag leads to the restore dialog; the delete dialog opens only when the
                // account is neither waiting to reset nor marked deleted.
                if (LoginMgr.Instance().IsWaitingToReset() || LoginMgr.Instance().GetAccountIsDelete()) {
                    //在等待被刪除的時候，直接到刪除頁面
                    FrameViewFactory.getInstance().showRestoreAccountDialog();
                } else {
                    FrameViewFactory.getInstance().showDeleteAccountDialog();
                }
                break;
            case ACTION_NONE:
            default:
                break;
        }
        // Runs after every case, including ACTION_NONE and unmatched values, so each queued action
        // runs at most once per call.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

}
