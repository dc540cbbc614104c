/*
 * Keeps one shared login manager that starts every account flow: guest one-click login, login,
 * bind and unbind through external platforms, password and mail-account requests, and clearing
 * stored credentials. Account, player and device ids are read from DictionaryPrefs first. When a
 * pref is empty and CheckUseSysAccount allows it, they are read from a second copy in
 * SystemSetting under SYS_ keys, and that check may show permission dialogs. A platform flow has
 * two steps: LoginBySNS, BindBySNS or UnBindSNS record requestMode and start the platform Login,
 * then RequestDispatcherSns, given the platform user id, picks the network request from that mode.
 * This class only queues numbered requests on NetworkAgentManager and handles no replies.
 */
package com.pribevan.mars.core;

import android.Manifest;
import android.os.Build;

import com.facebook.Profile;
import com.pribevan.mars.DMM.UJDMMInterface;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.ConfigData;
import com.pribevan.mars.core.common.prefs.PlayerPrefs;
import com.pribevan.mars.core.common.utils.AdvertisingIdManager;
import com.pribevan.mars.core.common.utils.ChecksumCodec;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through Instance(), which returns one lazily created object. The constructor is public,
 * so a second object would share the stored prefs but not the in-memory session, passKey, token or
 * requestMode.
 */
public class LoginMgr {

    private int requestMode = -1; // 0:Login, 1:Bind, 2:Unbind, 3:Login Exist Account
    /**
     * Written by both BindBySNS overloads for modes 0 to 2 and by SetBindMode.
     * RequestDispatcherSns reads it for a bind request and then sets it back to -1.
     */
    private int bindMode = -1; // 0, 1 or 2, sent with RequestBindPlatform

    /**
     * In-memory copies written by SetAccountID and SetPlayerID. GetAccountID and GetPlayerID
     * ignore them and read the stored prefs, so AccountID() and GetAccountID() can disagree, for
     * example after ClearOldMarsInfo blanks the pref.
     */
    private String accountID = "";
    private String playerID = "";
    /**
     * Refreshed on every GetDeviceID call and by SetDeviceID. DeviceID() returns it without
     * refreshing, so it stays empty until one of those has run.
     */
    private String deviceId = "";
    /**
     * Plain copy of the last password handled by SetOnClickPassword. The Mars_Password pref holds
     * only the encoded form.
     */
    private String onClickPassword = "";
    /**
     * Read once from the string resource in the constructor and returned unchanged by GetGameID.
     */
    private String gameId = "";
    /**
     * Held in memory only and never persisted. It is null after ClearAccessToken or a clear
     * method, but SendSessionToGameServer leaves it as an empty string, so an absent token can be
     * either value.
     */
    private String accessToken = null;
    public static boolean DoScreenshot = false;
    /**
     * Shared across instances and reset to empty by both clear methods.
     */
    public static String Nickname = "";
    public static boolean ShowSuccessFrame = false;
    /**
     * Together with passKey, must be non-empty before GetLoginState reports anything but NOT_LOGIN
     * and before ModifyMarsPassword sends anything. Both clear methods blank the two fields.
     */
    private String loginSession = "";
    private String passKey = "";
    private boolean forceNewDeviceId = false;
    /**
     * Holds a password typed for player-id login until SetOnClickPassword uses it. That method
     * stores it and sets it back to null only when no local password is given.
     */
    public String InputPassword = null;

    /**
     * Stored and returned by its setter and getter. Nothing in this class acts on the chosen
     * action.
     */
    private ActionAfterLogin actionAfterLogin = ActionAfterLogin.ACTION_NONE;
    private boolean isUJLoginUI = false;
    /**
     * GetLoginState returns this only when session and passKey are both non-empty.
     * ClearMarsInfoForLogin sets it back to NOT_LOGIN, but ClearInfoForLogin leaves it as it was.
     */
    public LoginState CurrentLoginState = LoginState.NOT_LOGIN;
    /**
     * Absolute wall-clock time in milliseconds set by SetRestoreAccountTimestamp. It is static, so
     * every LoginMgr object shares it.
     */
    private static long restoreAccountTimestamp = 0;

    /**
     * Overwritten from the isNewAccount pref on each IsNewAccount call. Only the text "1" counts
     * as a new account.
     */
    private String isNewAccountValue = "0";
    /**
     * Both fields are set to null by the two clear methods. No other method in this class writes
     * them.
     */
    public String GetIsBindResult = null;
    public String GetIsBindPlatform = null;

    /**
     * Writing "0" through SetIsNewAccount on each construction means a stored new-account flag
     * does not survive creating the manager.
     */
    public LoginMgr()
    {
        gameId = UjTools.GetStringResource("gameid");
        SetIsNewAccount("0");
    }

    /**
     * Creates the object on the first call. Every later call returns that same object.
     */
    public static LoginMgr Instance()
    {
        if(instance == null)
            instance = new LoginMgr();

        return instance;
    }

    /**
     * Turns placeholder values in storage into empty strings: "-1" in the three pref ids and the
     * literal text "null" in the three SYS_ ids. Empty is what HasInfoForLogin,
     * HasSysSettingsLoginInfo and the fallback getters treat as absent. A second run changes
     * nothing.
     */
    public void DefaultDataConverter()
    {
        if(DictionaryPrefs.getInstance().getString("Mars_AccountId", "").equals("-1"))
            DictionaryPrefs.getInstance().setString("Mars_AccountId", "");

        if(DictionaryPrefs.getInstance().getString("Mars_DeviceId", "").equals("-1"))
            DictionaryPrefs.getInstance().setString("Mars_DeviceId", "");

        if(DictionaryPrefs.getInstance().getString("Mars_PlayerId", "").equals("-1"))
            DictionaryPrefs.getInstance().setString("Mars_PlayerId", "");

        if(SystemSetting.getInstance().getValue("SYS_ACC").equals("null"))
            SystemSetting.getInstance().setValue("SYS_ACC", "");

        if(SystemSetting.getInstance().getValue("SYS_DID").equals("null"))
            SystemSetting.getInstance().setValue("SYS_DID", "");

        if(SystemSetting.getInstance().getValue("SYS_PID").equals("null"))
            SystemSetting.getInstance().setValue("SYS_PID", "");
    }

    /**
     * Every path sets the deviceId field and returns it. Many requests take this as their first
     * argument, so calling them can write the Mars_DeviceId pref as a side effect. The ad-id
     * branch returns before the UUID branch is considered.
     */
    public String GetDeviceID()
    {
        // 取得廣告ID, 有效及DeviceId和廣告Id不同才更新 DeviceId
        if(MarsDefine.ENABLE_UNIQUE_DEVICEID) {
            if(AdvertisingIdManager.getInstance().isAdTrackingEnabled()) {
                deviceId = AdvertisingIdManager.getInstance().getAdvertisingId();
                // The ad id itself is the default, so a missing key compares equal and is not
                // written. A key holding "" (for example after ClearOldMarsInfo) differs, and gets
                // the ad id.
                if(!DictionaryPrefs.getInstance().getString("Mars_DeviceId", deviceId).equals(deviceId)) {
                    DictionaryPrefs.getInstance().setString("Mars_DeviceId", deviceId);
                }
                return deviceId;
            }
        }

        // 存在可以用的Key Mars_DeviceId 使用
        if (DictionaryPrefs.getInstance().getString("Mars_DeviceId", "").equals("") || forceNewDeviceId) {
            UUID uuid = UUID.randomUUID();
            UjLog.LogInfo("Create DeviceID by uuid");
            DictionaryPrefs.getInstance().setString("Mars_DeviceId", uuid.toString());
        }

        // 取得現有Key Mars_DeviceId
        deviceId = DictionaryPrefs.getInstance().getString("Mars_DeviceId", "");

        UjLog.LogInfo("DeviceID : " + deviceId);

        return deviceId;
    }

    /**
     * A lighter reset than ClearMarsInfoForLogin. It wipes all DictionaryPrefs and Facebook prefs
     * and the SYS_ ids, but leaves Google sign-in, the UJDMMInterface session, mail-verify status,
     * cookies and CurrentLoginState unchanged, and sends no clear message to the host.
     */
    public void ClearInfoForLogin()
    {
        // Runs before the DictionaryPrefs wipe because GetPlayerID reads Mars_PlayerId from that
        // store to choose which player's keys to clear.
        PlayerPrefs.forPlayer(Instance().GetPlayerID()).clearMarsKeys();
        DictionaryPrefs.getInstance().clearAll();
        FacebookPlatform.LogOut();
        FacebookPrefs.getInstance().clearAll();
        Nickname = "";
        GetIsBindResult = null;
        GetIsBindPlatform = null;

        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

        loginSession = "";
        passKey = "";
        accessToken = null;

        // The SYS_ copies are blanked too. Otherwise CheckUseSysAccount could hand the old account
        // back through HasInfoForLogin and the id getters on the next login.
        SystemSetting.getInstance().setValue("SYS_ACC", "");
        SystemSetting.getInstance().setValue("SYS_DID", "");
        SystemSetting.getInstance().setValue("SYS_PID", "");
        SystemSetting.getInstance().setValue("SYS_MailAcount", "");
    }

    /**
     * Full logout. It clears per-player keys, the account prefs and user-center data, signs out of
     * Facebook and Google, resets mail verify, removes cookies, logs out of UJDMMInterface when in
     * use, and blanks every SYS_ login and platform value. It ends with NOT_LOGIN and a
     * clear-userinfo message to the host.
     */
    public void ClearMarsInfoForLogin()
    {
        // Must run before ClearOldMarsInfo, since GetPlayerID reads the Mars_PlayerId pref that
        // call blanks.
        PlayerPrefs.forPlayer(Instance().GetPlayerID()).clearMarsKeys();
        // Blanks individual keys instead of wiping the whole store, so DictionaryPrefs entries not
        // listed there survive this logout.
        ClearOldMarsInfo();
        DictionaryPrefs.getInstance().clearUserCenterData();
        // facebook
        FacebookPlatform.LogOut();
        // Google
        GooglePlatform.Instance();
        GooglePlatform.SignOut();
        FacebookPrefs.getInstance().reset();
        Nickname = "";
        GetIsBindResult = null;
        GetIsBindPlatform = null;

        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));

        loginSession = "";
        passKey = "";
        accessToken = null;

        clearMailVerifyStatus();

        // DSS Cookie
        UjTools.RemoveAllCookie();

        // UJDMMInterface is logged out only when it reports being in use, with an empty argument
        // array.
        if(UJDMMInterface.Instance().GetUseDMM())
            UJDMMInterface.Instance().DMMLogout(new String[0]);

        // Without these blanks, the fallback getters could rebuild the old account from
        // SystemSetting once CheckUseSysAccount returns true.
        SystemSetting.getInstance().setValue("SYS_ACC", "");
        SystemSetting.getInstance().setValue("SYS_DID", "");
        SystemSetting.getInstance().setValue("SYS_PID", "");
        SystemSetting.getInstance().setValue("SYS_MailAcount", "");
        // clear Password Version
        SystemSetting.getInstance().setValue("SYS_Mars_Password_Version", "");
        SystemSetting.getInstance().setValue("SYS_BindPlatformList", "");
        SystemSetting.getInstance().setValue("SYS_Facebook_Display_Name", "");
        SystemSetting.getInstance().setValue("SYS_Facebook_Photo_Uri", "");
        SystemSetting.getInstance().setValue("SYS_Facebook_UID", "");

        SystemSetting.getInstance().setValue("SYS_Google_Display_Name", "");
        SystemSetting.getInstance().setValue("SYS_Google_Photo_Uri", "");

        SystemSetting.getInstance().setValue("SYS_Google_Email", "");
        SystemSetting.getInstance().setValue("SYS_Google_Type", "");
        SystemSetting.getInstance().setValue("SYS_Google_Uid", "");

        SystemSetting.getInstance().setValue("SYS_Twitter_Uid", "");
        SystemSetting.getInstance().setValue("SYS_Twitter_Display_Name", "");
        SystemSetting.getInstance().setValue("SYS_Twitter_Photo_Url", "");
        SystemSetting.getInstance().setValue("SYS_Twitter_Access_Token", "");
        SystemSetting.getInstance().setValue("SYS_Twitter_Access_Token_Secret", "");

        // Set after every store is cleared. With session and passKey already blank, GetLoginState
        // reports NOT_LOGIN either way.
        CurrentLoginState = LoginState.NOT_LOGIN;

        // The host is told last, once every store is empty.
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_CLEAR_USERINFO, null);
    }

    /**
     * Writes empty values instead of removing keys. Every getter here treats "" as absent, so
     * GetAccountID, for example, then falls back to SYS_ACC when CheckUseSysAccount allows. The
     * telephone-verify bind status is set to false, not blanked.
     */
    public void ClearOldMarsInfo()
    {
        DictionaryPrefs.getInstance().setString("Mars_AccountId", "");
        DictionaryPrefs.getInstance().setString("Mars_PlayerId", "");
        DictionaryPrefs.getInstance().setString("Mars_DeviceId", "");
        DictionaryPrefs.getInstance().setString("MobileMail_Account", "");
        DictionaryPrefs.getInstance().setString("Mars_Password", "");
        DictionaryPrefs.getInstance().setString("isNewAccount", "");
        DictionaryPrefs.getInstance().setString("Flags", "");
        DictionaryPrefs.getInstance().setString("Logined_Mars_Url", "");

        DictionaryPrefs.getInstance().setString("Facebook_UID", "");

        DictionaryPrefs.getInstance().setString("LocalNotificationHistory", "");

        DictionaryPrefs.getInstance().setBoolean("TelephoneVerifyStoreBindStatus", false); // telephone verify
    }

    /**
     * Only queues a request on the game agent with the given player id. This method does not write
     * GetIsBindResult or GetIsBindPlatform.
     */
    public void GetIsBind(String playerID)
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 6,
                new String[] { playerID });
    }

    /**
     * Queues a game-agent request with the given player id. This method does not change the
     * Nickname field.
     */
    public void GetNickname(String playerId)
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 5,
                new String[] { playerId });
    }

    /**
     * The token lives only in this object. SendSessionToGameServer reads it and then empties it.
     */
    public String GetAccessToken()
    {
        return accessToken;
    }

    public void SetAccessToken(String value)
    {
        accessToken = value;
    }

    public void ClearAccessToken()
    {
        accessToken = null;
    }

    /**
     * These overloads all lead to the four-argument form. Defaults are the public_profile
     * permission and isManual false, and platform type 16 is used.
     */
    public void LoginByPribevanFacebook()
    {
        LoginMgr.Instance().LoginByPribevanFacebook(false);
    }

    public void LoginByPribevanFacebook(String[] permission)
    {
        LoginMgr.Instance().LoginByPribevanFacebook(permission, false);
    }

    public void LoginByPribevanFacebook(boolean isManual)
    {
        String[] permission = new String[]{"public_profile"};
        LoginMgr.Instance().LoginByPribevanFacebook(permission, isManual);
    }

    /**
     * The permissions become the platform Login arguments. isManual decides whether a stored
     * account may replace the platform login, as described at LoginBySNS.
     */
    public void LoginByPribevanFacebook(String[] _permissions, boolean _isManual)
    {
        LoginMgr.Instance().LoginBySNS(16, _isManual, _permissions);
    }

    /**
     * USE_PRIBEVAN_FACEBOOK selects which Facebook platform type every default Facebook entry point
     * uses.
     */
    public void LoginByFacebook()
    {
        if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
            LoginMgr.Instance().LoginByPribevanFacebook(false);
        else
            LoginMgr.Instance().LoginByFacebook(false);
    }

    public void LoginByFacebook(String[] permission)
    {
        LoginMgr.Instance().LoginByFacebook(permission, false);
    }

    public void LoginByFacebook(boolean isManual)
    {
        String[] permission = new String[]{"public_profile"};
        LoginMgr.Instance().LoginByFacebook(permission, isManual);
    }

    /**
     * Platform type 1. The permission array is passed as the Login arguments.
     */
    public void LoginByFacebook(String[] _permissions, boolean _isManual)
    {
        LoginMgr.Instance().LoginBySNS(1, _isManual, _permissions);
    }

    /**
     * Google Play, Apple and Twitter logins always pass isManual true, so a stored account never
     * replaces the platform login for them.
     */
    public void LoginByGooglePlay()
    {
        LoginMgr.Instance().LoginBySNS(3, true);
    }

    public void LoginByApple()
    {
        LoginMgr.Instance().LoginBySNS(23, true);
    }

    /**
     * Sends the stored player id as the platform user id with platform type 0 through the older
     * account-id request, without setting requestMode.
     */
    public void LoginByUsername()
    {
        LoginMgr.Instance().RequestHashedAccountIdBySns(0, GetPlayerID());
    }

    /**
     * Both format checks run before anything is stored, and a failure only shows a toast. The
     * password is kept in InputPassword so SetOnClickPassword can persist it later. Account and
     * password become the Login arguments of platform type 13.
     */
    public void LoginByPlayerIDWithPassword(String account, String password)
    {
        if(!UjTools.CheckPlayerIdFormat(account)) {
            UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
            return;
        }
        if(!UjTools.CheckPasswordFormat(password)) {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }
        InputPassword = password;
        LoginMgr.Instance().LoginBySNS(13, true, new String[] {account, password});
    }

    public void LoginByTwitter()
    {
        LoginMgr.Instance().LoginBySNS(6, true);
    }

    /**
     * Platform type 19 with account and password as Login arguments. Unlike the player-id form,
     * there is no format check and InputPassword is not set.
     */
    public void LoginByMobileMailAccount(String account, String password)
    {
        LoginBySNS(19, true, new Object[]{account, password});
    }

    public void LoginByHashAccountId()
    {
        LoginByHashAccountId(false);
    }

    /**
     * Does nothing when HasInfoForLogin is false. Unless isNew is true, the stored new-account
     * flag is forced to "0" before sending device id, account id, player id and password version.
     * Because those getters can read SYS_ values, the values are mirrored into SystemSetting only
     * when scoped storage is off and no SYS_ account exists yet, so this method does not overwrite
     * an existing system copy.
     */
    public void LoginByHashAccountId(boolean isNew)
    {
        if(HasInfoForLogin()) {

            if(!isNew)
                LoginMgr.Instance().SetIsNewAccount("0");

            UjLog.LogInfo("LoginByHashAccountId");
            NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 1, new String[]{GetDeviceID(), GetAccountID(), GetPlayerID(), GetPasswordVersion()});

            if (!UjTools.IsUseScopedStorage()) {
                if (!HasSysSettingsLoginInfo()) {
                    SetSysAccount(GetAccountID());
                    SetSysPlayerID(GetPlayerID());
                    SetSysPasswordVersion(GetPasswordVersion());
                }
            }
        }
    }

    /**
     * Reuses the stored account when one exists. Otherwise it asks the server for a new account
     * keyed by device id with "0". Exceptions are logged and swallowed, so the caller gets no
     * failure signal.
     */
    public void LoginByOneClick()
    {
        try
        {
            if(HasInfoForLogin() ) {
                LoginByHashAccountId();
            }
            else {
                UjLog.LogInfo("LoginByOnClick");
                NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 2, new String[]{GetDeviceID(),"0"});
            }
        }catch (Exception e)
        {
            UjLog.LogErr(LoginMgr.class.getSimpleName(), e);
        }
    }

    public void LoginByOneClickV2()
    {
        LoginByOneClickV2(0);
    }

    /**
     * With user-rule prompts on and a stored account, RequestUserRuleStatusInner runs with
     * platform type 9, and after its agreement checks it continues with LoginByHashAccountId.
     * Without a stored account, the same new-account request InnerLoginByOneClick would send goes
     * out directly, without an agreement check. With prompts off, InnerLoginByOneClick decides.
     */
    public void LoginByOneClickV2(int intent)
    {
        try
        {
            if(UjTools.IsAskUserRuleEnabled()) {
                if(HasInfoForLogin() ) {
                    RequestUserRuleStatusInner(9, false, null);
                }
                else {
                    UjLog.LogInfo("InnerLoginByOneClick");
                    NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 3, new String[]{GetDeviceID(),"0"});
                }
            }
            else {
                InnerLoginByOneClick();
            }
        }catch (Exception e)
        {
            UjLog.LogErr(LoginMgr.class.getSimpleName(), e);
        }
    }

    /**
     * Passes the stored new-account flag through. A "1" left by an earlier account creation is
     * kept, while LoginByOneClick resets it to "0".
     */
    public void InnerLoginByOneClick()
    {
        try
        {
            if(HasInfoForLogin() ) {
                LoginMgr.Instance().LoginByHashAccountId( LoginMgr.Instance().IsNewAccount() );
            }
            else {
                UjLog.LogInfo("InnerLoginByOneClick");
                NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 3, new String[]{GetDeviceID(),"0"});
            }
        }catch (Exception e)
        {
            UjLog.LogErr(LoginMgr.class.getSimpleName(), e);
        }
    }

    /**
     * An empty or missing pref gives false, and so does any value other than "1".
     */
    public boolean IsNewAccount()
    {
        isNewAccountValue = DictionaryPrefs.getInstance().getString("isNewAccount", "");
        return isNewAccountValue.equals("1");
    }

    public void SetIsNewAccount(String value)
    {
        DictionaryPrefs.getInstance().setString("isNewAccount", value);
    }

    /**
     * Picks platform 16 or 1 with the same flag LoginByFacebook uses, without a manual flag.
     */
    public void BindByFacebook()
    {
        if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
            LoginMgr.Instance().BindByPribevanFacebook(false);
        else
            LoginMgr.Instance().BindByFacebook(false);
    }

    public void BindByFacebook(boolean isManual)
    {
        String[] permission = new String[]{"public_profile"};
        LoginMgr.Instance().BindByFacebook(permission, isManual);
    }

    /**
     * Binds with mode 0 and the given permissions as Login arguments.
     */
    public void BindByFacebook(String[] permission, boolean isManual)
    {
        LoginMgr.Instance().BindBySNS(1, 0, permission);
    }

    public void BindByPribevanFacebook()
    {
        LoginMgr.Instance().BindByPribevanFacebook(false);
    }

    public void BindByPribevanFacebook(boolean isManual)
    {
        String[] permission = new String[]{"public_profile"};
        LoginMgr.Instance().BindByPribevanFacebook(permission, isManual);
    }

    /**
     * Platform type 16 with mode 0.
     */
    public void BindByPribevanFacebook(String[] permission, boolean isManual)
    {
        LoginMgr.Instance().BindBySNS(16, 0, permission);
    }

    /**
     * Google Play, Apple and Twitter bind with mode 0 and no Login arguments.
     */
    public void BindByGooglePlay()
    {
        LoginMgr.Instance().BindBySNS(3, 0);
    }

    public void BindByApple()
    {
        LoginMgr.Instance().BindBySNS(23, 0);
    }

    public void BindByTwitter()
    {
        LoginMgr.Instance().BindBySNS(6, 0);
    }

    /**
     * Platform type 19, with the credentials as Login arguments, in mode 0.
     */
    public void BindByMobileMailAccount(String account, String password)
    {
        BindBySNS(19, 0, new String[]{account, password});
    }

    /**
     * Both branches send the public_profile permission. Only the platform type, 16 or 1, differs.
     */
    public void UnBindFacebook()
    {
        if(MarsDefine.USE_PRIBEVAN_FACEBOOK) {
            String[] permission = new String[] {"public_profile"};
            LoginMgr.Instance().UnBindPribevanFacebook(permission);
        }
        else {
            String[] permission = new String[] {"public_profile"};
            LoginMgr.Instance().UnBindFacebook(permission);
        }
    }

    public void UnBindFacebook(String[] permission)
    {
        LoginMgr.Instance().UnBindSNS(1, permission);
    }

    public void UnBindPribevanFacebook(String[] permission)
    {
        LoginMgr.Instance().UnBindSNS(16, new String[]{"public_profile"});
    }

    /**
     * Platforms that need no extra data unbind with null Login arguments.
     */
    public void UnBindGooglePlay()
    {
        LoginMgr.Instance().UnBindSNS(3, null);
    }

    public void UnBindTwitter()
    {
        LoginMgr.Instance().UnBindSNS(6, null);
    }

    public void UnBindMobileMailAccount(String account, String password)
    {
        UnBindSNS(19, new String[]{account, password});
    }

    public void UnBindApple()
    {
        LoginMgr.Instance().UnBindSNS(23, null);
    }

    /**
     * Same routing as LoginBySNS, but requestMode 3 makes RequestDispatcherSns send
     * RequestExistedHashedAccountIdBySns. If the rule-check path ends in LoginByHashAccountId
     * instead of a platform login, requestMode stays at 3 until RequestDispatcherSns next runs.
     * Always returns true.
     */
    public boolean LoginExistAccountBySNS(int platformType, boolean isManual, Object[] args)
    {
        UjLog.LogInfo("LoginExistAccountBySNS " + platformType + " ," + isManual);
        requestMode = 3;

        if(UjTools.IsAskUserRuleEnabled()) {
            if(HasInfoForLogin() && !isManual) {
                RequestUserRuleStatusInner(platformType, false, args);
            }
            else {
                PlatformMgr.Instance().Get(platformType).Login(args);
            }
        }
        else {
            InnerLoginBySNS(platformType, isManual, args);
        }
        return true;
    }

    public boolean LoginBySNS(int platformType, boolean isManual)
    {
        return LoginMgr.Instance().LoginBySNS(platformType, isManual, null);
    }

    /**
     * requestMode is set first, so whichever path reaches the platform login, RequestDispatcherSns
     * treats its user id as a login. With prompts on, a stored account and a non-manual call go
     * through the agreement check. Any other case starts the platform login directly. Example:
     * prompts on, account stored, isManual true leads straight to Login(args). Always returns
     * true.
     */
    public boolean LoginBySNS(int platformType, boolean isManual, Object[] args)
    {
        UjLog.LogInfo("LoginBySns " + platformType + " ," + isManual);
        requestMode = 0;

        if(UjTools.IsAskUserRuleEnabled()) {
            if(HasInfoForLogin() && !isManual) {
                RequestUserRuleStatusInner(platformType, false, args);
            }
            else {
                PlatformMgr.Instance().Get(platformType).Login(args);
            }
        }
        else {
            InnerLoginBySNS(platformType, isManual, args);
        }
        return true;
    }

    /**
     * A stored account with a non-manual call reuses the account without contacting the platform.
     * A manual call always reaches the platform, even with an account stored.
     */
    public void InnerLoginBySNS(int platformType, boolean isManual, Object[] args)
    {
        if(HasInfoForLogin() && !isManual) {
            LoginByHashAccountId();
        }
        else {
            PlatformMgr.Instance().Get(platformType).Login(args);
        }
    }

    /**
     * Sets both modes and then delegates, where they are set again, so this overload only adds a
     * second log line.
     */
    public boolean BindBySNS(int platformType, int mode)
    {
        UjLog.LogInfo("BindBySns " + platformType + " ," + mode);
        requestMode = 1;

        switch (mode)
        {
            case 0:
                bindMode = 0;
                break;
            case 1:
                bindMode = 1;
                break;
            case 2:
                bindMode = 2;
                break;
            // An out-of-range mode only logs and leaves bindMode as it was, which is -1 after a
            // completed dispatch.
            default:
                UjLog.LogInfo("Bind Never be here!");
                break;
        }

        return BindBySNS(platformType, mode, null);
    }

    /**
     * Returns the platform Login result. LoginBySNS, by contrast, always returns true.
     */
    public boolean BindBySNS(int platformType, int mode, String[] objects)
    {
        UjLog.LogInfo("BindBySns " + platformType + " ," + mode);
        requestMode = 1;

        switch (mode)
        {
            case 0:
                bindMode = 0;
                break;
            case 1:
                bindMode = 1;
                break;
            case 2:
                bindMode = 2;
                break;
            default:
                UjLog.LogInfo("Bind Never be here!");
                break;
        }

        return PlatformMgr.Instance().Get(platformType).Login(objects);
    }

    /**
     * Unbinding also starts with a platform login, because RequestDispatcherSns needs the platform
     * user id. requestMode 2 makes it send the unbind request.
     */
    public boolean UnBindSNS(int platformType, Object[] args)
    {
        requestMode = 2;
        return PlatformMgr.Instance().Get(platformType).Login(args);
    }

    /**
     * This is called back once the platform login has produced a platform user id. The pending
     * requestMode picks login, bind, unbind or existing-account login. It is then reset to -1, so
     * a later callback with no new request sends nothing, and so is bindMode, so a later permission
     * grant reports no bind.
     */
    public void RequestDispatcherSns(int platformType, String platformUserId)
    {
        if(GetRequestMode() == 0) {
            UjLog.LogInfo("[Sns] Request Login");
            LoginMgr.Instance().RequestHashedAccountIdBySnsV2(platformType, platformUserId);
        } else if(GetRequestMode() == 1) {
            UjLog.LogInfo("[Sns] Request Bind");
            LoginMgr.Instance().RequestBindPlatform(platformType, GetBindMode(), platformUserId);
        } else if(GetRequestMode() == 2) {
            UjLog.LogInfo("[Sns] Request UnBind");
            LoginMgr.Instance().RequestUnBindPlatform(platformType, platformUserId);
        } else if(GetRequestMode() == 3) {
            UjLog.LogInfo("[Sns] Request Login Exist Account");
            LoginMgr.Instance().RequestExistedHashedAccountIdBySns(platformType, platformUserId);
        }
        requestMode= -1;
        bindMode = -1;
    }

    /**
     * Arguments in order: device id, platform type, bind mode and platform user id, all as
     * strings.
     */
    public void RequestBindPlatform(int platformType, int mode, String platformUserId)
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 7, new String[] {GetDeviceID(), Integer.toString(platformType), Integer.toString(mode), platformUserId});
    }

    public void RequestExistedHashedAccountIdBySns(int platformType, String platformUserId)
    {
        UjLog.LogInfo("RequestExistedHashedAccountIdBySns");
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 19, new String[] {GetDeviceID(), Integer.toString(platformType), platformUserId});
    }

    /**
     * RequestDispatcherSns uses this request for logins (mode 0). The older
     * RequestHashedAccountIdBySns below is reached from LoginByUsername.
     */
    public void RequestHashedAccountIdBySnsV2(int platformType, String platformUserId)
    {
        UjLog.LogInfo("RequestHashedAccountIdBySnsV2");
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 8, new String[] {GetDeviceID(), Integer.toString(platformType), platformUserId});
    }

    public void RequestHashedAccountIdBySns(int platformType, String platformUserId)
    {
        UjLog.LogInfo("RequestHashedAccountIdBySns");
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 5, new String[] {GetDeviceID(), Integer.toString(platformType), platformUserId});
    }

    public void RequestHashedAccountIdByPlayerId(String playerId)
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 4, new String[] {playerId});
    }

    /**
     * Unlike the other platform requests, this one does not include the device id.
     */
    public void RequestUnBindPlatform(int platformType, String platformUserId)
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 18, new String[] {Integer.toString(platformType), platformUserId});
    }

    /**
     * Only the nickname reaches the request. CheckRequestSetNickname calls this when the nickname
     * flag allows it.
     */
    public void SetNickname(String password, String nickname)
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 16, new String[] {nickname});
    }

    /**
     * The pref comes first. When it is empty and CheckUseSysAccount allows it, SYS_MailAcount is
     * returned instead. On API 23 and later that check can post a permission dialog, so this
     * getter may have UI side effects.
     */
    public String GetMobileMailAccount()
    {
        String mobileMailAccount = DictionaryPrefs.getInstance().getString("MobileMail_Account", "");
        if(mobileMailAccount.equals(""))
        {
            if(CheckUseSysAccount())
            {
                mobileMailAccount = GetSysMobileMailAccount();
                return mobileMailAccount;
            }
            else
            {
                return mobileMailAccount;
            }
        }
        return mobileMailAccount;
    }

    public void SetMobileMailAccount(String loginAccount)
    {
        DictionaryPrefs.getInstance().setString("MobileMail_Account", loginAccount);
    }

    public String GetSysMobileMailAccount()
    {
        return SystemSetting.getInstance().getValue("SYS_MailAcount");
    }

    public void SetSysMobileMailAccount(String loginAccount)
    {
        SystemSetting.getInstance().setValue("SYS_MailAcount", loginAccount);
    }

    public void CreateMobileMailAccount(String playerId, String password)
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 102,new String[] {Instance().GetDeviceID(), playerId, password});
    }

    /**
     * Sends device id, the current mail account from GetMobileMailAccount, and the old and new
     * passwords.
     */
    public void ModifyMobileMailAccountPassword(String oldPassword, String newPassword, String oneClickPassword)
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 103, new String[] {Instance().GetDeviceID(), GetMobileMailAccount(), oldPassword, newPassword});
    }

    public void ForgotMobileMailAccountPassword(String playerId)
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 104, new String[] {Instance().GetDeviceID(), playerId});
    }

    /**
     * Both the login session and passKey must be non-empty. Otherwise the user gets a login toast
     * and nothing is sent.
     */
    public void ModifyMarsPassword(String oldPassWord, String newPassword)
    {
        if(GetLoginSession() == null || GetLoginSession().equals("") || GetPassKey() == null || GetPassKey().equals("")) {
            UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
            return;
        }
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 14, new String[] {oldPassWord, newPassword});
    }

    /**
     * An empty player id gives "" without reading the pref, and an empty stored value is returned
     * as it is. Otherwise the pref is decoded with the current player id, which must be the id
     * SetOnClickPassword used to encode it.
     */
    public String GetOneClickPassword()
    {
        String temp;
        if(GetPlayerID() == null || GetPlayerID().equals(""))
        {
            return "";
        }
        temp = DictionaryPrefs.getInstance().getString("Mars_Password", "");
        if(temp.equals(""))
        {
            return DictionaryPrefs.getInstance().getString("Mars_Password", "");
        }
        return ChecksumCodec.decode(DictionaryPrefs.getInstance().getString("Mars_Password", ""), GetPlayerID());
    }

    /**
     * Three cases. If InputPassword is null and the local password is blank, the pref is cleared.
     * If the local password is blank and InputPassword is set, InputPassword is stored and set
     * back to null. A non-blank local password is stored and InputPassword is left as it is.
     * Example: after LoginByPlayerIDWithPassword with "pw1" and then SetOnClickPassword(""), the
     * pref holds "pw1" encoded. The player id must be stored first, because encoding uses
     * GetPlayerID at call time.
     */
    public void SetOnClickPassword(String localPassword)
    {
        // the stored password is encoded with the player id
        if(InputPassword == null && (localPassword == null || localPassword.trim().length() == 0))
        {
            onClickPassword = "";
            DictionaryPrefs.getInstance().setString("Mars_Password", onClickPassword);
            return;
        }
        if(InputPassword != null && (localPassword == null || localPassword.trim().length() == 0))
        {
            onClickPassword = InputPassword;
            InputPassword = null;
            DictionaryPrefs.getInstance().setString("Mars_Password", ChecksumCodec.encode(onClickPassword, GetPlayerID()));
            return;
        }
        onClickPassword = localPassword;
        DictionaryPrefs.getInstance().setString("Mars_Password", ChecksumCodec.encode(onClickPassword, GetPlayerID()));
    }

    public String GetGameID()
    {
        return gameId;
    }

    /**
     * True when both pref ids are non-empty. Otherwise the answer is CheckUseSysAccount, which may
     * ask for permissions. A stored account id without a player id counts as no login info unless
     * the system copy applies.
     */
    public boolean HasInfoForLogin()
    {
        if(!DictionaryPrefs.getInstance().getString("Mars_AccountId", "").equals("")
                && !DictionaryPrefs.getInstance().getString("Mars_PlayerId", "").equals(""))
            return true;
        else
            return CheckUseSysAccount();
    }

    public void SetIsUJLoginUI(boolean isUJLoginUI)
    {
        this.isUJLoginUI = isUJLoginUI;
    }

    public boolean IsLoginUI()
    {
        return isUJLoginUI;
    }

    /**
     * Always false under scoped storage. Otherwise both SYS_ACC and SYS_PID must be non-empty.
     */
    public boolean HasSysSettingsLoginInfo()
    {
        if (UjTools.IsUseScopedStorage())
            return false;

        if (!GetSysAccount().equals("") && !GetSysPlayerID().equals(""))
            return true;
        else
            return false;
    }

    public void SetRequestMode(int mode)
    {
        requestMode = mode;
    }

    public int GetRequestMode()
    {
        return requestMode;
    }

    /**
     * Updates memory and the pref together but not SYS_PID. CheckUseSysAccount then compares the
     * new pref id against the old system id, and the fallback is refused when they differ.
     */
    public void SetPlayerID(String value)
    {
        playerID = value;
        DictionaryPrefs.getInstance().setString("Mars_PlayerId", playerID);
    }

    public String PlayerID()
    {
        return playerID;
    }

    public void SetAccountID(String value)
    {
        accountID = value;
        DictionaryPrefs.getInstance().setString("Mars_AccountId", accountID);
    }

    public String AccountID()
    {
        return accountID;
    }

    public void SetDeviceID(String value)
    {
        deviceId = value;
        DictionaryPrefs.getInstance().setString("Mars_DeviceId", deviceId);
    }

    public String DeviceID()
    {
        return deviceId;
    }

    public int GetBindMode()
    {
        return bindMode;
    }

    public void SetBindMode(int mode)
    {
        bindMode = mode;
    }

    public void SetLoginSession(String session)
    {
        loginSession = session;
    }

    public String GetLoginSession()
    {
        return loginSession;
    }

    /**
     * The flag is kept per player under the current GetPlayerID, so after the player id changes
     * this reads and writes a different player's value.
     */
    public void SetWaitingToReset(boolean bValue)
    {
        PlayerPrefs.forPlayer(GetPlayerID()).setBoolean("Mars_Account_Is_Waiting_To_Reset", bValue);
    }

    public boolean IsWaitingToReset()
    {
        return PlayerPrefs.forPlayer(GetPlayerID()).getBoolean("Mars_Account_Is_Waiting_To_Reset", false);
    }

    public void SetPasswordVersion(String value) { DictionaryPrefs.getInstance().setString("Mars_Password_Version", value); }

    /**
     * The default "1" also stands for a missing pref, and only "1" triggers the fallback. Example:
     * pref missing, SYS version "3" and the system copy usable gives "3". Pref "2" gives "2"
     * without reading SystemSetting. An empty SYS version leaves "1".
     */
    public String GetPasswordVersion()
    {
        String templocal = DictionaryPrefs.getInstance().getString("Mars_Password_Version", "1");
        if(templocal.equals("1"))
        {
            if(CheckUseSysAccount())
            {
                if(!GetSysPasswordVersion().equals(""))
                    return GetSysPasswordVersion();
            }
            else
            {
                return templocal;
            }
        }
        return templocal;
    }

    public void SetPassKey(String passKey)
    {
        this.passKey = passKey;
    }

    public String GetPassKey()
    {
        return passKey;
    }

    /**
     * Always a one-element array holding the current passKey, which may be an empty string.
     */
    public JSONArray GetPassKey_JsonArray()
    {
        JSONArray jArray = new JSONArray();
        jArray.put(GetPassKey());
        return jArray;
    }

    /**
     * The pref value comes first. An empty value falls back to SYS_ACC only when
     * CheckUseSysAccount returns true, otherwise "" is returned.
     */
    public String GetAccountID()
    {
        String templocal = DictionaryPrefs.getInstance().getString("Mars_AccountId", "");
        if(templocal.equals(""))
        {
            if(CheckUseSysAccount())
            {
                templocal = GetSysAccount();
                return templocal;
            }
            else
            {
                return templocal;
            }
        }
        return templocal;
    }

    /**
     * Same fallback as GetAccountID, and it is called by many methods here. With an empty pref,
     * each call runs CheckUseSysAccount and may prompt for permissions.
     */
    public String GetPlayerID()
    {
        String templocal = DictionaryPrefs.getInstance().getString("Mars_PlayerId", "");
        if(templocal.equals("") && CheckUseSysAccount())
        {
            return GetSysPlayerID();
        }
        return templocal;
    }

    public void SetSysAccount(String value)
    {
        SystemSetting.getInstance().setValue("SYS_ACC", value);
    }

    public String GetSysAccount()
    {
        return SystemSetting.getInstance().getValue("SYS_ACC");
    }

    public void SetSysDeviceID(String value)
    {
        SystemSetting.getInstance().setValue("SYS_DID", value);
    }

    public String GetSySDeviceID()
    {
        return SystemSetting.getInstance().getValue("SYS_DID");
    }

    public void SetSysPlayerID(String value)
    {
        SystemSetting.getInstance().setValue("SYS_PID", value);
    }

    public void SetBindPlatformList(JSONObject value) {
        DictionaryPrefs.getInstance().setJson("BindPlatformList", value);
    }

    /**
     * Both "" and an empty JSON object count as absent and trigger the SYS_ fallback.
     * IsBindPlatform for type 22 and IsBindAnyPlatform read their answer from here.
     */
    public JSONObject GetBindPlatformList() {
        JSONObject templocal = DictionaryPrefs.getInstance().getJson("BindPlatformList", new JSONObject());
        if(templocal.toString().equals("") || templocal.toString().equals(new JSONObject().toString()))
        {
            if(CheckUseSysAccount()) {
                templocal = GetSysBindPlatformList();
                return templocal;
            }
            else {
                return templocal;
            }
        }
        return templocal;
    }

    /**
     * Same rule as GetBindPlatformList, but returns the JSON text. An empty list comes back as
     * "{}".
     */
    public String GetBindPlatformListString(){
        JSONObject templocal = DictionaryPrefs.getInstance().getJson("BindPlatformList", new JSONObject());
        if(templocal.toString().equals("") || templocal.toString().equals(new JSONObject().toString()))
        {
            if(CheckUseSysAccount()) {
                templocal = GetSysBindPlatformList();
                return templocal.toString();
            }
            else {
                return templocal.toString();
            }
        }else{
            return templocal.toString();
        }
    }

    public String GetSysPlayerID()
    {
        return SystemSetting.getInstance().getValue("SYS_PID");
    }

    public void SetSysPasswordVersion(String value) { SystemSetting.getInstance().setValue("SYS_Mars_Password_Version", value); }

    public String GetSysPasswordVersion()
    {
        return SystemSetting.getInstance().getValue("SYS_Mars_Password_Version");
    }

    public void SetSysBindPlatformList(JSONObject value) {
        SystemSetting.getInstance().setValue("SYS_BindPlatformList", value.toString());
    }

    /**
     * A null stored value gives an empty object without parsing. A blank or malformed string fails
     * the parse, the stack trace is printed, and an empty object is returned.
     */
    public JSONObject GetSysBindPlatformList() {
        try {
            return SystemSetting.getInstance().getValue("SYS_BindPlatformList") != null ? new JSONObject(SystemSetting.getInstance().getValue("SYS_BindPlatformList")) : new JSONObject();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Without a stored int, the SwitchController default from MarsConfig applies.
     */
    public int GetSwitchFlags()
    {
        return DictionaryPrefs.getInstance().getInt("Flags", MarsConfig.SwitchController);
    }

    public void SetSwitchFlags(int flags)
    {
        DictionaryPrefs.getInstance().setInt("Flags", flags);
    }

    /**
     * Decides whether the SystemSetting copy may stand in for empty prefs. It is false when
     * USE_SYSTEM_DATA is off or scoped storage is used. On API 23 and later, missing storage
     * permissions make it return false at once, after posting an explanation dialog on the UI
     * thread. The calling getter then uses the pref value for that call. When the SYS_ ids exist,
     * it resets AdvertisingIdManager and returns true only if the pref player id is empty or
     * equals SYS_PID.
     */
    public boolean CheckUseSysAccount()
    {
        if (!MarsDefine.USE_SYSTEM_DATA || UjTools.IsUseScopedStorage())
            return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Cancel and confirm both clear the request status and run the check again. Its return
            // value is not used there, so the rerun can only prompt again or trigger the reset.
            PermissionManager.PermissionRequestCallbacks permissionRequestCallbacks = new PermissionManager.PermissionRequestCallbacks() {
                @Override
                public void OnCancel(String[] unauthorizedPermissions) {
                    UjLog.LogInfo("permission request OnCancel");
                    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                    CheckUseSysAccount();
                }

                @Override
                public void OnConfirm(String[] unauthorizedPermissions) {
                    UjLog.LogInfo("permission request OnConfirm");
                    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                    CheckUseSysAccount();
                }

                // After a denial, the user is offered the app's permission settings instead of
                // another system request.
                @Override
                public void OnDenied(String[] unauthorizedPermissions) {
                    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                    UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                            if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                                PermissionManager.Instance().OpenPermissionSetting();
                            }
                        }
                    };
                    String message = UjTools.GetStringResource("gotopermissionsetting");
                    UjMaterialAlertDialog.getInstance().createPermissionDialog(message, dialogEvent).show();
                }
            };

            // With ENABLE_EXTERNAL_STORAGES off, the list stays empty and the outcome depends on
            // CheckPermissions with an empty list.
            String[] permissions = {};
            if(MarsDefine.ENABLE_EXTERNAL_STORAGES) {
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }

            if (!PermissionManager.Instance().CheckPermissions(permissions)) {
                // An open dialog or a request status of 2 suppresses a new prompt, so repeated
                // getter calls do not stack dialogs.
                if(!UjMaterialAlertDialog.getInstance().isShowing() &&
                        PermissionManager.PERMISSION_REQUEST_STATUS != 2) {
                    // permissions is reassigned above, so the anonymous classes need this final
                    // copy to capture it.
                    final String[] temp = permissions;
                    MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                    if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                                        PermissionManager.Instance().RequestPermissions(temp, permissionRequestCallbacks, true);
                                    } else {
                                        // Any button other than the positive one resets the
                                        // status, so a later check can prompt again.
                                        PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                                    }
                                }
                            };
                            String message = UjTools.GetStringResource("needpermission");
                            UjMaterialAlertDialog.getInstance().createPermissionDialog(message, dialogEvent).show();
                        }
                    });
                }
                return false;
            } else if (!HasSysSettingsLoginInfo()) {
                return false;
            } else {
                AdvertisingIdManager.getInstance().reset();
                // Example: SYS_PID "123" with an empty pref gives true, a pref of "123" gives
                // true, and a pref of "456" gives false. A different account stored locally blocks
                // the system fallback.
                return (DictionaryPrefs.getInstance().getString("Mars_PlayerId", "").equals(""))
                        || DictionaryPrefs.getInstance().getString("Mars_PlayerId", "").equals(GetSysPlayerID());
            }
        } else {
            // Below API 23, no runtime permission step is needed, and the result depends only on
            // the stored ids.
            if (!HasSysSettingsLoginInfo()) {
                return false;
            } else {
                AdvertisingIdManager.getInstance().reset();
                return (DictionaryPrefs.getInstance().getString("Mars_PlayerId", "").equals(""))
                        || DictionaryPrefs.getInstance().getString("Mars_PlayerId", "").equals(GetSysPlayerID());
            }
        }
    }

    /**
     * Sends the nickname only while FLAG_SET_NICKNAME is clear in the stored flags.
     * RequestSetNickname(true) clears that bit and RequestSetNickname(false) sets it, so they turn
     * sending on and off.
     */
    public void CheckRequestSetNickname(final String nickname, final String password)
    {
        int checkbit = GetSwitchFlags();
        if((checkbit & MarsDefine.FLAG_SET_NICKNAME) != MarsDefine.FLAG_SET_NICKNAME)
        {
            UjLog.LogInfo("Nickname Need To Send");
            SetNickname(password, nickname);
        }
    }

    public void RequestSetNickname()
    {
        RequestSetNickname(true);
    }

    /**
     * The bit is checked before each XOR, so every branch ends in a fixed state however often it
     * is called. Example: if FLAG_SET_NICKNAME were 4, stored flags 5 with true become 1, and a
     * second call leaves 1.
     */
    public void RequestSetNickname(boolean needSetNickname)
    {
        int checkbit = GetSwitchFlags();
        if(needSetNickname)
        {
            if((checkbit & MarsDefine.FLAG_SET_NICKNAME) == MarsDefine.FLAG_SET_NICKNAME)
            {
                checkbit ^= MarsDefine.FLAG_SET_NICKNAME;
                SetSwitchFlags(checkbit);
            }
        }
        else
        {
            if((checkbit & MarsDefine.FLAG_SET_NICKNAME) != MarsDefine.FLAG_SET_NICKNAME)
            {
                checkbit ^= MarsDefine.FLAG_SET_NICKNAME;
                SetSwitchFlags(checkbit);
            }
        }
    }

    /**
     * Mars_UserRule_UpdateTime is compared in seconds. Before it, the cached agreement JSON goes
     * straight to the host; at or after it, the server is asked. At exactly equal seconds this
     * method asks the server, while RequestUserRuleStatusInner uses the cache.
     */
    public void RequestUserRuleStatusOuter()
    {
        Long now = System.currentTimeMillis() / 1000;
        long updateTime = DictionaryPrefs.getInstance().getLong("Mars_UserRule_UpdateTime", Long.valueOf("0"));
        if(now < updateTime) {
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO,
                    new String[]{UJConfirmAgreement.getInstance().toJsonString()});
        } else {
            try {
                NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 39, null);
            } catch (Exception e) {
                UjLog.LogErr(LoginMgr.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Records platform, args and the manual flag in UJConfirmAgreement before any branch. Past the
     * cached update time, it only queues the status request and returns its result. Otherwise, an
     * enabled prompt whose accepted time is older than the cached agreement time opens the readme
     * panel and stops. With nothing to confirm, the login continues. Exceptions are logged and 0
     * is returned.
     */
    public int RequestUserRuleStatusInner(int platformType, boolean isManual, Object[] args)
    {
        try {
            UJConfirmAgreement.getInstance().setStatus(platformType, args, isManual);

            Long now = System.currentTimeMillis() / 1000;
            Long updateTime = DictionaryPrefs.getInstance().getLong("Mars_UserRule_UpdateTime", Long.valueOf(0L));

            if (now > updateTime) {
                UjLog.LogDebug("RequestUserRuleStatus - " + platformType);
                return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 40, null);
            } else {
                // Missing per-player acceptance times default to 0. A player with none recorded
                // must therefore confirm whenever the prompt is enabled and the cached agreement
                // time is positive.
                long privacyUpdateTime = PlayerPrefs.forPlayer(Instance().GetPlayerID()).getPrivacyUpdateTime(Long.valueOf(0L));
                long userruleUpdateTime = PlayerPrefs.forPlayer(Instance().GetPlayerID()).getUserRuleUpdateTime(0L);
                boolean needPrivacy = (UjTools.IsAskPrivacyEnabled() && privacyUpdateTime < UJConfirmAgreement.getInstance().getPrivacyUpdateTime());
                boolean needUseRule = (UjTools.IsAskUserRuleEnabled() && userruleUpdateTime < UJConfirmAgreement.getInstance().getUserRuleUpdateTime());

                if (needPrivacy || needUseRule) {
                    UjLog.LogDebug("_innerOpenUserCenterPanel, need reconfirm agreement.");
                    MarsPlatform.OpenReadmePanel(needUseRule, needPrivacy, UJConfirmAgreement.getInstance().getUserRuleURL(), UJConfirmAgreement.getInstance().getPrivacyURL());
                    return 0;
                }

                // A stored account wins over the platform type. Otherwise type 9, sent by
                // LoginByOneClickV2, leads to the one-click flow and any other type leads to the
                // platform flow.
                if (HasInfoForLogin()) {
                    Instance().LoginByHashAccountId(IsNewAccount());
                } else {
                    if (platformType == 9)
                        Instance().InnerLoginByOneClick();
                    else
                        Instance().InnerLoginBySNS(platformType, isManual, args);
                }
            }
        } catch (Exception e) { UjLog.LogErr(LoginMgr.class.getSimpleName(), e); }

        return 0;
    }

    public void SetLoginedMarsUrl(String loginUrl)
    {
        DictionaryPrefs.getInstance().setString("Logined_Mars_Url", loginUrl);
    }

    /**
     * Exact string comparison. With no stored URL, only an empty currentUrl matches.
     */
    public boolean CheckMatchLoginedMarsUrl(String currentUrl)
    {
        if(currentUrl.equals(DictionaryPrefs.getInstance().getString("Logined_Mars_Url", "")))
            return true;
        return false;
    }

    /**
     * An empty session or passKey overrides whatever CurrentLoginState holds.
     */
    public LoginState GetLoginState()
    {
        if(Instance().GetLoginSession() == null || Instance().GetLoginSession().equals(""))
            return LoginState.NOT_LOGIN;

        if(Instance().GetPassKey() == null || Instance().GetPassKey().equals(""))
            return LoginState.NOT_LOGIN;

        return CurrentLoginState;
    }

    /**
     * LOGIN_SUCCESS and any state not listed pass. DUPLICATE and DIRTY ask the host to log in
     * again, with the arguments "17" and "19", and show a toast. NOT_LOGIN only shows a toast.
     */
    public boolean CheckLoginState()
    {
        switch (Instance().GetLoginState())
        {
            case LOGIN_SUCCESS:
                return true;
            case DUPLICATE:
                UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(17)});
                return false;
            case DIRTY:
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(19)});
                UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
                return false;
            case NOT_LOGIN:
                UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
                return false;
            default:
                return true;
        }
    }

    public void SetActionAfterLogin(ActionAfterLogin action)
    {
        actionAfterLogin = action;
    }

    public ActionAfterLogin GetActionAfterLogin()
    {
        return actionAfterLogin;
    }

    /**
     * Returns the lowest platform type from 1 to 29 that IsBindPlatform reports bound, so the
     * effective order is 1, 3, 6, 18, 22, 23. With none bound it returns 9, the type the one-click
     * path uses. Example: bound to Google and Apple gives 3.
     */
    public int GetLastLoginPlatformType()
    {
        for(int i = 1; i < 30; i++)
        {
            if (Instance().IsBindPlatform(i))
                return i;
        }
        return 9;
    }

    /**
     * True when the bind list, including its SYS_ fallback, is neither empty text nor an empty
     * JSON object.
     */
    public boolean IsBindAnyPlatform()
    {
        if(!GetBindPlatformList().toString().equals(new JSONObject().toString()) && !GetBindPlatformList().toString().equals(""))
            return true;
        else
            return false;
    }

    /**
     * Only types 1, 3, 6, 18, 22 and 23 are checked. Type 22 looks for the _DMM_ key in the bind
     * list, and every other type returns false.
     */
    public boolean IsBindPlatform(int platformType)
    {
        switch (platformType)
        {
            case 3:
                return GooglePlatform.IsBindGoogle();
            case 1:
                return FacebookPlatform.IsBindFacebook();
            case 6:
                return TwitterPlatform.IsBindTwitter();
            case 22:
                return Instance().GetBindPlatformList().has("_DMM_");
            case 23:
                return ApplePlatform.IsBindApple();
            case 18:
                return TelephoneVerifyPlatform.Instance().IsBind();
        }
        return false;
    }

    /**
     * Types 1 and 16 share the Facebook name. When the stored name is empty and the SDK has a
     * current Profile, that name is saved first, so later calls skip the lookup. Any other type,
     * including 9, returns the guest text.
     */
    public String getPlatformDisplayName(int platformId)
    {
        switch (platformId)
        {
            case 1:
            case 16:
                if(FacebookPlatform.GetFacebookDisplayName().equals("") && Profile.getCurrentProfile() != null)
                    FacebookPlatform.SetFacebookDisplayName(Profile.getCurrentProfile().getName());
                return FacebookPlatform.GetFacebookDisplayName();
            case 3:
                return GooglePlatform.GetGoogleAccountDisplayName();
            case 22:
                return UjTools.GetStringResource("text_dmm_user");
            case 23:
                return ApplePlatform.GetAppleAccountDisplayName();
            case 6:
                return TwitterPlatform.GetTwitterAccountDisplayName();
        }
        return UjTools.GetStringResource("text_guest");
    }

    /**
     * Resets the status of both mail-verify flows. Called only from ClearMarsInfoForLogin.
     */
    private void clearMailVerifyStatus() {
        MoJoyMailVerify.Instance().ResetStatus();
        MailVerify.Instance().ResetStatus();
    }

    /**
     * CheckLoginState treats DUPLICATE and DIRTY both as needing a new login.
     */
    public enum LoginState
    {
        NOT_LOGIN,
        LOGIN_SUCCESS,
        DUPLICATE,
        DIRTY
    };

    public enum ActionAfterLogin
    {
        ACTION_NONE,
        ACTION_BINDFACEBOOK,
        ACTION_BINDGOOGLE,
        ACTION_UNBINDFACEBOOK,
        ACTION_UNBINDGOOGLE,
        ACTION_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_MODIFY_QUICKACCOUNT_PASSWORD,
        ACTION_OPEN_USER_CENTER_PANEL,
        ACTION_VERTIFY_MOBILE,
        ACTION_VERIFY_EMAIL,
        ACTION_MOJOY_VERIFY_EMAIL,
        ACTION_BINDDMM,
        ACTION_UNBINDDMM,
        ACTION_OPEN_CUSTOM_SERVICE,
        ACTION_OPEN_NEWS,
        ACTION_OPEN_FAQ,
        ACTION_BINDAPPLE,
        ACTION_UNBINDAPPLE,
        ACTION_BINDTWITTER,
        ACTION_UNBINDTWITTER,
        ACTION_RESETACCOUNT
    };

    /**
     * Set only to true here. ClearOldMarsInfo does not touch this key, so it survives a logout
     * unless the whole store is wiped.
     */
    public boolean GetAccountIsDelete() {
        return DictionaryPrefs.getInstance().getBoolean("Mars_Account_Is_Delete", false);
    }
    public void SetAccountIsDelete() {
        DictionaryPrefs.getInstance().setBoolean("Mars_Account_Is_Delete", true);
    }

    public String GetServiceURL()
    {
        return ConfigData.getInstance().getServiceUrl();
    }
    /**
     * The agent is repointed before the request is sent, so the device-id request goes to the new
     * URL.
     */
    public void SetServiceURL(String value)
    {
        ConfigData.getInstance().setServiceUrl(value);
        NetworkAgentManager.getInstance().setAgentUrl(NetworkDefine.AgentID.MarsAgent, value);
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 0, new String[] { LoginMgr.Instance().GetDeviceID() });
    }

    public String GetDSSDownloadURL(){
        return ConfigData.getInstance().getDssDownloadUrl();
    }
    /**
     * The download and upload URLs each repoint their own voice agent, and no request is sent.
     */
    public void SetDSSDownloadURL(String value){
        ConfigData.getInstance().setDssDownloadUrl(value);
        NetworkAgentManager.getInstance().setAgentUrl(NetworkDefine.AgentID.VoiceDownloadAgent, value);
    }
    public void SetDSSUploadURL(String value){
        ConfigData.getInstance().setDssUploadUrl(value);
        NetworkAgentManager.getInstance().setAgentUrl(NetworkDefine.AgentID.VoiceUploadAgent, value);
    }

    public void SetImageMessageUploadURL(String value){
        ConfigData.getInstance().setImageMessageUploadUrl(value);
        NetworkAgentManager.getInstance().setAgentUrl(NetworkDefine.AgentID.ImageMessageUploadAgent, value);
    }
    public void SetImagePersonalUploadURL(String value){
        ConfigData.getInstance().setImagePersonalUploadUrl(value);
        NetworkAgentManager.getInstance().setAgentUrl(NetworkDefine.AgentID.ImagePersonalUploadAgent, value);
    }

    public long GetRestoreAccountTimestamp() {
        return restoreAccountTimestamp;
    }

    /**
     * Turns remaining seconds into an absolute epoch time in milliseconds. For example, 3600 gives
     * now plus 3,600,000. The user-rule times elsewhere in this class are in seconds.
     */
    public void SetRestoreAccountTimestamp(long remainSeconds) {
        LoginMgr.restoreAccountTimestamp = System.currentTimeMillis() + remainSeconds * 1000;
    }

    /**
     * Both ids go through the getters, so each may come from the SYS_ fallback.
     */
    public void RequestResetAccount() {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                111,
                new String[]{
                        GetAccountID(),
                        GetPlayerID()
                });
    }

    public void RequestRestoreAccount() {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                119,
                new String[]{});
    }

    /**
     * Sends the current token once and then replaces it with "". A second call sends the empty
     * string, and a call before any token was set sends null.
     */
    public static void SendSessionToGameServer()
    {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent,
                0x01,
                new String[] { LoginMgr.Instance().GetAccessToken() });
        LoginMgr.Instance().SetAccessToken("");
    }

    /**
     * Declared last, but static fields are set when the class loads, so it is null before
     * Instance() first runs.
     */
    private static LoginMgr instance = null;
}
