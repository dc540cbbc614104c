/*
 * Tracks the mail-binding verification state of the current account in a lazily created singleton
 * and relays that state between network requests, UI frames and a platform message channel.
 * Request methods send numbered requests through NetworkAgentManager. Server replies come back
 * through UpdateStatusData, SendRequestVerifyCodeResult and SendRequestBindResult, which update
 * the fields, notify the static Callback, show toasts and forward results through sendMessage.
 * Lock, expiry and resend times are stored as absolute seconds from UjTools.GetSystemSeconds() and
 * read back as remaining seconds, clamped at zero. The bind flag, mail address and prefix are also
 * persisted in DictionaryPrefs.
 */
package com.pribevan.mars.mail;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import org.json.JSONException;
import org.json.JSONObject;

public class MoJoyMailVerify {

    private String verifyPrefix;//验证码前缀
    private String bindMail;//绑定的邮箱地址
    /**
     * In-memory copy of the bind flag. SetBindStatus writes both this field and the preference,
     * while GetBindStatus reads only the preference. After ResetStatus, which clears only this
     * field, the two can disagree.
     */
    private boolean bound = false;//是否已经被绑定
    private int bindFailCount;//验证码验证失败的次数
    private int bindFailHistory;//验证码验证失败的历史总次数
    /**
     * Holds an absolute unlock time in seconds, not a duration. SetBindFailTime adds its argument
     * to the current time.
     */
    private long bindFailTime;//验证码验证失败锁定开锁时间
    private long verifyCodeExpireTime;//验证码过期时间
    private long verifyCodeResendTime;//验证码重发时间
    /**
     * Set by RequestMailVerifyStatus and cleared by SendMailVerifyStatus, so it marks a status
     * request whose reply has not yet been applied.
     */
    private boolean waitingStatus;
    /**
     * Set when a code send succeeds. GetVerifyCodeExpiryTime clears it once the code has expired,
     * so each sent code can add at most one failure.
     */
    private boolean waitToVerify;//是否等待验证
    private boolean dailyLockStatus;//是否每日锁定
    private boolean accountVerifyLockStatus;//账号验证锁定状态
    private static final String m_strPrefKey_EmailAddress			= "MoJoy_Verify_Email_Address";
    private static final String m_strPrefKey_Prefix			= "MoJoy_Verify_Prefix";

    private static MoJoyMailVerify instance = null;
    /**
     * The first call creates the object and every later call returns it. ResetStatus clears the
     * fields rather than replacing the instance.
     */
    public static MoJoyMailVerify Instance(){
        if (instance == null)
            instance = new MoJoyMailVerify();
        return instance;
    }

    public boolean IsBind() {
        return bound;
    }

    public void SetVerifyPrefix(String verifyPrefix)
    {
        this.verifyPrefix = verifyPrefix;
    }

    public static void SetEmailAddressCache(String strEmail)
    {
        DictionaryPrefs.getInstance().setString(m_strPrefKey_EmailAddress, strEmail);
    }
    /**
     * Returns an empty string when nothing has been stored under the key.
     */
    public static String GetEmailAddressCache()
    {
        String strEmail = "";

        if(DictionaryPrefs.getInstance().hasValue(m_strPrefKey_EmailAddress))
        {
            strEmail = DictionaryPrefs.getInstance().getString(m_strPrefKey_EmailAddress, "");
        }

        return strEmail;
    }

    public static void SetPrefixCache(String strPrefixCache)
    {
        DictionaryPrefs.getInstance().setString(m_strPrefKey_Prefix, strPrefixCache);
    }
    public static String GetPrefixCache()
    {
        String strPrefixCache = "";

        if(DictionaryPrefs.getInstance().hasValue(m_strPrefKey_Prefix))
        {
            strPrefixCache = DictionaryPrefs.getInstance().getString(m_strPrefKey_Prefix, "");
        }

        return strPrefixCache;
    }

    public String GetVerifyPrefix()
    {
        return verifyPrefix;
    }

    public void SetBindMail(String bindMail) {
        this.bindMail = bindMail;
    }

    public String GetBindMail() {
        return bindMail;
    }

    public void SetBindStatus(boolean bool) {
        DictionaryPrefs.getInstance().setBoolean("MoJoyMailVerifyStatus", bool);
        bound = bool;
    }

    public boolean GetBindStatus() {
       return DictionaryPrefs.getInstance().getBoolean("MoJoyMailVerifyStatus", false);
    }

    public void SetBindFailCount(int count) {
        bindFailCount = count;
    }
    public int GetBindFailCount() {
        return bindFailCount;
    }

    public void SetBindFailHistory(int count) {
        bindFailHistory = count;
    }
    public int GetBindFailHistory() { return bindFailHistory; }

    /**
     * 取得验证码验证锁定剩余时间
     * @return 验证锁定剩余时间 返回0代表未锁定
     */
    public long GetBindFailTime() {
        // Example: with bindFailTime 1000 and a current time of 940, this returns 60. At 1010 the
        // difference is -10, which is clamped to 0 and means not locked.
        long time = bindFailTime - UjTools.GetSystemSeconds();
        return time <= 0 ? 0 : time;
    }

    public void SetBindFailTime(int time) {
        bindFailTime = UjTools.GetSystemSeconds() + time;
    }

    /**
     * 取得验证码到期剩余时间
     * @return 验证码到期剩余时间
     */
    public long GetVerifyCodeExpiryTime() {
        // This getter has side effects. The first call after expiry while waitToVerify is set adds
        // one to both failure counters, unless bound is set, and then clears waitToVerify. Because
        // SendMailVerifyStatus, SwitchToView and RequestVerify all call it, any of them can raise
        // the counts.
        long time = verifyCodeExpireTime - UjTools.GetSystemSeconds();
        if (time <= 0) {
            if (waitToVerify) {
                if (!bound) {
                    bindFailCount++;
                    bindFailHistory++;
                }
                waitToVerify = false;
            }
            return 0;
        }
        return time;
    }

    public void SetVerifyCodeExpiryTime(int time) {
        // Passing 0 sets the expiry to the current second, so the getter reports 0 at once.
        verifyCodeExpireTime = UjTools.GetSystemSeconds() + time;
    }

    /**
     * @return 验证码重发剩余时间
     */
    public int GetVerifyCodeResendTime() {
        long time = verifyCodeResendTime - UjTools.GetSystemSeconds();
        // Narrowed to int only after clamping, so the result is never negative.
        return time <= 0 ? 0 : (int) time;
    }

    public void SetVerifyCodeResendTime() {
        verifyCodeResendTime = UjTools.GetSystemSeconds() + MarsDefine.MAIL_VERIFYCODE_RESEND_TIME;
    }

    public int GetBindCodeRemainingCount() {
        // Example: if the maximum were 5 and bindFailCount were 7, the difference of -2 is floored
        // to 0.
        int count = MailVerifyConstants.MAX_BIND_ATTEMPTS - bindFailCount;
        return Math.max(count, 0);
    }

    public boolean IsWaitingStatus() {
        return waitingStatus;
    }

    public boolean IsWaitToVerify() {
        return waitToVerify;
    }
    public void SetIsWaitToVerify(boolean wait) {
        waitToVerify = wait;
    }

    public boolean GetDailyLockStatus() {
        return dailyLockStatus;
    }

    public void SetDailyLockStatus(int status) {
        // Only the exact value 1 locks; 0, 2 or any other value clears the flag.
        dailyLockStatus = status == 1;
    }

    public boolean GetAccountVerifyLockStatus() {
        return accountVerifyLockStatus;
    }

    public void SetAccountVerifyLockStatus(int status) {
        accountVerifyLockStatus = status == 1;
    }

    /**
     * 账号是否被锁定
     */
    public boolean GetLockStatus() {
        // Either lock blocks SwitchToView from opening any frame.
        return GetDailyLockStatus() || GetAccountVerifyLockStatus();
    }

    /**
     * Touches only the in-memory fields. The preferences and the static Callback are left
     * unchanged.
     */
    public void ResetStatus() {
        bound = false;
        bindFailCount = 0;
        bindFailHistory = 0;
        bindFailTime = 0L;
        verifyCodeExpireTime = 0L;
        verifyCodeResendTime = 0L;
        verifyPrefix = "";
        waitingStatus = false;
        waitToVerify = false;
        dailyLockStatus = false;
        accountVerifyLockStatus = false;
        bindMail = "";
    }

    /**
     * 发送更新状态
     */
    public void SendMailVerifyStatus() {
        // Order matters here. Building expireTime calls the expiry getter, which may increment
        // bindFailCount. failCount is read afterwards, so the outgoing message includes that
        // increment. The callback also fires before the message is sent.
        waitingStatus = false;
        String bind = bound ? "1" : "0";
        String dailyLock = GetDailyLockStatus() ? "1" : "0";
        String accountVerify = GetAccountVerifyLockStatus() ? "1" : "0";
        String time = String.valueOf(GetBindFailTime());
        String historyCount = String.valueOf(GetBindFailHistory());
        String expireTime = String.valueOf(GetVerifyCodeExpiryTime());
        String failCount = String.valueOf(bindFailCount);
        if (Callback != null)
        {
            Callback.OnStatusUpdated();
        }
        // Arguments in order: bind flag, remaining lock seconds, remaining expiry seconds, fail
        // count, history count, daily lock and account lock, each as a decimal string.
        sendMessage(MoJoyPlatform.MOJOY_PLATFORM_SEND_STATUS_MSG
                , bind, time, expireTime, failCount, historyCount, dailyLock, accountVerify);
    }

    public void UpdateStatusData(JSONObject data) {
        // All values are parsed before any setter runs. A missing key therefore throws
        // JSONException, which is logged, and no state is changed. A non-numeric value throws
        // NumberFormatException, which is not caught here and reaches the caller.
        try {
            int bindStatus = Integer.parseInt(data.getString("bind"));
            int failCount = Integer.parseInt(data.getString("bindFailCount"));
            int failTime = Integer.parseInt(data.getString("bindFailTime"));
            int historyCount = Integer.parseInt(data.getString("bindFailHistory"));
            int expireTime = Integer.parseInt(data.getString("verifyCodeExpiryTime"));
            int dailyBindLock = Integer.parseInt(data.getString("dailyLock"));
            int foreverLock = Integer.parseInt(data.getString("lockForever"));
            if (bindStatus == 1) {
                SetBindStatus(true);
                // bindMail is read only when bind is 1. When the account is unbound, the previous
                // address is kept.
                SetBindMail(data.getString("bindMail"));
            } else {
                SetBindStatus(false);
            }
            SetBindFailCount(failCount);
            // The server sends relative seconds, and these setters convert them into absolute
            // times.
            SetBindFailTime(failTime);
            SetVerifyCodeExpiryTime(expireTime);
            SetBindFailHistory(historyCount);
            SetDailyLockStatus(dailyBindLock);
            SetAccountVerifyLockStatus(foreverLock);
            SendMailVerifyStatus();
        } catch (JSONException e) {
            UjLog.LogErr(MoJoyMailVerify.class.getSimpleName(), e);
        }
    }

    public void SwitchToView() {
        // Checked in order: already bound shows a toast, then a locked account shows the lock
        // toast, then a still-valid code opens frame 999 with verifyType MoJoy, and anything else
        // opens frame 128.
        if (IsBind()) {
            ShowBoundToastMsg();
        } else {
            if(GetLockStatus()) {//账户已经被锁定
                ShowLockToastMsg();
            } else {//账户未被锁定
                if (GetVerifyCodeExpiryTime() > 0){
                    VerifyCodeFrameView.verifyType = VerifyCodeFrameView.VerifyCodeType.MoJoy;
                    FrameViewFactory.getInstance().switchToFrame(999);
                } else {
                    FrameViewFactory.getInstance().switchToFrame(128);
                }
            }
        }
    }

    /**
     * Every outbound platform message passes through here on channel "16".
     */
    protected void sendMessage(final String msg, final String... data) {
        MarsMain.Instance().SendMessage("16", msg, data);
    }


    public void RequestMailVerifyStatus() {
        // Set before the request so IsWaitingStatus reports true until the reply reaches
        // SendMailVerifyStatus.
        waitingStatus = true;
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 112, new String[0]);
    }

    /**
     * 发送验证码
     * @param address 邮箱地址
     * @return 0 为成功 其余失败
     */
    public int RequestSendVerifyCode(String  address) {
        // Returns 2 without sending when the address format is rejected. A return of 0 means only
        // that the request was sent.
        if(!UjTools.IsEmailAddress(address))
        {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return 2;
        }
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 113, new String[]{address});
        return 0;
    }

    public int RequestVerify(String verification) {
        // Returns 3 without sending once the code has expired. The expiry check itself may record
        // a failure.
        if (GetVerifyCodeExpiryTime() <= 0){
            UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_time_expired"));
            return 3;
        }
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 114, new String[]{verification});
        return 0;
    }

    public void SendRequestVerifyCodeResult(int error) {
        String msgContext = "";
        // True only for error 0. Any other code clears it, so a previously pending code is not
        // counted as failed when it expires.
        waitToVerify = error == 0;
        switch (error) {
            case 0:
                if(Callback != null)
                    Callback.OnVerifyCodeSent();
                msgContext = UjTools.GetStringResource("verifyCode_is_sending");
                break;
            case 2:
                if(Callback != null)
                    Callback.OnVerifyCodeRepeat();

                msgContext = UjTools.GetStringResource("email_verify_number_repeat_prompt");
                break;
            case 3://验证成功
                msgContext = UjTools.GetStringResource("email_verify_success");
                break;
            case 4://封锁
                // For codes 4 and 7, when the dialog is showing and the current frame is 128, the
                // view steps back one frame before the callback runs.
                if(FrameViewFactory.getInstance().getDialog().isShowing() && 128 == FrameViewFactory.getInstance().getCurrentFrameId()){
                    FrameViewFactory.getInstance().backToPreviousFrame();
                }
                if(Callback != null)
                    Callback.OnVerifyCodeSendFailed();

                msgContext = UjTools.GetStringResource("email_verify_day_locked");
                break;
            case 7:
                if(FrameViewFactory.getInstance().getDialog().isShowing() && 128 == FrameViewFactory.getInstance().getCurrentFrameId()){
                    FrameViewFactory.getInstance().backToPreviousFrame();
                }
                if(Callback != null)
                    Callback.OnVerifyCodeSendFailed();

                msgContext = UjTools.GetStringResource("verifyCode_locked");
                break;
            default:
                if(Callback != null)
                    Callback.OnVerifyCodeSendFailed();

                // Unlisted codes append the numeric code to the message, for example "… error
                // code:9".
                msgContext = UjTools.GetStringResource("email_verify_send_message_failed_prompt") + " error code:" + String.valueOf(error);
                break;
        }
        // The raw code is forwarded before the toast is shown, whichever branch ran.
        sendMessage(MoJoyPlatform.MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG,  error + "");
        UjTools.SafeToast(msgContext);
    }

    public void SendRequestBindResult(int error) {
        // Runs first, so the callback and toast fire before the bind status is updated below.
        SendVerifyResult(error == 0);
        switch (error)
        {
            case 0://验证成功
                SetBindStatus(true);
                // Zeroing the expiry makes SwitchToView stop opening the verify frame. Because
                // bound is already true, the expiry getter called inside SendMailVerifyStatus
                // clears waitToVerify without counting a failure.
                SetVerifyCodeExpiryTime(0);
                SendMailVerifyStatus();
                break;
            case 6:
                UjLog.LogErr("VERIFY FAIL !");
                break;
            case 5:
                UjLog.LogErr("ENTITY CREATE FAIL !");
                break;
        }
        // Every code is forwarded, including those the switch does not handle.
        sendMessage(MoJoyPlatform.MOJOY_PLATFORM_BIND_RESULT_MSG, Integer.toString(error));
    }

    public void TestServerMailContent() {
        // Sends request 85 with the single argument "2".
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 85, new String[]{"2"});
    }

    public void ShowLockToastMsg() {
        String message = "";
        // The account verify lock takes precedence, so when both locks are set only its message is
        // shown.
        if (GetAccountVerifyLockStatus()) { //验证码验证的 锁定信息
            message = UjTools.GetStringResource("verifyCode_locked");
        } else { //发送验证码的锁定信息
            message = UjTools.GetStringResource("email_verify_day_locked") ;
        }
        UjTools.SafeToast(message);
    }

    public void ShowBoundToastMsg() {
        // The address shown comes from MoJoyPlatform, not from this class's bindMail field.
        UjTools.SafeToast(String.format("%s%s", UjTools.GetStringResource("email_account_is_bound"), MoJoyPlatform.Instance().GetBindMail()));
    }


    public void SendVerifyResult(boolean success){
        // When Callback is null, only the toast appears.
        if (success && Callback != null)
            Callback.OnVerifySuccess();
        else if (!success && Callback != null)
            Callback.OnVerifyFailed();
        UjTools.SafeToast(success ? UjTools.GetStringResource("email_verify_success") : UjTools.GetStringResource("verifyCode_check_failed_prompt"));
    }

    /**
     * A single static listener shared by all callers. Each notification checks it for null first,
     * so it can be detached by setting it to null.
     */
    public static VerifyCallback Callback = null;
    public interface VerifyCallback{
        void OnStatusUpdated();
        void OnVerifyCodeRepeat();
        void OnVerifyCodeSent();
        void OnVerifyCodeSendFailed();
        void OnVerifySuccess();
        void OnVerifyFailed();
    }
}
