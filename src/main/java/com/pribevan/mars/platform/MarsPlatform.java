/*
 * Acts as a static facade between the host game and the SDK: host calls open SDK frames and web
 * views, start voice and image uploads, and send raw protocol requests. Inbound results take the
 * other path: DoMessageProcess takes a string message id, finds the matching MsgProcess* method in
 * a map the constructor builds, and invokes it reflectively. That handler forwards the args to the
 * static Callback, or logs an error when no callback is set. The login and user-center panels
 * depend on the global MarsDefine.CLIENT_SETTING_STATUS; when settings are not yet replied they
 * send a settings request and start WaitSettigs, which polls that status and then runs the
 * matching _inner* method. Upload calls first check DSSManager state and report each refusal with
 * a result message whose first element is "0".
 */
package com.pribevan.mars.platform;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.FanPageMgr.FanPageMgr;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.prefs.PlayerPrefs;
import com.pribevan.mars.core.common.prefs.SettingsPrefs;
import com.pribevan.mars.core.common.ConfigData;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.AdvertisingIdManager;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.recordofvoice.VoicePlayer;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton reached through Instance(); the constructor fills messageMethods, so handler lookup
 * only works on an instance built by this constructor. The value 13 given to super is also the
 * first argument of the login request in DoLogin.
 */
public class MarsPlatform extends BasePlatform {

    /**
     * Implemented by the host and stored in Callback. Each method receives, unchanged, the
     * String[] that came with the message; the upload-result methods are chosen by the handlers
     * below from the first element of that array.
     */
    public static interface MessageProcess {
        void doMsgProcessDelegateTest(String[] messages);
        void doMsgProcessDelegateError(String[] messages);
        void doMsgProcessDelegateSuccess(String[] messages);
        void doMsgProcessDelegateBindSuccess(String[] messages);
        void doMsgProcessDelegateUnBindSuccess(String[] messages);
        void doMsgProcessPasswordModified(String[] messages);
        void doMsgProcessPasswordHadBeenModified(String[] messages);
        void doMsgProcessDelegateNetError(String[] messages);
        void doMsgProcessDelegateAdditionalProtocol(String[] messages);
        void doMsgProcessClearUserInfo(String[] messages);
        void doMsgProcessVoiceMessageUploadSuccess(String[] messages);
        void doMsgProcessVoiceMessageUploadFail(String[] messages);
        void doMsgProcessVoicePersonalUploadSuccess(String[] messages);
        void doMsgProcessVoicePersonalUploadFail(String[] messages);
        void doMsgProcessVoicePlayComplete(String[] messages);
        void doMsgProcessVoicePlayError(String[] messages);
        void doMsgProcessLoginViewClose(String[] messages);
        void doMsgProcessUserCancelVoicePermission(String[] messages);
        void doMsgProcessVoicePermissionDeny(String[] messages);
        void doMsgProcessImagePersonalUploadSuccess(String[] messages);
        void doMsgProcessImagePersonalUploadFail(String[] messages);
        void doMsgProcessImageMessageUploadSuccess(String[] messages);
        void doMsgProcessImageMessageUploadFail(String[] messages);
        void doMsgProcessUserRuleNeedUpdate(String[] messages);
        void doMsgProcessGetUJWebURL(String[] messages);
        void doMsgProcessGetSettingComplete(String[] messages);
        void doMsgProcessNeedRelogin(String[] messages);
        void doMsgProcessVoiceRecordComplete(String[] messages);
        void doMsgProcessReplyUserRuleInfo(String[] messages);
        void doMsgProcessSyncPGSDataResult(String[] messages);
        void doMsgProcessAccountDeleted(String[] messages);
        void doMsgProcessRequestDeleteAccountSuccess(String[] messages);
        void doMsgProcessRequestDeleteAccountFailure(String[] messages);
        void doMsgProcessRequestRestoreAccountSuccess(String[] messages);
        void doMsgProcessRequestRestoreAccountFailure(String[] messages);
        void doMsgProcessInitMSDKCompleted(String[] messages);
        void doMsgProcessInitMSDKFailed(String[] messages);
    }

    /**
     * Static and shared by every handler. Each handler copies it into a local before the null
     * check, so the check and the call use the same reference even if another thread reassigns
     * this field in between.
     */
    public static MessageProcess Callback;

    /**
     * These strings are the keys of messageMethods. The fields are public and not final, but the
     * constructor copies their values into the map, so reassigning one later does not change the
     * key a handler is already stored under.
     */
    public static String MARS_PLATFORM_TEST_MSG = "0";
    public static String MARS_PLATFORM_MSG_SUCCESS = "1";
    public static String MARS_PLATFORM_MSG_ERROR = "2";
    public static String MARS_PLATFORM_MSG_NET_ERROR = "3";
    public static String MARS_PLATFORM_MSG_BIND_SUCCESS = "4";
    public static String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "5";
    public static String MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED = "6";
    public static String MARS_PLATFORM_MSG_ADD_PROTOCOL = "9";
    public static String MARS_PLATFORM_MSG_CLEAR_USERINFO = "10";
    public static String MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT = "11";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE = "12";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_ERROR = "13";
    public static String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "14";
    public static String MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION = "15";
    public static String MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY = "16";
    public static String MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT = "17";
    public static String MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT = "18";
    public static String MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE = "19";
    public static String MARS_PLATFORM_MSG_GET_UJ_WEB_URL = "20";
    public static String MARS_PLATFORM_MSG_UNBIND_SUCCESS = "21";
    public static String MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE = "22";
    public static String MARS_PLATFORM_MSG_NEED_RELOGIN = "23";
    public static String MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT = "24";
    public static String MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE = "25";
    public static String MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO = "26";
    public static String MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT = "27";
    public static String MARS_PLATFORM_MSG_ACCOUNT_DELETED = "28";
    public static String MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS = "29";
    public static String MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE = "30";
    public static String MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED = "31";
    public static String MARS_PLATFORM_MSG_INIT_MSDK_FAILED = "32";
    public static String MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS = "33";
    public static String MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE = "34";
    public static String MARS_PLATFORM_MSG_SHOW_MESSAGE = "35";

    /**
     * Set to true only in MsgProcessDelegateGetSettingComplete and never cleared in this class;
     * IsGetSettingComplete reports it.
     */
    private static boolean settingComplete = false;
    /**
     * Created on the first Instance() call and reused after that.
     */
    private static MarsPlatform instance = null;
    /**
     * Chosen once, when the class loads, from MarsDefine.ENABLE_EXTERNAL_STORAGES; when that flag
     * is off the permission flow in _innerOpenLoginAccountPanel checks an empty array.
     */
    private static String[] requiredPermissions = (MarsDefine.ENABLE_EXTERNAL_STORAGES) ?
            new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
            : new String[] {};

    // message id -> handler method, invoked by reflection in DoMessageProcess
    private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<>());

    /**
     * Only logs and reports success; no other setup happens here.
     */
    @Override
    protected boolean DoInitialize(Object[] args) {
        UjLog.LogInfo("MarsPlatform : do init");
        return true;
    }

    /**
     * Expects args[0] to be the account id and args[1] the access token. Fewer than two elements,
     * or elements that are not Strings, throw here, and nothing in this method catches that.
     */
    @Override
    protected boolean DoLogin(Object[] args) {
        UjLog.LogInfo("MarsPlatform : do login");

        int i=0;
        String id = (String)args[i++];
        String accessToken = (String)args[i++];
        // The two values are joined with a comma, so id "a1" and token "t9" are sent as "a1,t9".
        // The 13 matches the value the constructor passes to super.
        LoginMgr.Instance().RequestHashedAccountIdBySnsV2(13, id + "," + accessToken);
        return true;
    }

    /**
     * Looks up the handler for the message id and invokes it; any failure is only printed. An id
     * with no entry leaves method null, so invoke throws a NullPointerException that is caught
     * below, and no callback runs.
     */
    public void DoMessageProcess(String message, String[] args){
        Method method = null;
        // The String[] is wrapped in a one-element Object[]. If args were passed straight to
        // invoke, reflection would take its strings as separate arguments instead of a single
        // String[] parameter.
        Object[] params = new Object[1];
        params[0] = args;

        try {
            method = messageMethods.get(message);
            // Instance() is the receiver. For the handlers declared static, reflection ignores the
            // receiver, so static and instance handlers are dispatched the same way. An exception
            // thrown inside a handler arrives as an InvocationTargetException and is only printed.
            method.invoke(Instance(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each id against a public method of this class that takes one String[]. getMethod
     * only finds public methods, so renaming a handler or changing its signature makes the lookup
     * throw NoSuchMethodException. Because every put shares one try block, that failure also skips
     * all the registrations after it.
     */
    public MarsPlatform() {
        super(13);

        try {
            messageMethods.put(MARS_PLATFORM_TEST_MSG, getClass().getMethod("MsgProcessTest", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_SUCCESS, getClass().getMethod("MsgProcessSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_ERROR, getClass().getMethod("MsgProcessError", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_BIND_SUCCESS, getClass().getMethod("MsgProcessDelegateBindSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_MODIFY_SUCCESS, getClass().getMethod("MsgProcessPasswordModified", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, getClass().getMethod("MsgProcessPasswordHadBeenModified", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_NET_ERROR, getClass().getMethod("MsgProcessNetError", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_ADD_PROTOCOL, getClass().getMethod("MsgProcessAdditionalProtocol", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_CLEAR_USERINFO, getClass().getMethod("MsgProcessClearUserInfo", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, getClass().getMethod("MsgProcessVoiceMessageUploadResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, getClass().getMethod("MsgProcessVoicePlayComplete", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, getClass().getMethod("MsgProcessVoicePlayError", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, getClass().getMethod("MsgProcessLoginViewClose", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, getClass().getMethod("MsgProcessUserCancelVoicePermission", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, getClass().getMethod("MsgProcessVoicePermissionDeny", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, getClass().getMethod("MsgProcessImagePersonalUploadResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, getClass().getMethod("MsgProcessImageMessageUploadResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE, getClass().getMethod("MsgProcessUserRuleNeedUpdate", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_GET_UJ_WEB_URL, getClass().getMethod("MsgProcessGetUJWebURL", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_UNBIND_SUCCESS, getClass().getMethod("MsgProcessDelegateUnBindSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, getClass().getMethod("MsgProcessDelegateGetSettingComplete", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_NEED_RELOGIN, getClass().getMethod("MsgProcessDelegateNeedRelogin", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, getClass().getMethod("MsgProcessDelegateVoicePersonalUploadResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE, getClass().getMethod("MsgProcessVoiceRecordComplete", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO, getClass().getMethod("MsgProcessReplyUserRuleInfo", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT, getClass().getMethod("MsgProcessSyncPGSDataResult", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_ACCOUNT_DELETED, getClass().getMethod("MsgProcessAccountDeleted", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS, getClass().getMethod("MsgProcessRequestDeleteAccountSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE, getClass().getMethod("MsgProcessRequestDeleteAccountFailure", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS, getClass().getMethod("MsgProcessRequestRestoreAccountSuccess", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE, getClass().getMethod("MsgProcessRequestRestoreAccountFailure", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED, getClass().getMethod("MsgProcessInitMSDKCompleted", new Class[]{String[].class}));
            messageMethods.put(MARS_PLATFORM_MSG_INIT_MSDK_FAILED, getClass().getMethod("MsgProcessInitMSDKFailed", new Class[]{String[].class}));
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the pattern most handlers follow: read Callback once, log an error naming the missing
     * method when it is null, otherwise pass args through unchanged.
     */
    public void MsgProcessTest(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateTest");
        else
            cb.doMsgProcessDelegateTest(args);
    }

    public void MsgProcessError(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateError");
        else
            cb.doMsgProcessDelegateError(args);
    }

    public void MsgProcessSuccess(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateSuccess");
        else
            cb.doMsgProcessDelegateSuccess(args);
    }

    /**
     * Declared static, unlike the handlers above; DoMessageProcess reaches it the same way,
     * because reflection ignores the receiver for static methods.
     */
    public static void MsgProcessDelegateBindSuccess(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateBindSuccess");
        else
            cb.doMsgProcessDelegateBindSuccess(args);
    }

    public static void MsgProcessDelegateUnBindSuccess(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateUnBindSuccess");
        else
            cb.doMsgProcessDelegateUnBindSuccess(args);
    }

    public static void MsgProcessPasswordModified(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordModified");
        else
            cb.doMsgProcessPasswordModified(args);
    }

    public static void MsgProcessPasswordHadBeenModified(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordHadBeenModified");
        else
            cb.doMsgProcessPasswordHadBeenModified(args);
    }

    public void MsgProcessNetError(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateNetError");
        else
            cb.doMsgProcessDelegateNetError(args);
    }

    public static void MsgProcessAdditionalProtocol(String[] args)  {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateAdditionalProtocol");
        else
            cb.doMsgProcessDelegateAdditionalProtocol(args);
    }

    public static void MsgProcessClearUserInfo(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessClearUserInfo");
        else
            cb.doMsgProcessClearUserInfo(args);
    }

    /**
     * When a callback is set, the result code in args[0] picks the branch: "1" goes to the success
     * callback, and any other number goes to the failure callback. For example, {"0", "14"}, as
     * sent by RecordStart_SyncLock, parses to 0 and reaches doMsgProcessVoiceMessageUploadFail. A
     * non-numeric or missing first element throws here; DoMessageProcess catches that, and then
     * neither callback runs.
     */
    public static void MsgProcessVoiceMessageUploadResult(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail");
        else {
            // Parsed only on the callback branch, so with no callback a malformed result never
            // throws; it is just logged.
            int ret = Integer.parseInt(args[0]);
            if (ret == 1)
                cb.doMsgProcessVoiceMessageUploadSuccess(args);
            else
                cb.doMsgProcessVoiceMessageUploadFail(args);
        }
    }

    /**
     * Same success/failure split as the voice message result, for personal voice uploads.
     * RecordPersonalVoiceStart_SyncLock reports its refusals under this result id.
     */
    public static void MsgProcessDelegateVoicePersonalUploadResult(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail");
        else {
            int ret = Integer.parseInt(args[0]);
            if (ret == 1)
                cb.doMsgProcessVoicePersonalUploadSuccess(args);
            else
                cb.doMsgProcessVoicePersonalUploadFail(args);
        }
    }

    public static void MsgProcessVoicePlayComplete(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayComplete");
        else
            cb.doMsgProcessVoicePlayComplete(args);
    }

    public static void MsgProcessVoicePlayError(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayError");
        else
            cb.doMsgProcessVoicePlayError(args);
    }

    public static void MsgProcessLoginViewClose(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessLoginViewClose");
        else
            cb.doMsgProcessLoginViewClose(args);
    }

    public static void MsgProcessUserCancelVoicePermission(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessUserCancelVoicePermission");
        else
            cb.doMsgProcessUserCancelVoicePermission(args);
    }

    public static void MsgProcessVoicePermissionDeny(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePermissionDeny");
        else
            cb.doMsgProcessVoicePermissionDeny(args);
    }

    /**
     * Same "1" versus other split, applied to the personal image upload result.
     * UploadPersonalImage and UploadRecentImage report their refusals under this id.
     */
    public static void MsgProcessImagePersonalUploadResult(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImagePersonalUploadSuccess/Fail");
        else {
            int ret = Integer.parseInt(args[0]);
            if (ret == 1)
                cb.doMsgProcessImagePersonalUploadSuccess(args);
            else
                cb.doMsgProcessImagePersonalUploadFail(args);
        }
    }

    /**
     * Same split for message image uploads. Rejections from UploadMessageImage, such as {"0",
     * "10"} for an oversize image, reach the Fail callback here.
     */
    public static void MsgProcessImageMessageUploadResult(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImageMessageUploadSuccess/Fail");
        else {
            int ret = Integer.parseInt(args[0]);
            if (ret == 1)
                cb.doMsgProcessImageMessageUploadSuccess(args);
            else
                cb.doMsgProcessImageMessageUploadFail(args);
        }
    }

    public static void MsgProcessUserRuleNeedUpdate(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessUserRuleNeedUpdate/Fail");
        else
            cb.doMsgProcessUserRuleNeedUpdate(args);
    }

    public static void MsgProcessGetUJWebURL(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessGetUJWebURL/Fail");
        else
            cb.doMsgProcessGetUJWebURL(args);
    }

    /**
     * The flag is set before the callback check, so IsGetSettingComplete returns true after this
     * message even when no callback has been set.
     */
    public static void MsgProcessDelegateGetSettingComplete(String[] args) {

        settingComplete = true;
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateGetSettingComplete");
        else
            cb.doMsgProcessGetSettingComplete(args);
    }

    public static void MsgProcessDelegateNeedRelogin(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateNeedRelogin");
        else
            cb.doMsgProcessNeedRelogin(args);
    }

    public static void MsgProcessVoiceRecordComplete(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoiceRecordComplete");
        else
            cb.doMsgProcessVoiceRecordComplete(args);
    }

    /**
     * Forwards the reply to RequestUserRuleInfo's request to the host, with args untouched.
     */
    public static void MsgProcessReplyUserRuleInfo(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPopupUserRule");
        else
            cb.doMsgProcessReplyUserRuleInfo(args);
    }

    public void MsgProcessSyncPGSDataResult(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessSyncPGSDataResult");
        else
            cb.doMsgProcessSyncPGSDataResult(args);
    }

    public void MsgProcessAccountDeleted(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessAccountDeleted");
        else
            cb.doMsgProcessAccountDeleted(args);
    }

    public void MsgProcessRequestDeleteAccountSuccess(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestDeleteAccountSuccess");
        else
            cb.doMsgProcessRequestDeleteAccountSuccess(args);
    }

    public void MsgProcessRequestDeleteAccountFailure(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestDeleteAccountFailure");
        else
            cb.doMsgProcessRequestDeleteAccountFailure(args);
    }

    public void MsgProcessRequestRestoreAccountSuccess(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestRestoreAccountSuccess");
        else
            cb.doMsgProcessRequestRestoreAccountSuccess(args);
    }

    public void MsgProcessRequestRestoreAccountFailure(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessRequestRestoreAccountFailure");
        else
            cb.doMsgProcessRequestRestoreAccountFailure(args);
    }

    public void MsgProcessInitMSDKCompleted(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessInitMSDKComplete");
        else
            cb.doMsgProcessInitMSDKCompleted(args);
    }

    public void MsgProcessInitMSDKFailed(String[] args) {
        MessageProcess cb = Callback;
        if( cb == null )
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessInitMSDKFailed");
        else
            cb.doMsgProcessInitMSDKFailed(args);
    }

    /**
     * Creates the singleton on first use. Creating it runs the constructor, which builds the
     * message map that DoMessageProcess needs.
     */
    public static MarsPlatform Instance() {
        if( instance == null )
            instance = new MarsPlatform();
        return instance;
    }

    public static boolean IsGetSettingComplete() {
        return settingComplete;
    }

    /**
     * Both choices open frame 120 through openWebView; closeButton only selects which full-screen
     * layout name is passed as the view type.
     */
    public static void OpenURLwithFullScreen(String url, boolean closeButton, String title) {
        if (closeButton)
            openWebView(url, title, "view_webview_fullscreen");
        else
            openWebView(url, title, "view_webview_fullscreen_notitle");
    }

    /**
     * Same as OpenURLwithFullScreen, but closeButton chooses between the embedded and the untitled
     * layout names.
     */
    public static void OpenURL(String url, boolean closeButton, String title) {

        if (closeButton)
            openWebView(url, title, "view_webview_embedded");
        else
            openWebView(url, title, "view_webview_notitle");
    }

    /**
     * The URL comes from the stored settings for the current SDK language. An empty string means
     * no privacy URL is stored, so a warning is logged and nothing opens.
     */
    public static void OpenPrivacyPanel() {
        String url = SettingsPrefs.getInstance().getPrivacyPolicy(UjTools.GetSDKLanguage());
        if (url.equals("")) {
            UjLog.LogWarn("URL invalid.");
            return;
        }
        UjLog.LogDebug("OpenPrivacyPanel , url :" + url);
        OpenURL(url, true, UjTools.GetStringResource("privacyPolicy"));
    }

    /**
     * Same flow as OpenPrivacyPanel, using the user-rule URL and the "provisiontext" resource as
     * the title.
     */
    public static void OpenReadmePanel() {
        String url = SettingsPrefs.getInstance().getUserRule(UjTools.GetSDKLanguage());
        if (url.equals("")) {
            UjLog.LogWarn("URL invalid.");
            return;
        }
        UjLog.LogDebug("OpenUserRulePanel , url :" + url);
        OpenURL(url, true, UjTools.GetStringResource("provisiontext"));
    }

    /**
     * Passes the four arguments to frame 115 as a positional array; the frame reads them by index,
     * so they must stay in this order.
     */
    public static void OpenReadmePanel(boolean showAgreement, boolean showPrivacy, String agreementUrl, String privacyUrl) {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameViewFactory.getInstance().switchToFrameWithArgs(115, new Object[]{showAgreement, showPrivacy, agreementUrl, privacyUrl});
    }

    /**
     * Both the parse and startActivity run inside runOnUiThread, so callers may use any thread.
     * ACTION_VIEW lets Android pick the app for the URI; if no app can handle it, startActivity
     * throws ActivityNotFoundException on the UI thread, and nothing here catches it.
     */
    public static void OpenURLWithSystemBrowser(final String url) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                MarsMain.Instance().GetActivity().startActivity(it);
            }
        });
    }

    /**
     * Only starts the request; the answer comes back later as message id "26" and is handled by
     * MsgProcessReplyUserRuleInfo.
     */
    public static void RequestUserRuleInfo() {
        LoginMgr.Instance().RequestUserRuleStatusOuter();
    }

    /**
     * Shared by OpenURL and OpenURLwithFullScreen; frame 120 receives url, title and view type in
     * that order.
     */
    private static void openWebView(String url, String title, String viewType) {
        FrameViewFactory.getInstance().switchToFrameWithArgs(120, new Object[]{url, title, viewType});
    }

    /**
     * When not logged in, the FAQ is recorded as the action to run after login, and a login by
     * hashed account id starts instead. When logged in, an empty FAQ_URL goes through
     * PribevanPlatform.StartUJWeb with "8"; otherwise FAQ_URL opens with the title of user center
     * item 5.
     */
    public static void OpenFaqPanel() {
        // Set before the login-state check, so it holds both for the deferred login and for the
        // direct open.
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_FAQ);
            LoginMgr.Instance().LoginByHashAccountId();
        }
        else {

            // Worked out in both cases, but used only when FAQ_URL is empty.
            String platformName = LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
                if (MarsDefine.FAQ_URL.equals(""))
                    PribevanPlatform.StartUJWeb(platformName, "", "8", "");
                else {
                    SingleUserCenterItem singleUserCenterItem = new SingleUserCenterItem(MarsDefines.UserMenu.FAQ_SERVICE);
                    String title = singleUserCenterItem.getMenuTitle();
                    OpenURL(MarsDefine.FAQ_URL, true, title);
            }
        }
    }

    /**
     * Same flow as OpenFaqPanel: when not logged in it records ACTION_OPEN_NEWS and logs in by
     * hashed account id. When logged in, an empty NEWS_URL goes through StartUJWeb with "2";
     * otherwise NEWS_URL opens titled by the news menu item.
     */
    public static void OpenNewsPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_NEWS);
            LoginMgr.Instance().LoginByHashAccountId();
        }
        else {
            String platformName = LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
                if (MarsDefine.NEWS_URL.equals(""))
                    PribevanPlatform.StartUJWeb(platformName, "", "2", "");
                else {
                    SingleUserCenterItem singleUserCenterItem = new SingleUserCenterItem(MarsDefines.UserMenu.UJ_PLATFORM_NEWS);
                    String title = singleUserCenterItem.getMenuTitle();
                    OpenURL(MarsDefine.NEWS_URL, true, title);
                }
            }
    }

    /**
     * Three cases, by the fan-page link list. A null list opens FAN_PAGE_URL in a web view titled
     * by the fan-page menu item; more than one link switches to frame 124; otherwise the single
     * link opens directly. An empty but non-null list falls into the last case, and get(0) then
     * throws IndexOutOfBoundsException.
     */
    public static void OpenFanPagePanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if( FanPageMgr.getInstance().getLinks() == null ) {
            SingleUserCenterItem singleUserCenterItem = new SingleUserCenterItem(MarsDefines.UserMenu.FAN_PAGE);
            String title = singleUserCenterItem.getMenuTitle();
            OpenURL(MarsDefine.FAN_PAGE_URL, true, title);
        }
        else
        if( FanPageMgr.getInstance().getLinks().size() > 1 )
            FrameViewFactory.getInstance().switchToFrame(124);
        else
            FanPageMgr.open(FanPageMgr.getInstance().getLinks().get(0));
    }

    /**
     * Marks SDK UI mode, then switches to frame 122.
     */
    public static void OpenPlatformBindingPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameViewFactory.getInstance().switchToFrame(122);
    }

    /**
     * Passes false before forwarding, unlike the Open* panels, which pass true; both passwords go
     * to LoginMgr unchanged.
     */
    public static void ModifyMarsPassword(String currPassword, String newPassword) {
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ModifyMarsPassword(currPassword, newPassword);
    }

    public static void TouchStartTesting() {
    }

    public static void _innerTouchStartTesting() {
    }

    /**
     * CLIENT_UI_TYPE 1 opens frame 114, the same frame as OpenLoginPasswordPanel; any other value
     * opens frame 109.
     */
    public static void OpenLoginUIProcess() {
        LoginMgr.Instance().SetIsUJLoginUI(true);

        if (MarsDefine.CLIENT_UI_TYPE == 1)
            FrameViewFactory.getInstance().switchToFrame(114);
        else
            FrameViewFactory.getInstance().switchToFrame(109);
    }

    /**
     * Depends on the settings status. NONE sends a settings request with the device id, then waits
     * in WaitSettigs before opening. REQUESTING makes the call do nothing, so a second tap during
     * a pending request neither repeats the request nor opens the panel. Any other status opens
     * the panel at once.
     */
    public static void OpenLoginAccountPanel() {
        try {
            if (MarsDefine.CLIENT_SETTING_STATUS == MarsDefine.CLIENT_SETTING_STATUS_NONE) {
                NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 0, new String[]{LoginMgr.Instance().GetDeviceID()});
                // Looked up by name so WaitSettigs can call it after the wait; the target must
                // stay public, static and without parameters for this lookup and the later invoke
                // to work.
                Method method = Instance().getClass().getMethod("_innerOpenLoginAccountPanel", new Class[]{});
                WaitSettigs.Instance(method).execute();
            } else if (MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REQUESTING) {
                _innerOpenLoginAccountPanel();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * With scoped storage in use, the storage-permission flow is skipped and the login UI opens
     * directly. Otherwise the permission check, its dialogs and the open all run on the UI thread.
     */
    public static void _innerOpenLoginAccountPanel() {

        if (UjTools.IsUseScopedStorage())
            MarsPlatform.OpenLoginUIProcess();
        else
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Below Android M, permissions are granted at install time, so the login UI
                    // opens without a runtime request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Every outcome resets PERMISSION_REQUEST_STATUS to 0 so that a later call
                        // can show the explanation dialog again. Confirm opens the login UI.
                        // Cancel goes back through OpenLoginAccountPanel, which reaches this flow
                        // again and asks once more. Denied shows a dialog whose positive button
                        // opens the app's permission settings.
                        PermissionManager.PermissionRequestCallbacks permissionCallback = new PermissionManager.PermissionRequestCallbacks() {
                            @Override
                            public void OnConfirm(String[] permissions) {
                                UjLog.LogInfo("permission request OnConfirm");
                                PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                                MarsPlatform.OpenLoginUIProcess();
                            }

                            @Override
                            public void OnCancel(String[] permissions) {
                                UjLog.LogInfo("permission request OnCancel");
                                PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                                MarsPlatform.OpenLoginAccountPanel();
                            }

                            @Override
                            public void OnDenied(String[] permissions) {
                                PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                                UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                    @Override
                                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                        if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                            PermissionManager.Instance().OpenPermissionSetting();
                                        }
                                    }
                                };

                                String content = UjTools.GetStringResource("gotopermissionsetting");
                                UjMaterialAlertDialog.getInstance().createPermissionDialog(content, alertDialogEvent).show();
                            }
                        };

                        // Permissions not yet granted: if a dialog is already showing, or status 2
                        // says a request flow is in progress, the call returns without stacking a
                        // second dialog.
                        if (!PermissionManager.Instance().CheckPermissions(requiredPermissions)) {
                            if (UjMaterialAlertDialog.getInstance().isShowing() || PermissionManager.PERMISSION_REQUEST_STATUS == 2)
                                return;

                            if (!UjMaterialAlertDialog.getInstance().isShowing() && PermissionManager.PERMISSION_REQUEST_STATUS != 2) {
                                UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                    @Override
                                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                        // A positive answer starts the system permission request
                                        // with the callback above. Any other button resets the
                                        // status to 0, because no callback will run to clear it.
                                        if (buttonType == UjMaterialAlertDialog.ButtonType.Positive)
                                            PermissionManager.Instance().RequestPermissions(requiredPermissions, permissionCallback, true);
                                        else PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                                    }
                                };

                                String content = UjTools.GetStringResource("needpermission");
                                UjMaterialAlertDialog.getInstance().createPermissionDialog(content, alertDialogEvent).show();
                                // Set after show() so later calls return early while this dialog
                                // or the request it starts is pending; the button handler or the
                                // permission callback sets it back to 0.
                                PermissionManager.PERMISSION_REQUEST_STATUS = 2;
                            }
                        } else {
                            // All required permissions are already granted, so no dialog is shown.
                            MarsPlatform.OpenLoginUIProcess();
                        }
                    } else {
                        MarsPlatform.OpenLoginUIProcess();
                    }
                }

            });
    }

    /**
     * Opens frame 114 directly, without checking client settings or storage permissions.
     */
    public static void OpenLoginPasswordPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameViewFactory.getInstance().switchToFrame(114);
    }

    public static void OpenModifyPasswordPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameViewFactory.getInstance().switchToFrame(119);
    }

    /**
     * Marks SDK UI mode before handing the view switch to TelephoneVerify; OpenMailVertifyPanel
     * below does the same with MailVerify.
     */
    public static void OpenTelephoneVertifyPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        TelephoneVerify.Instance().SwitchToView();
    }

    public static void OpenMailVertifyPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        MailVerify.Instance().SwitchToView();
    }

    /**
     * Stricter than OpenLoginAccountPanel: any status other than REPLYED, REQUESTING included,
     * sends a new settings request and starts a new wait before opening.
     */
    public static void OpenUserCenterPanel() {

        try {
            if (MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REPLYED) {
                NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 0, new String[]{LoginMgr.Instance().GetDeviceID()});
                Method method = Instance().getClass().getMethod("_innerOpenUserCenterPanel", new Class[]{});
                WaitSettigs.Instance(method).execute();
            } else {
                _innerOpenUserCenterPanel();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns silently when LoginMgr has no login info. Otherwise it compares the per-player
     * stored privacy and user-rule times, read with 0 as the fallback, against the current
     * agreement times. For example, with privacy asking enabled, a stored time of 0 and a current
     * privacy time of 1000, the panel needs reconfirmation.
     */
    public static void _innerOpenUserCenterPanel() {

        if( !LoginMgr.Instance().HasInfoForLogin() ) {
            return;
        }

        LoginMgr.Instance().SetIsUJLoginUI(true);

        boolean isShowConfirmAgreementPanel = false;
        long nLastUpdate = PlayerPrefs.forPlayer(LoginMgr.Instance().GetPlayerID()).getPrivacyUpdateTime(0l);
        long nUserRuleUpdate = PlayerPrefs.forPlayer(LoginMgr.Instance().GetPlayerID()).getUserRuleUpdateTime(0l);
        if(UjTools.IsAskPrivacyEnabled()==true && nLastUpdate < UJConfirmAgreement.getInstance().getPrivacyUpdateTime()) {
            isShowConfirmAgreementPanel = true;
        }

        // Either check alone is enough; the user-rule check can set the flag when the privacy
        // check did not.
        if(UjTools.IsAskUserRuleEnabled()==true && nUserRuleUpdate < UJConfirmAgreement.getInstance().getUserRuleUpdateTime())
            isShowConfirmAgreementPanel = true;

        if(isShowConfirmAgreementPanel==false) {
            // No reconfirmation needed, so the user center opens as frame 111.
            FrameViewFactory.getInstance().switchToFrame(111);
        } else {
            UjLog.LogDebug("_innerOpenUserCenterPanel, need reconfirm agreement.");

            // The action is stored before request 40 is sent, so it is already in place when that
            // request goes out, and the user center is not opened here.
            UJConfirmAgreement.getInstance().setAction(UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL);
            NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 40, null);
        }
    }

    /**
     * Thin accessors over the shared SystemSetting key/value store; this method and
     * SetValue_SystemSetting below pass key and data through unchanged.
     */
    public static String GetValue_SystemSetting(String mapKey) {

        return SystemSetting.getInstance().getValue(mapKey);
    }

    public static void SetValue_SystemSetting(String mapKey, String mapData) {

        SystemSetting.getInstance().setValue(mapKey, mapData);
    }

    /**
     * All three Additional*Protocol methods send request 999 with the caller's order id and
     * params; only the target agent differs: Mars here, Game and Api in the next two.
     */
    public static void AdditionalMarsProtocol(int orderId, String[] orderParams) {

        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 999, orderId, orderParams);
    }

    public static void AdditionalGameProtocol(int orderId, String[] orderParams) {

        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 999, orderId, orderParams);
    }

    public static void AdditionalApiProtocol(int orderId, String[] orderParams) {

        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.ApiAgent, 999, orderId, orderParams);
    }

    /**
     * Refusals are checked in order: a DSS environment mismatch gives {"0", "14"}, and then an
     * empty session key gives {"0", "7"}. Both go out under the voice message result id, and their
     * first element "0" is what MsgProcessVoiceMessageUploadResult treats as failure.
     */
    public static void RecordStart_SyncLock(boolean autoUpload) {
        if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false ) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "14"});
            return;
        }

        if( DSSManager.Instance().GetSessionKey().equals("") ) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        // Every recorder setter runs before the start call, and the personal-voice fields are set
        // to empty values for message mode. Audio source 0 is passed because this overload takes
        // none.
        VoiceRecorder.Instance().SetAutoUpload(autoUpload);
        VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.MESSAGE_VOICE_MODE);
        VoiceRecorder.Instance().SetPersonalVoiceInfo("", "", 0);
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(0);
    }

    /**
     * Identical to the overload above except that the caller's audioSource goes to the start call
     * instead of 0.
     */
    public static void RecordStart_SyncLock(int audioSource, boolean autoUpload) {
        if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false ) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "14"});
            return;
        }

        if( DSSManager.Instance().GetSessionKey().equals("") ) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        VoiceRecorder.Instance().SetAutoUpload(autoUpload);
        VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.MESSAGE_VOICE_MODE);
        VoiceRecorder.Instance().SetPersonalVoiceInfo("", "", 0);
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(audioSource);
    }

    /**
     * Adds a third refusal after the environment and session checks: a voiceKey that DSSManager
     * rejects gives {"0", "13"}. All refusals here use the personal voice result id, not the
     * message one.
     */
    public static void RecordPersonalVoiceStart_SyncLock(String voiceName, String description, int voiceKey, boolean autoUpload) {
        if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false ) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "14"});
            return;
        }

        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        if (DSSManager.Instance().CheckUploadVoicePersonalKey(voiceKey) == false) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "13"});
            return;
        }
        // Personal mode stores the caller's name, description and key in the recorder before
        // recording starts, with audio source 0.
        VoiceRecorder.Instance().SetAutoUpload(autoUpload);
        VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.PERSONAL_VOICE_MODE);
        VoiceRecorder.Instance().SetPersonalVoiceInfo(voiceName, description, voiceKey);
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(0);
    }
    /**
     * Same checks and setup as the overload above, but the caller's audioSource reaches the start
     * call.
     */
    public static void RecordPersonalVoiceStart_SyncLock(String voiceName, String description, int voiceKey, int audioSource, boolean autoUpload) {
        if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false ) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "14"});
            return;
        }

        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        if (DSSManager.Instance().CheckUploadVoicePersonalKey(voiceKey) == false) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "13"});
            return;
        }
        VoiceRecorder.Instance().SetAutoUpload(autoUpload);
        VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.PERSONAL_VOICE_MODE);
        VoiceRecorder.Instance().SetPersonalVoiceInfo(voiceName, description, voiceKey);
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(audioSource);
    }
    /**
     * Stop and cancel are both handed straight to VoiceRecorder.
     */
    public static void RecordStop_SyncLock() {
        VoiceRecorder.Instance().RecordStop_SyncLock();
    }

    public static void RecordCancel_SyncLock() {
        VoiceRecorder.Instance().RecordCancel_SyncLock();
    }

    /**
     * The temporary-voice calls split across two objects: play and stop go to DSSManager, while
     * give-up and upload go to VoiceRecorder.
     */
    public static void PlayTemporaryVoice() {
        DSSManager.Instance().PlayTemporaryVoice();
    }
    public static void StopTemporaryVoice() {
        DSSManager.Instance().StopTemporaryVoice();
    }
    public static void GiveUpTemporaryVoice() {
        VoiceRecorder.Instance().GiveUpTemporaryVoice();
    }
    public static void UploadTemporaryVoice() {
        VoiceRecorder.Instance().UploadTemporaryVoice();
    }

    /**
     * Checks the environment, then the session key, then the size; each refusal sends a personal
     * image result starting with "0". The limit is 300 * 1024 = 307200 bytes, so a 307200-byte
     * image passes and a 307201-byte one is refused with "10". A null data array throws at the
     * length check.
     */
    public static void UploadPersonalImage(String directory, String filename, String note, byte[] data) {
        if( DSSManager.Instance().CheckEnvironmentSettingMatch() == false ) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "14"});
            return;
        }

        if( DSSManager.Instance().GetSessionKey().equals("") ) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        final long MAX_DATA_SIZE = 300 * 1024;
        if( data.length > MAX_DATA_SIZE ) {
            UjLog.LogWarn("image size over 300KB");
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "10"});
            return;
        }

        // The bytes are stored in DSSManager before the request, because the request itself
        // carries only the directory, file name and note.
        DSSManager.Instance().SetBuffer(data);

        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.ImagePersonalUploadAgent, 1, new String[]{directory, filename, note});
    }

    /**
     * Same checks and upload as UploadPersonalImage, with the directory fixed to "RecentImage".
     */
    public static void UploadRecentImage(String filename, String note, byte[] data) {
        UploadPersonalImage("RecentImage", filename, note, data);
    }

    /**
     * Each array is limited to 307200 bytes on its own; if either is over, nothing is stored and
     * "10" is reported. Only after both checks pass are the image and the thumbnail stored in
     * DSSManager's two buffers, and the request carries just the player id.
     */
    public static void UploadMessageImage(byte[] imageData, byte[] thumbData) {
        if (DSSManager.Instance().CheckEnvironmentSettingMatch() == false) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "14"});
            return;
        }

        if( DSSManager.Instance().GetSessionKey().equals("") ) {
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        final long MAX_DATA_SIZE = 300 * 1024;
        if( imageData.length > MAX_DATA_SIZE || thumbData.length > MAX_DATA_SIZE ) {
            UjLog.LogWarn("image size over 300KB");
            MarsMain.Instance().SendMessage("1", MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "10"});
            return;
        }

        DSSManager.Instance().SetBuffer(imageData);
        DSSManager.Instance().SetBuffer2(thumbData);
        String playerID = LoginMgr.Instance().GetPlayerID();
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.ImageMessageUploadAgent, 1, new String[]{playerID});
    }

    /**
     * Both Unity frame calls send a plugin message with a null payload; only the message constant
     * differs.
     */
    public static void UnityFC_OpenWebFrame() {
        PluginBase.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_WEB_FRAME, null);
    }

    public static void UnityFC_OpenMainFrame() {
        PluginBase.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_MAIN_FRAME, null);
    }

    /**
     * An instance method, unlike the static Unity calls above; it posts message 0 with no payload
     * directly to FrameViewFactory.
     */
    public void UnityFC_OpenMainFrame2() {
        FrameViewFactory.getInstance().postMessage(0, null);
    }

    /**
     * Sends request 110 with the device id first and the caller's data second; the result arrives
     * later as message id "27".
     */
    public static void RequestSyncPGSData(String pgsData) {
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 110, new String[]{LoginMgr.Instance().GetDeviceID(), pgsData});
    }

    public static void AdjustVolumeShowUI() {
        VoiceRecorder.Instance().AdjustVolumeShowUI();
    }

    /**
     * Logs at error level, then sends request 3 to the game agent with an empty parameter array.
     */
    public static void WebBillingTest_SendTradeData() {

        UjLog.LogErr("!!!!! WebBillingTest_SendTradeData");
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.GameAgent, 3, new String[]{});
    }

    /**
     * The volume accessors below split across two classes: GetVolume, GetMAXVolume and SetVolume
     * go to VoiceRecorder, while SetVoiceVolume goes to the static VoicePlayer.
     */
    public static int GetVolume()  {
        return VoiceRecorder.Instance().GetVolume();
    }

    public static int GetMAXVolume() {
        return VoiceRecorder.Instance().GetMAXVolume();
    }

    public static String GetEnvironment() {
        return ConfigData.getInstance().getEnvironment();
    }

    public static void SetVolume(int value) {
        VoiceRecorder.Instance().SetVolume(value);
    }

    public static void SetVoiceVolume(int value) {
        VoicePlayer.setVolume(value);
    }

    /**
     * DSSManager checks permission before it downloads and plays; the playback queries and stops
     * below are keyed by the same file name.
     */
    public static void DownloadAndPlayFile(String filename) {
        DSSManager.Instance().CheckPermissionAndPlay(filename);
    }

    public static boolean IsPlayingFile(String filename) {
        return DSSManager.Instance().IsPlayingFile(filename);
    }

    public static boolean IsPlayingTemporaryVoice() {
        return DSSManager.Instance().IsPlayingTemporaryVoice();
    }
    public static void StopPlayingFile(String filename){
        DSSManager.Instance().StopPlayingFile(filename);
    }

    public static void StopAllPlayingFiles() {
        DSSManager.Instance().StopAllPlayingFiles();
    }

    public static void SetEnableMultiVoicePlayer(boolean enable){
        DSSManager.Instance().SetEnableMultiVoicePlayer(enable);
    }


    /**
     * Only sets the global flag; other code reads it, and nothing else happens here.
     */
    public static void UseSystemData(boolean enable){
        MarsDefine.USE_SYSTEM_DATA = enable;
    }

    /**
     * Waits in the background for client settings, then runs one stored panel-opening method.
     * OpenLoginAccountPanel and OpenUserCenterPanel each create a new task through Instance and
     * call execute on it at once.
     */
    public static class WaitSettigs extends ExecutorAsyncTask<Void, Void, Void> {

        /**
         * With a 200 ms interval and the 10000 ms cap in the loop, the wait is at most 50 sleeps.
         * elapsedMs counts sleep time, not wall time, so the real wait can run slightly longer.
         */
        private int pollIntervalMs = 200;
        private int elapsedMs;
        private Method method;
        private static WaitSettigs instance;

        /**
         * Builds a new task on every call and replaces the static reference, so the latest
         * caller's method is the one held there.
         */
        public static WaitSettigs Instance(Method m) {

            if(instance == null)
                instance = new WaitSettigs(m);
            else
                instance = new WaitSettigs(m);

            return instance;
        }

        /**
         * elapsedMs starts at 0 for each task, so every wait gets its full 10-second budget.
         */
        public WaitSettigs(Method m) {
            method = m;
            elapsedMs = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // polls until the client settings have been replied, for at most 10 seconds
        @Override
        protected Void doInBackground(Void... params) {

            // The loop stops as soon as the status becomes REPLYED, or after the budget is used
            // up. The counter goes up before each sleep, so an interrupted sleep still counts.
            // Because the interrupt flag is set again, later sleeps throw at once and the
            // remaining iterations finish without waiting.
            while(MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REPLYED && elapsedMs < 10000) {
                try {
                    elapsedMs += pollIntervalMs;
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Timed out: the status goes back to NONE, so the next Open* call sends a fresh
            // settings request instead of being blocked as REQUESTING. The stored method is
            // dropped without being run.
            if(MarsDefine.CLIENT_SETTING_STATUS != MarsDefine.CLIENT_SETTING_STATUS_REPLYED) {

                MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_NONE;
                method = null;
                instance = null;
                return;
            }

            if(method!=null) {
                try {
                    // The stored methods are static, so the context given as receiver is ignored.
                    // An exception inside the panel method arrives as an InvocationTargetException
                    // and is only printed.
                    method.invoke(MarsMain.Instance().GetContext(), new Object[]{});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            // Cleared on both exit paths, so a finished task never keeps a reference to the method
            // or to itself.
            method = null;
            instance = null;
        }
    }

    /**
     * Each advertising-id call here goes to AdvertisingIdManager's shared instance unchanged.
     */
    public static boolean IsEnabledAdvertisingId() {
        return AdvertisingIdManager.getInstance().isAdTrackingEnabled();
    }

    public static String GetAdvertisingId() {
        return AdvertisingIdManager.getInstance().getAdvertisingId();
    }

    public static void ResetAdvertisingId() {
        AdvertisingIdManager.getInstance().reset();
    }
}
