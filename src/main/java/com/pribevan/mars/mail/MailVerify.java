/*
 * Tracks the binding of an email address to the account through an emailed verify code, and relays
 * that state between the server, the UI and the platform layer. Outgoing requests go through
 * NetworkAgentManager with numeric request ids. Results come back through UpdateStatusData and the
 * Send...Result methods, which update the singleton's fields, notify the static Callback, show
 * toasts and forward a message through sendMessage. Timers are stored as absolute deadlines in
 * system seconds and read back as remaining seconds clamped at zero. The bind flag is also
 * persisted in DictionaryPrefs, while the other fields live only in memory.
 */
package com.pribevan.mars.mail;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import org.json.JSONException;
import org.json.JSONObject;

public class MailVerify {

    /**
     * Listener for verify events. Each notifying call site checks Callback for null first, so
     * leaving it unset only suppresses notifications.
     */
    public interface VerifyCallback {

        void onStatusChanged();

        void onNumberRepeat();

        void onVerifySuccess();

        void onVerifyFailed();

        void onCodeSending();

        void onRequestFailed();
    }

    /**
     * One listener shared by all callers; assigning a new one replaces the previous one.
     */
    public static VerifyCallback Callback = null;

    /**
     * Persists the prefix under "Verify_Prefix" in prefs, separately from the in-memory
     * verifyPrefix field; ResetStatus clears neither this key nor the email key.
     */
    public static void SetPrefixCache(String verifyPrefix) {
        DictionaryPrefs.getInstance().setString("Verify_Prefix", verifyPrefix);
    }

    public static String GetPrefixCache() {
        // The hasValue check makes an absent key read as "", the same result as a stored empty
        // string.
        if (DictionaryPrefs.getInstance().hasValue("Verify_Prefix"))
            return DictionaryPrefs.getInstance().getString("Verify_Prefix", "");
        return "";
    }

    public static void SetEmailAddressCache(String emailAddress) {
        DictionaryPrefs.getInstance().setString("Verify_Email_Address", emailAddress);
    }

    public static String GetEmailAddressCache() {
        if (DictionaryPrefs.getInstance().hasValue("Verify_Email_Address"))
            return DictionaryPrefs.getInstance().getString("Verify_Email_Address", "");
        return "";
    }

    private static MailVerify instance = null;

    public static MailVerify Instance() {
        // Created lazily on first use; every status field below lives in this single instance.
        if (instance == null)
            instance = new MailVerify();
        return instance;
    }

    /**
     * Mirrors the persisted "MailVerifyStatus" flag only when written through SetBindStatus.
     */
    private boolean bound = false;
    private int bindFailCount = 0;
    private int bindFailHistory = 0;
    /**
     * The three time fields below are absolute deadlines from UjTools.GetSystemSeconds, not
     * durations.
     */
    private long bindFailTime = 0;
    private long verifyCodeExpiryTime = 0;
    private long verifyCodeResendTime = 0;
    private String verifyPrefix;
    private boolean waitingStatus = false;
    private boolean waitToVerify = false;
    private boolean dailyLock = false;
    private boolean accountVerifyLockStatus = false;
    private String bindMail;

    public boolean GetAccountVerifyLockStatus() {
        return accountVerifyLockStatus;
    }

    public int GetBindCodeRemainingCount() {
        // Clamped so the count never goes negative: with a limit of 5 and 3 failures, 2 remain;
        // with 7 failures, 0 remain rather than -2.
        return Math.max(MailVerifyConstants.MAX_BIND_ATTEMPTS - bindFailCount, 0);
    }

    public int GetBindFailCount() {
        return bindFailCount;
    }

    public int GetBindFailHistory() {
        return bindFailHistory;
    }

    public long GetBindFailTime() {
        // Remaining lockout seconds: a deadline of 100 at time 60 gives 40; a deadline already
        // passed gives 0.
        long time = bindFailTime - UjTools.GetSystemSeconds();
        if (time <= 0)
            time = 0;
        return time;
    }

    public String GetBindMail() {
        return bindMail;
    }

    public boolean GetBindStatus() {
        return DictionaryPrefs.getInstance().getBoolean("MailVerifyStatus", false);
    }

    public boolean GetDailyLockStatus() {
        return dailyLock;
    }

    public boolean GetLockStatus() {
        return GetDailyLockStatus() || GetAccountVerifyLockStatus();
    }

    // An expired, still-unused verify code counts as a failed bind attempt.
    public long GetVerifyCodeExpiryTime() {
        long time = verifyCodeExpiryTime - UjTools.GetSystemSeconds();
        if (time <= 0) {
            // waitToVerify is cleared here, so each expired code is counted at most once, even
            // though this getter runs from several places (RequestVerify, SwitchToView,
            // SendMailVerifyStatus).
            if (waitToVerify) {
                if (!bound) {
                    bindFailCount++;
                    bindFailHistory++;
                }
                waitToVerify = false;
            }
            time = 0;
        }
        return time;
    }

    public int GetVerifyCodeResendTime() {
        long time = verifyCodeResendTime - UjTools.GetSystemSeconds();
        if (time <= 0) {
            time = 0;
        }
        // The cast happens after clamping, so the value is never negative.
        return (int) time;
    }

    public String GetVerifyPrefix() {
        return verifyPrefix;
    }

    public boolean IsBind() {
        return bound;
    }

    public boolean IsWaitToVerify() {
        return waitToVerify;
    }

    public boolean IsWaitingStatus() {
        return waitingStatus;
    }

    public void RequestMailVerifyStatus() {
        // Stays true until a status reply reaches SendMailVerifyStatus.
        waitingStatus = true;
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 80, new String[0]);
    }

    public int RequestSendVerifyCode(String mail) {
        // A malformed address returns 2 and never reaches the server. A return of 0 only means the
        // request was queued; the outcome arrives through SendRequestVerifyCodeResult.
        if (!UjTools.IsEmailAddress(mail)) {
            UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return 2;
        }
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 81, new String[]{mail});
        return 0;
    }

    public int RequestVerify(String code) {
        // The expiry check may itself record a failed attempt before 3 is returned.
        long expiryTime = GetVerifyCodeExpiryTime();
        if (expiryTime <= 0) {
            UjTools.SafeToast(UjTools.GetStringResource("email_verify_code_time_expired"));
            return 3;
        }
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 82, new String[]{code});
        return 0;
    }

    /**
     * Clears only memory: the persisted "MailVerifyStatus" flag stays, so GetBindStatus can still
     * return true after a reset.
     */
    public void ResetStatus() {
        bound = false;
        bindFailCount = 0;
        bindFailHistory = 0;
        bindFailTime = 0;
        verifyCodeExpiryTime = 0;
        verifyCodeResendTime = 0;
        verifyPrefix = "";
        waitingStatus = false;
        waitToVerify = false;
        dailyLock = false;
        accountVerifyLockStatus = false;
        bindMail = "";
    }

    public void SendMailVerifyStatus() {
        waitingStatus = false;
        String bindStatus = bound ? "1" : "0";
        String dailyLockStatus = GetDailyLockStatus() ? "1" : "0";
        String accountVerifyLockStatus = GetAccountVerifyLockStatus() ? "1" : "0";
        String bindFailTime = String.valueOf(GetBindFailTime());
        String bindFailHistory = String.valueOf(GetBindFailHistory());
        // Expiry is read before bindFailCount below, so a failure counted by this getter is
        // included in the count that is sent.
        String verifyCodeExpiryTime = String.valueOf(GetVerifyCodeExpiryTime());
        String bindFailCount = String.valueOf(this.bindFailCount);
        if (Callback != null) {
            Callback.onStatusChanged();
        }
        // The receiver reads these values by position, so keep this order: bind, fail time,
        // expiry, fail count, fail history, daily lock, account lock.
        sendMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG, new String[]{
                bindStatus,
                bindFailTime,
                verifyCodeExpiryTime,
                bindFailCount,
                bindFailHistory,
                dailyLockStatus,
                accountVerifyLockStatus});
    }

    public void SendRequestBindResult(int result) {
        // Callback and toast come first for every result; only result 0 then changes state.
        SendVerifyResult(result == 0);
        switch (result) {
            case 0:
                SetBindStatus(true);
                // Sets the expiry deadline to now. Because bound is already true, a later expiry
                // check clears waitToVerify without counting a failure.
                SetVerifyCodeExpiryTime(0);
                SendMailVerifyStatus();
                break;
            case 5:
                UjLog.LogErr("ENTITY CREATE FAIL !");
                break;
            case 6:
                UjLog.LogErr("VERIFY FAIL !");
                break;
            default:
                break;
        }
        sendMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG, new String[]{Integer.toString(result)});
    }

    public void SendRequestVerifyCodeResult(int result) {
        String promptStr = "";
        // Any non-zero result clears waitToVerify, so that code's expiry is never counted as a
        // failed bind.
        waitToVerify = result == 0;
        switch (result) {
            case 0:
                promptStr = "verifyCode_is_sending";
                if (Callback != null) {
                    Callback.onCodeSending();
                }
                break;
            case 2:
                promptStr = "email_verify_number_repeat_prompt";
                if (Callback != null) {
                    Callback.onNumberRepeat();
                }
                break;
            case 3:
                // Result 3 shows the success toast but fires no callback.
                promptStr = "email_verify_success";
                break;
            case 4:
                promptStr = "email_verify_day_locked";
                // Leaves frame 127 only when it is on screen and there is a frame to return to;
                // case 7 does the same.
                if (FrameViewFactory.getInstance().hasPreviousFrame() && FrameViewFactory.getInstance().getCurrentFrameId() == 127) {
                    FrameViewFactory.getInstance().backToPreviousFrame();
                }
                if (Callback != null)
                    Callback.onRequestFailed();
                break;
            case 7:
                promptStr = "verifyCode_locked";
                if (FrameViewFactory.getInstance().hasPreviousFrame() && FrameViewFactory.getInstance().getCurrentFrameId() == 127) {
                    FrameViewFactory.getInstance().backToPreviousFrame();
                }
                if (Callback != null)
                    Callback.onRequestFailed();
                break;
            default:
                // Returns early because promptStr is still empty. The toast appends the raw code:
                // result 9 shows the failure prompt followed by " error code:9".
                if (Callback != null)
                    Callback.onRequestFailed();
                sendMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[]{"" + result});
                UjTools.SafeToast(UjTools.GetStringResource("email_verify_send_message_failed_prompt") + " error code:" + String.valueOf(result));
                return;
        }
        sendMessage(MailVerifyPlatform.MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[]{"" + result});
        UjTools.SafeToast(UjTools.GetStringResource(promptStr));
    }

    public void SendVerifyResult(boolean isSuccess) {
        if (isSuccess && Callback != null) {
            Callback.onVerifySuccess();
        } else if (!isSuccess && Callback != null) {
            Callback.onVerifyFailed();
        }
        // The toast is shown whether or not a Callback is set.
        UjTools.SafeToast(UjTools.GetStringResource(isSuccess ? "email_verify_success" : "verifyCode_check_failed_prompt"));

    }

    public void SetAccountVerifyLockStatus(int lockForever) {
        // Only 1 counts as locked; 0, 2 or any other value clears the lock. SetDailyLockStatus
        // follows the same rule.
        accountVerifyLockStatus = lockForever == 1;
    }

    public void SetBindFailCount(int bindFailCount) {
        this.bindFailCount = bindFailCount;
    }

    public void SetBindFailHistory(int bindFailHistory) {
        this.bindFailHistory = bindFailHistory;
    }

    public void SetBindFailTime(int failTimeSeconds) {
        // Turns a relative duration into a deadline: 30 at time 1000 stores 1030. A duration of 0
        // reads back as 0 seconds remaining.
        bindFailTime = UjTools.GetSystemSeconds() + failTimeSeconds;
    }

    public void SetBindMail(String bindMail) {
        this.bindMail = bindMail;
    }

    public void SetBindStatus(boolean bStatus) {
        DictionaryPrefs.getInstance().setBoolean("MailVerifyStatus", bStatus);
        bound = bStatus;
    }

    public void SetDailyLockStatus(int lock) {
        dailyLock = lock == 1;
    }

    public void SetIsWaitToVerify(boolean waitToVerify) {
        this.waitToVerify = waitToVerify;
    }

    public void SetVerifyCodeExpiryTime(int expiryTimeSeconds) {
        verifyCodeExpiryTime = UjTools.GetSystemSeconds() + expiryTimeSeconds;
    }

    public void SetVerifyCodeResendTime() {
        // The resend window length comes from MarsDefine, not from the server.
        verifyCodeResendTime = UjTools.GetSystemSeconds() + MarsDefine.MAIL_VERIFYCODE_RESEND_TIME;
    }

    public void SetVerifyPrefix(String verifyPrefix) {
        this.verifyPrefix = verifyPrefix;
    }

    public void ShowBoundToastMsg() {
        UjTools.SafeToast(
                String.format("%s%s"
                        , UjTools.GetStringResource("email_account_is_bound")
                        , MailVerifyPlatform.Instance().GetBindMail()));
    }

    public void ShowLockToastMsg() {
        UjTools.SafeToast(
                UjTools.GetStringResource(
                        GetAccountVerifyLockStatus() ? "verifyCode_locked" : "email_verify_day_locked"));

    }

    public void SwitchToView() {
        // Checks run in priority order: bound, locked, a code still valid (frame 999 in email
        // mode), otherwise frame 127. The expiry check may record a failed attempt.
        if (IsBind()) {
            ShowBoundToastMsg();
        } else if (GetLockStatus()) {
            ShowLockToastMsg();
        } else if (GetVerifyCodeExpiryTime() > 0) {
            VerifyCodeFrameView.verifyType = VerifyCodeFrameView.VerifyCodeType.Email;
            FrameViewFactory.getInstance().switchToFrame(999);
        } else {
            FrameViewFactory.getInstance().switchToFrame(127);
        }
    }

    public void TestServerMailContent() {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 85, new String[]{"1"});
    }

    public void UpdateStatusData(JSONObject data) {
        try {
            // All numeric keys are parsed before any setter runs, so a missing key throws
            // JSONException and leaves every field unchanged.
            int bind = Integer.parseInt(data.getString("bind"));
            int bindFailCount = Integer.parseInt(data.getString("bindFailCount"));
            int bindFailTime = Integer.parseInt(data.getString("bindFailTime"));
            int bindFailHistory = Integer.parseInt(data.getString("bindFailHistory"));
            int verifyCodeExpiryTime = Integer.parseInt(data.getString("verifyCodeExpiryTime"));
            int dailyLock = Integer.parseInt(data.getString("dailyLock"));
            int accountVerifyLockStatus = Integer.parseInt(data.getString("lockForever"));
            if (bind == 1) {
                SetBindStatus(true);
                // bindMail is read only after the bind flag is already persisted; when bind is not
                // 1, the old bindMail value is kept.
                SetBindMail(data.getString("bindMail"));
            } else {
                SetBindStatus(false);
            }
            SetBindFailCount(bindFailCount);
            // The server sends relative seconds, which these setters turn into local deadlines.
            SetBindFailTime(bindFailTime);
            SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
            SetBindFailHistory(bindFailHistory);
            SetDailyLockStatus(dailyLock);
            SetAccountVerifyLockStatus(accountVerifyLockStatus);
            SendMailVerifyStatus();
        } catch (JSONException e) {
            UjLog.LogErr(MailVerify.class.getSimpleName(), e);
        }
    }

    protected void sendMessage(String msg, String[] resParam) {
        // Every platform message from this class goes out through MarsMain on channel "14".
        MarsMain.Instance().SendMessage("14", msg, resParam);
    }
}
