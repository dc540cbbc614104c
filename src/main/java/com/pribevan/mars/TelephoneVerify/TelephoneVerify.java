/*
 * Keeps one player's phone-binding verification state in a lazily created singleton: bind flag,
 * daily and total failure counters, two lock flags, and pass, code-expiry and retry times held as
 * absolute seconds. Request methods check that local state in a fixed order, return a small status
 * code, and only then send a numbered request through NetworkAgentManager. Result handlers update
 * the state, show a toast, notify the static Callback when one is set, and forward a message with
 * string parameters to MarsMain. Numbers are first rewritten by TelephoneNumberFixedFormat and
 * then checked by PhoneNumberFormatIsError, using server JSON rules when present and the
 * PhoneNumberPrefixes tables otherwise.
 */
package com.pribevan.mars.TelephoneVerify;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file TelephoneVerify.java
 * @class TelephoneVerify
 * @brief 手机认证相关逻辑
 *
 */
public class TelephoneVerify {



    /**
     * 手机认证回调
     */
    public interface VerifyCallback {
        /**
         * Fired by HandleVerifyCodeResult for server result 0, after the "sending" toast.
         */
        void onCodeSending();
        /**
         * Fired by CancelVerifyCode after the counters and locks are updated and before the
         * platform message.
         */
        void onCancelled();
        /**
         * Fired for result 1 only while a lock is active, and for any result other than 0 to 3.
         */
        void onSendFailed();
        void onBindSuccess();
        void onVerifyFailed();
        /**
         * Fired for send-code results 2 and 3.
         */
        void onNumberRejected();
        /**
         * Fired by SendTelephoneVerifyStatus before the status is forwarded to the platform.
         */
        void onStatusUpdated();
        void onAreaCodeListReceived();
    }

    /**
     * 唯一实体
     */
    private static TelephoneVerify instance = null;
    /**
     * Optional listener shared by all callers; every use in this class checks it for null first.
     */
    public static VerifyCallback Callback;

    /**
     * 绑定状态
     */
    private boolean bound = false;
    /**
     * 绑定失败次数(单日)
     */
    private int bindFailCount = 0;
    /**
     * 绑定失败次数(总共)
     */
    private int bindFailHistory = 0;
    /**
     * 还能绑定的时间 (类似 CD 的概念)
     */
    private long bindFailTime = 0;
    /**
     * 验证码到期时间
     */
    private long verifyCodeExpiry = 0;
    /**
     * 等待接收
     */
    private boolean waitingStatus = false;
    /**
     * 等待验证码
     */
    private boolean waitToVerify = false;

    /**
     * Absolute seconds until which the pass holds; CheckPass and GetPassTime compare it with the
     * current clock.
     */
    private long passTime = 0;
    /**
     * Set locally by CancelVerifyCode when a counter reaches its limit, or from server values
     * through the setters, where only 1 means locked.
     */
    private boolean dailyLockStatus = false;
    private boolean accountLocked = false;

    //玩家绑定手机号码
    private String boundPhoneNumber;
    //Server回传语系值
    private int languageCode = 0;
    /**
     * When true and reviseFormatList is non-null, number rewriting uses the server list;
     * SwitchToView also uses it to decide whether to refetch data for a changed language.
     */
    private boolean serverVerifyDataStatus;
    //Server回传手机验证码地区码格式
    private JSONObject serverAreaCodeList;
    //Server回传手机号码验证规则
    private JSONObject verifyPhoneNumberRule;
    //Server回传手机号码修正格式
    private JSONObject reviseFormatList;

    /**
     * 获取缓存的手机号码
     *
     * @return String 手机号码
     */
    public static String GetPhoneNumberCache() {
        // 在 DictionaryPrefs 定義手機號碼 K-V
        String PHONE_NUMBER = "Verify_Phone_Number";
        // Returns an empty string when nothing has been cached, so callers can test for emptiness.
        if (DictionaryPrefs.getInstance().hasValue(PHONE_NUMBER)) {
            return DictionaryPrefs.getInstance().getString(PHONE_NUMBER, "Phone number load error");
        }
        return "";
    }

    /**
     * 唯一实体
     *
     * @return TelephoneVerify.instance   TelephoneVerify 实体
     */
    public static TelephoneVerify Instance() {
        // The first call creates the instance; every later call returns the same one.
        if (null == instance) {
            instance = new TelephoneVerify();
        }
        return instance;
    }

    /**
     * 设置手机号码
     *
     * @param phoneNumber String， 手机号码
     */
    public static void SetPhoneNumberCache(String phoneNumber) {
        DictionaryPrefs.getInstance().setString("Verify_Phone_Number", phoneNumber);
    }

    /**
     * 取消验证码
     */
    public void CancelVerifyCode() {
        // Default text for a plain cancel; the lock checks below may replace it.
        String message =  UjTools.GetStringResource("verify_code_invalid_prompt");

        // A cancel counts as a failure only while unbound, and it raises the daily and the total
        // counter together.
        if (!IsBind()) {
            bindFailCount = bindFailCount + 1;
            bindFailHistory = bindFailHistory + 1;
        }
        // Example: with bindFailCount at 4, a cancel makes it 5, which reaches MAX_BIND_FAIL_COUNT
        // of 5 and sets the daily lock.
        if (bindFailCount >= TelephoneVerifyLimits.MAX_BIND_FAIL_COUNT) {
            dailyLockStatus = true;
            message = UjTools.GetStringResource("phone_verify_day_locked");
        }
        // Checked after the daily lock so the account-lock message wins when both limits trip on
        // the same cancel.
        if (bindFailHistory >= TelephoneVerifyLimits.MAX_BIND_FAIL_HISTORY) {
            accountLocked = true;
            message = UjTools.GetStringResource("verifyCode_locked");
        }
        // Clearing the expiry and waitToVerify stops GetVerifyCodeExpiryTime from counting this
        // same code as a failure again later.
        verifyCodeExpiry = 0;
        waitToVerify = false;

        UjTools.SafeToast(message);

        if (null != Callback) {
            Callback.onCancelled();
        }

        sendToPlatform(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_VERIFY_CODE_CANCELED_MSG);
    }

    /**
     * 判断是否通过手机验证
     *
     * @return Boolean
     */
    public boolean CheckPass() {
        // passTime of 0 is never in the future, so this is false until SetPassTime gives it a
        // positive duration.
        return passTime >= UjTools.GetSystemSeconds();
    }

    /**
     * 将秒转为 分:秒 字串
     *
     * @param totalLockTimeInSecond 秒的长度
     * @return String 时间字串
     */
    public String ConvertRemainTimeToString(long totalLockTimeInSecond){
        // Example: 125 seconds gives "02:05"; minutes are not capped, so 3600 gives "60:00".
        int Minutes = (int) (totalLockTimeInSecond / 60);
        int restSecond = (int) (totalLockTimeInSecond % 60);
        return String.format(Locale.getDefault(), "%02d:%02d", Minutes, restSecond);
    }

    /**
     * 获取账号验证锁定状态
     *
     * @return boolean，状态
     */
    public boolean GetAccountVerifyLockStatus() {
        return accountLocked;
    }

    /**
     * 获取国家代码
     *
     * @return String[] 国家代码列表
     */
    public String[] GetAreaCodeList(){
        return UjTools.GetAreaCodeList();
    }

    /**
     * 获取剩余绑定验证码次数
     *
     * @return int, 剩余次数
     */
    public int GetBindCodeRemainingCount(){
        // Clamped at zero, so a count of 7 against a limit of 5 yields 0, not -2.
        return Math.max(TelephoneVerifyLimits.MAX_BIND_FAIL_COUNT - bindFailCount, 0);
    }

    /**
     * 获取绑定验证码失败次数
     *
     * @return int 验证码次数
     */
    public int GetBindFailCount() {
        return bindFailCount;
    }

    /**
     * 获取绑定验证失败历史
     *
     * @return int
     */
    public int GetBindFailHistory() {
        return bindFailHistory;
    }

    /**
     * 获取绑定Time (类似 cd 的概念)
     *
     * @return long 时间差
     */
    public long GetBindFailTime() {
        //距离下次可以绑定的时间  距离0 说明可以绑定了
        long d = bindFailTime - UjTools.GetSystemSeconds();
        // A retry time already passed, or never set, reads as 0, meaning binding is allowed.
        if (d <= 0) d = 0;
        return d;
    }

    /**
     * 绑定手机号码
     *
     * @return String
     */
    public String GetBoundPhoneNumber(){
        return boundPhoneNumber;
    }

    /**
     * 获取单日验证码锁定状态
     *
     * @return boolean
     */
    public boolean GetDailyLockStatus() {
        return dailyLockStatus;
    }

    /**
     * 获取语系代码
     *
     * @return int 语系码
     */
    public int GetLanguageCode(){
        return languageCode;
    }

    /**
     * 获取锁定状态
     *
     * @return boolean
     */
    public boolean GetLockStatus(){
        // True when either the daily or the account-wide lock is set.
        return GetDailyLockStatus() || GetAccountVerifyLockStatus();
    }

    /**
     * 获取通过手机验证后的剩余有效时间
     *
     * @return long 剩余秒数
     */
    public long GetPassTime() {
        // Remaining pass seconds, clamped at zero; RequestPassVerify and
        // RequestTelephoneVerifyPass treat any positive value as already passed.
        long d = passTime - UjTools.GetSystemSeconds();
        if (d < 0) d = 0;
        return d;
    }

    /**
     * 获取由服务器回传的列表
     *
     * @return JSONObject
     */
    public JSONObject GetServerAreaCodeList() {
        return serverAreaCodeList;
    }

    /**
     * 获取服务器验证资料状态
     *
     * @return boolean
     */
    public boolean GetServerVerifyDataStatus() {
        return serverVerifyDataStatus;
    }

    /**
     * 获取验证码过期时间
     *
     * @return long verifyCodeExpiry - UjTools.GetSystemSeconds()
     */
    public long GetVerifyCodeExpiryTime() {
        // Besides returning remaining seconds, this getter records a failure once when a pending
        // code has expired.
        long d = 0;
            d = verifyCodeExpiry - UjTools.GetSystemSeconds();
            if (d <= 0)
            {
                // waitToVerify is cleared here, so only the first call after expiry counts the
                // failure. Example: an unbound player whose code lapsed gets both counters raised
                // by one on the next status check, and later calls return 0 with no change.
                if (waitToVerify)
                {
                    if (!IsBind())
                    {
                        bindFailCount = bindFailCount + 1;
                        bindFailHistory = bindFailHistory + 1;
                    }
                    waitToVerify = false;
                }
                d = 0;
            }
        return d;
    }

    /**
     * 处理手机验证码回传结果
     *
     * @param result      状态码
     * @param phoneNumber 手机号码
     */
    public void HandleVerifyCodeResult(int result, String phoneNumber) {
        String message;
        // Any result other than 0 clears the waiting flag, so a failed send never triggers the
        // expiry-based failure count.
        waitToVerify = result == 0 ? true:false;

        switch (result) {
            case 0:
                message = UjTools.GetStringResource("verifyCode_is_sending");
                UjTools.SafeToast(message);
                if (null != Callback) {
                    Callback.onCodeSending();
                }
                break;

            case 1:
                // Result 1 produces no toast or callback unless a lock is active.
                if (GetLockStatus()) {
                    ShowLockToastMsg();

                    // 锁定时关闭手机验证页面
                    if (FrameViewFactory.getInstance().getDialog().isShowing()) {
                        // Frame 123 is the phone page SwitchToView opens; the dialog is stepped
                        // back only when that page is the current one.
                        if (FrameViewFactory.getInstance().getCurrentFrameId() == 123) {
                            FrameViewFactory.getInstance().backToPreviousFrame();
                        }
                    }

                    if (null != Callback) {
                        Callback.onSendFailed();
                    }
                }
                break;

            case 2:
                message = UjTools.GetStringResource("phone_verify_number_repeat_prompt");
                UjTools.SafeToast(message);

                if (null != Callback) {
                    Callback.onNumberRejected();
                }
                break;

            case 3:
                ShowBoundToastMsg();

                if (null != Callback) {
                    Callback.onNumberRejected();
                }
                break;

            default:
                message = UjTools.GetStringResource("phone_verify_send_message_failed_prompt");
                // The numeric result is appended so an unexpected code shows in the toast, e.g.
                // "... ( 9 )".
                message = message + " ( " + result + " )";
                UjTools.SafeToast(message);

                if (null != Callback) {
                    Callback.onSendFailed();
                }
                break;
        }

        // The platform receives the result and the number for every result, whichever branch ran.
        sendToPlatform(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG,
                Integer.toString(result),
                phoneNumber);
    }

    /**
     * 判断是否已绑定账号
     *
     * @return boolean
     */
    public boolean IsBind() {
        return bound;
    }

    /**
     * 判断是否在等待验证码验证
     *
     * @return Boolean
     */
    public boolean IsWaitToVerify(){
        return waitToVerify;
    }

    /**
     * 判断是否在等待状态回传
     *
     * @return Boolean
     */
    public boolean IsWaitingStatus(){
        return waitingStatus;
    }

    /**
     * 判断手机号码格式是否错误
     *
     * @param phoneNumber 手机号码
     * @return boolean
     */
    public boolean PhoneNumberFormatIsError(String phoneNumber) {
        boolean ret = true;
        UjLog.LogErr("傳進來修改過後的手機 : " + phoneNumber);

        // The length is the key into both the server rules and the local PREFIXES_BY_LENGTH table.
        int length = phoneNumber.length();

        // 從 Server 取得特定手機判斷條件
        if (verifyPhoneNumberRule != null) {
            try {
                // Server rules run only when an entry exists for this exact length; that entry's
                // prefixes are tried first, then the "99" entry. If no prefix matches and "99" is
                // absent, getJSONObject throws, the catch logs it and the result stays true,
                // meaning an error.
                if (!verifyPhoneNumberRule.isNull(String.valueOf(length))) {
                    // 特定長度需指定條件的 手機號碼驗證
                    String[] lengthArray = {String.valueOf(length), "99"};

                    for (int index = 0; index < lengthArray.length; index++) {
                        // 取得前幾碼符合特定條件
                        JSONObject checkRule = verifyPhoneNumberRule.getJSONObject(lengthArray[index]);
                        // 取得所有 key
                        Iterator<String> keys = checkRule.keys();
                        // 依據 key 取得起始碼 並驗證
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // indexOf == 0 is a starts-with test; the first key whose prefix
                            // matches decides the result.
                            if(phoneNumber.indexOf(checkRule.getString(key)) == 0){
                                // 符合起始碼 如果是 99 再檢查長度需在 9 ~ 18 之間
                                if(lengthArray[index].equals("99")){
                                    // A "99" match is accepted only for lengths 9 to 18, so a
                                    // 20-character number is still an error.
                                    ret = phoneNumber.length() < 9 || phoneNumber.length() > 18;
                                } else {
                                    ret = false;
                                }
                                // 驗證 & 長度 符合 return
                                return ret;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                UjLog.LogErr(TelephoneVerify.class.getSimpleName(), e);
            }
        } else {
            // 從 Local 取得 手機前幾碼判斷
            List<String> prefixesArray = PhoneNumberPrefixes.PREFIXES_BY_LENGTH.get(length);

            // Local check: valid only if the number starts with a prefix listed for its exact
            // length. Example: "+85291234567" has length 12 and starts with "+852", so it is
            // valid.
            if(prefixesArray != null && prefixesArray.size() > 0){
                for (int index = 0; index < prefixesArray.size(); index++) {

                    if(phoneNumber.indexOf(prefixesArray.get(index)) == 0){
                        ret = false;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 请求以验证码通过手机验证
     * 发包
     *
     * @param verifyCode 认证码
     * @return 7 没有绑定
     * @return 8 已经在通过期内
     * @return 3 验证码已过期
     * @return 0 已发送请求
     */
    public int RequestPassVerify(String verifyCode) {
        // Checks run in order, so an unbound player gets 7 even when a code is still live.
        if (!IsBind())
        {
            return 7;
        }
        if (GetPassTime() > 0)
        {
            return 8;
        }
        // This call can itself record an expired-code failure before the method returns 3.
        if (GetVerifyCodeExpiryTime() <= 0)
        {
            return 3;
        }
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 29, new String[]{verifyCode});
        return 0;
    }

    /**
     * 请求手机验证码
     *
     * @param phoneNumber 手机号码
     * @return 4 已经绑定
     * @return 5 锁定中
     * @return 2 手机号码格式错误
     * @return 6 验证码仍在有效期内
     * @return 0 已发送请求
     */
    public int RequestSendVerifyCode(String phoneNumber) {
        // Checks run in order: bound, locked, empty, bad format, code still live. Only a number
        // passing all of them is cached and sent as request 26.
        if (IsBind())
        {
            ShowBoundToastMsg();
            return 4;
        }
        if (GetLockStatus())
        {
            ShowLockToastMsg();
            return 5;
        }

        if (phoneNumber.isEmpty())
        {
            UjTools.SafeToast(UjTools.GetStringResource("phone_number_hint"));
            return  2;
        }

        // The rewritten number, not the raw input, is validated, cached and sent.
        String fixNumber = TelephoneNumberFixedFormat(phoneNumber);
        if (PhoneNumberFormatIsError(fixNumber))
        {
            UjTools.SafeToast(UjTools.GetStringResource("phone_verify_format_prompt"));
            return 2;
        }
        // A live code blocks a new request, so the player must wait for expiry or cancel first.
        if (GetVerifyCodeExpiryTime() > 0)
        {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_is_sending"));
            return 6;
        }

        SetPhoneNumberCache(fixNumber);

        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 26, new String[]{fixNumber});

        return 0;
    }

    /**
     * 透过手机验证通过验证期
     * 发包
     *
     * @return 7 没有绑定
     * @return 8 已经在通过期内
     * @return 6 验证码仍在有效期内
     * @return 0 已发送请求
     */
    public int RequestTelephoneVerifyPass() {
        // Request 28 carries no arguments and needs a bound account with no live code and no
        // current pass.
        if (!IsBind())
        {
            return 7;
        }
        if (GetPassTime() > 0)
        {
            return 8;
        }
        if (GetVerifyCodeExpiryTime() > 0)
        {
            return 6;
        }
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 28, new String[0]);
        return 0;
    }

    /**
     *  请求手机认证状态
     */
    public void RequestTelephoneVerifyStatus() {
        // Stays true until SendTelephoneVerifyStatus clears it once the status has arrived.
        waitingStatus = true;
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 25, new String[0]);
    }

    /**
     * 请求手机验证码验证
     * 发包
     *
     * @param verifyCode 手机验证码
     * @return 3 验证码已过期
     * @return 0 已发送请求
     */
    public int RequestVerify(String verifyCode){

        // Checks only the code's expiry, not the bind or lock state, before sending request 27.
        if (GetVerifyCodeExpiryTime() <= 0)
        {
            UjTools.SafeToast(UjTools.GetStringResource("verifyCode_timeout"));
            return 3;
        }
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 27, new String[]{verifyCode});
        return 0;

    }

    /**
     * 处理绑定结果并告知平台
     *
     * @param result 状态码
     */
    public void SendBindResult(int result) {
        String retMessage = "";
        // Result 0 is success; result 6 and every other code give the same failure text, but only
        // the other codes have their number appended.
        if (result == 0) { //成功
            retMessage = UjTools.GetStringResource("phone_verify_success");
            UjTools.SafeToast(retMessage);
            if (null != Callback) Callback.onBindSuccess();
        } else if (result == 6) {
            retMessage = UjTools.GetStringResource("verifyCode_check_failed_prompt");
            UjTools.SafeToast(retMessage);
            if (null != Callback) Callback.onVerifyFailed();
        } else {
            retMessage = UjTools.GetStringResource("verifyCode_check_failed_prompt");
            retMessage = retMessage + " : " + result;
            UjTools.SafeToast(retMessage);
            if (null != Callback) Callback.onVerifyFailed();
        }

        // The platform is told the result whichever branch ran.
        sendToPlatform(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, Integer.toString(result));
    }

    /**
     * 告知回传通过的结果
     *
     * @param result int, 是否成功
     */
    public void SendRequestPassResult(int result){
        // Forwards the result unchanged and touches no local state.
        sendToPlatform(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, Integer.toString(result));
    }

    /**
     * 回传手机验证数据
     */
    public void SendTelephoneVerifyStatus() {
        // Marks the status request started by RequestTelephoneVerifyStatus as answered.
        waitingStatus = false;

        String isBind = IsBind() ? "1" : "0";
        String dailyLock = GetDailyLockStatus() ? "1" : "0";
        String lockForever = GetAccountVerifyLockStatus() ? "1" : "0";

        String bindFailTime = GetBindFailTime() + "";
        String bindFailHistory = GetBindFailHistory() + "";
        // This call may count an expired-code failure; bindFailCount is read after it and includes
        // that failure, while bindFailHistory was read before it.
        String verifyCodeExpiryTime = GetVerifyCodeExpiryTime() + "";
        String passTime = GetPassTime() + "";
        String bindFailCount = this.bindFailCount + "";

        if (null != Callback) Callback.onStatusUpdated();
        sendToPlatform(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG,
                isBind,
                bindFailTime,
                verifyCodeExpiryTime,
                passTime,
                bindFailCount,
                bindFailHistory,
                dailyLock,
                lockForever);
    }

    /**
     * 设置账号验证锁定状态
     *
     * @param lockStatus 是否锁定
     */
    public void SetAccountVerifyLockStatus(int lockStatus){
        // Only the value 1 sets the lock; any other value clears it.
        accountLocked = lockStatus == 1;
    }

    /**
     * 设置验证码次数
     *
     * @param count int，次数
     */
    public void SetBindFailCount(int count){
        this.bindFailCount = count;
    }

    /**
     * 设置验证码历史次数
     *
     * @param history int, 历史次数
     */
    public void SetBindFailHistory(int history){
        this.bindFailHistory = history;
    }

    /**
     * 设定绑定时间戳
     *
     * @param bindFailTime int，时间戳， 单位是秒
     */
    public void SetBindFailTime(int bindFailTime){
        // Converts the server's relative seconds into an absolute time. Example: now 1000 and 300
        // gives 1300, so GetBindFailTime reports 300, then less as time passes.
        this.bindFailTime = UjTools.GetSystemSeconds() + bindFailTime;
    }

    /**
     * 设定绑定状态
     *
     * @param status bool 状态
     */
    public void SetBindStatus(boolean status){
        // The flag is persisted in DictionaryPrefs as well as held in memory.
        String BIND_INFO = "TelephoneVerifyStoreBindStatus";
        DictionaryPrefs.getInstance().setBoolean(BIND_INFO, status);
        this.bound = status;
    }

    /**
     * 设置绑定手机号码
     *
     * @param phoneNumber String 手机号码
     */
    public void SetBoundPhoneNumber(String phoneNumber){
        boundPhoneNumber = phoneNumber;
    }

    /**
     * Same convention as the account lock: only 1 sets the daily lock.
     */
    public void SetDailyLockStatus(int lockStatus){
        dailyLockStatus = lockStatus == 1;
    }

    /**
     * 设定语系代码
     *
     * @param languageCode int 语系码
     */
    public void SetLanguageCode(int languageCode){
        this.languageCode = languageCode;
    }

    /**
     * 设置通过时间戳
     *
     * @param passTime int 时间戳
     */
    public void SetPassTime(int passTime){
        // Relative seconds become an absolute end time; 0 leaves no pass.
        this.passTime = UjTools.GetSystemSeconds() + passTime;
    }

    /**
     * 设定回传修改的列表
     *
     * @param reviseFormatList JSONObject 修改列表
     */
    public void SetReviseFormatList(JSONObject reviseFormatList) {
        this.reviseFormatList = reviseFormatList;
    }

    /**
     * 设定服务器回传的地区码列表
     *
     * @param areaCodeList JSONObject 地区码列表
     */
    public void SetServerAreaCodeList(JSONObject areaCodeList) {
        this.serverAreaCodeList = areaCodeList;
    }

    /**
     * 设定是否使用服务器回传的验证资料
     *
     * @param isServerdoVerify 是否使用
     */
    public void SetServerVerifyDataStatus(boolean isServerdoVerify) {
        this.serverVerifyDataStatus = isServerdoVerify;
    }

    /**
     * 设定手机验证码期限时间戳
     *
     * @param expiryCode int 手机验证码期限
     */
    public void SetVerifyCodeExpiryTime(int expiryCode){
        // Relative seconds become an absolute expiry; 0 or less means no live code.
        this.verifyCodeExpiry = UjTools.GetSystemSeconds() + expiryCode;
    }

    /**
     * 设定服务器回传的手机验证规则
     *
     * @param verifyRule JSONObject 规则
     */
    public void SetVerifyPhoneNumberRule(JSONObject verifyRule){
        this.verifyPhoneNumberRule = verifyRule;
    }

    /**
     * 绑定信息呈现
     */
    public void ShowBoundToastMsg() {
        String message = UjTools.GetStringResource("phone_account_is_bound");
        //附上绑定的手机号码
        message = String.format("%s%s", message, GetBoundPhoneNumber());
        UjTools.SafeToast(message);
    }

    /**
     * 锁定信息呈现
     */
    public void ShowLockToastMsg() {
        String msg = "";
        // The account-wide lock message takes priority over the daily one.
        if (GetAccountVerifyLockStatus()) {
            msg = UjTools.GetStringResource("verifyCode_locked");
        } else {
            msg = UjTools.GetStringResource("phone_verify_day_locked");
        }

        UjTools.SafeToast(msg);
    }

    /**
     * 切换至手机验证页面
     */
    public void SwitchToView() {
        //切换页面前会做的檢查

        //1. 如果已经绑定过了
        if (IsBind()) {
            // Checks run in order: bound, locked, live code; only when all pass does the phone
            // page open.
            ShowBoundToastMsg();
            return;
        }

        //2. 锁定中不能操作
        if (GetLockStatus()) {
            ShowLockToastMsg();
            return;
        }

        //3. 已经送出验证码了
        if (GetVerifyCodeExpiryTime() > 0) {
            // The type is set before switching, so frame 999 opens as phone-code entry while a
            // code is still live.
            VerifyCodeFrameView.verifyType = VerifyCodeFrameView.VerifyCodeType.Phone;
            FrameViewFactory.getInstance().switchToFrame(999);
            return;
        }

        // 检查语系,请求拉正确资料
        if (Instance().GetServerVerifyDataStatus()){
            // Request 83 is sent only when server data is in use and its language differs from the
            // SDK's, without waiting for a reply.
            if(Instance().GetLanguageCode() != UjTools.GetSDKLanguage()){
                NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 83, null);
            }
        }

        //以上检查没问题
        FrameViewFactory.getInstance().switchToFrame(123);
    }

    /**
     * 国际手机前码 修订将SDK版的手机转换成服务器版的电话格式
     *
     * @param phoneNumber String 手机号码
     * @return String
     */
    public String TelephoneNumberFixedFormat(String phoneNumber) {
        // A number with no matching prefix is returned unchanged.
        String fixNumber =  phoneNumber;

        Iterator<String> keySet = null;
        // Prefixes come from the server list only when server data is enabled and the list was
        // set; otherwise from the local table.
        if (serverVerifyDataStatus && reviseFormatList != null) {
            // 从 Server 取得前码
            keySet = reviseFormatList.keys();
        } else {
            keySet = PhoneNumberPrefixes.PREFIX_REPLACEMENTS.keySet().iterator();
        }

        while (keySet.hasNext()) {
            String prefix = keySet.next();
            // The first matching prefix in iteration order wins; in the local table no key is a
            // prefix of another, so at most one can match.
            if (phoneNumber.indexOf(prefix) == 0) {
                fixNumber = "";
                // Every '+' is stripped, then the bare prefix is replaced by a replacement that
                // starts with '+'. Example: "010" on "01012345678" gives "+821012345678", which
                // has 13 characters and starts with "+821", so it passes the local check.
                String number = phoneNumber.replace("+", "");
                String plainPrefix = prefix.replace("+", "");
                if (serverVerifyDataStatus && reviseFormatList != null) {
                    try {
                        // If the server entry cannot be read, fixNumber stays empty and that empty
                        // string is returned.
                        fixNumber = number.replaceFirst(plainPrefix, reviseFormatList.getString(prefix));
                    } catch (JSONException e) {
                        UjLog.LogErr(TelephoneVerify.class.getSimpleName(), e);
                    }
                } else {
                    fixNumber = number.replaceFirst(plainPrefix, PhoneNumberPrefixes.PREFIX_REPLACEMENTS.get(prefix));
                }
                return fixNumber;
            }
        }
        return fixNumber;
    }

    /**
     * 发送测试短信内容
     *
     * @param smsContent string 短信内容
     */
    public void TestServerSMSContent(String smsContent){
        // Sends the given text as request 84 and keeps no local state.
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 84, new String[]{smsContent});
    }

    /**
     * 更新状态数据
     *
     * @param verifyData JSONObject, 状态value
     */
    public void UpdateStatusData(JSONObject verifyData) {
        try {
            // All fields arrive as strings and are parsed to int; only JSONException is caught, so
            // a non-numeric value raises NumberFormatException out of this method.
            int bind = Integer.parseInt(verifyData.getString("bind"));
            int bindFailCount = Integer.parseInt(verifyData.getString("bindFailCount"));
            int bindFailTime = Integer.parseInt(verifyData.getString("bindFailTime"));
            int bindFailHistory = Integer.parseInt(verifyData.getString("bindFailHistory"));
            int verifyCodeExpiryTime = Integer.parseInt(verifyData.getString("verifyCodeExpiryTime"));
            int passTime = Integer.parseInt(verifyData.getString("passTime"));
            int dailyLock = Integer.parseInt(verifyData.getString("dailyLock"));
            int lockForever = Integer.parseInt(verifyData.getString("lockForever"));

            // The bound number is read only when bound; when unbound the previous number is kept.
            if (bind == 1) {
                SetBindStatus(true);
                SetBoundPhoneNumber(verifyData.getString("boundPhoneNumber"));
            }else {
                SetBindStatus(false);
            }
            // The setters turn the server's relative second values into absolute times based on
            // the current clock.
            SetBindFailCount(bindFailCount);
            SetBindFailTime(bindFailTime);
            SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
            SetPassTime(passTime);
            SetBindFailHistory(bindFailHistory);
            SetDailyLockStatus(dailyLock);
            SetAccountVerifyLockStatus(lockForever);

            // The refreshed state is passed on at once to the callback and the platform.
            SendTelephoneVerifyStatus();

        } catch (JSONException e) {
            UjLog.LogErr(TelephoneVerify.class.getSimpleName(), e);
        }
    }

    /* ===================================================================================================== */

    /**
     * 发送给 Handler
     *
     * @param msg    String， message
     * @param params String[], 数组
     */
    protected void sendToPlatform(String msg, String... params) {
        // Every platform message goes out with the fixed first argument "7".
        MarsMain.Instance().SendMessage(
                "7",
                msg,
                params
        );
    }

    /**
     * Clears the waiting flag without counting a failure, unlike the expiry path in
     * GetVerifyCodeExpiryTime.
     */
    public void clearIsWaitToVerify(){
        waitToVerify = false;
    }
}
