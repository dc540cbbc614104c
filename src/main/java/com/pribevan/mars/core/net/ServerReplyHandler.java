/*
 * Abstract base for network tasks whose server reply is an encrypted JSON batch. onFinish hides
 * the wait dialog unless the task is silent, then handleBatchReply decrypts the data, walks each
 * entry under "SVRCB" and routes it by its "reply" code. Depending on the code, an entry either
 * writes server state into shared singletons and static globals (pass keys, client settings,
 * platform lists, linked accounts, verification status, messages shown to the user) or completes
 * the subclass through onSuccess or onServiceError. On the request side, getTransmitData adds pass
 * keys, bundle version and name, OS and the stored setting version to the subclass's JSON,
 * encrypts it and returns a URL-encoded form body. Pass keys and the setting version saved while
 * handling one reply are read back by getTransmitData for later requests, so the two halves share
 * state through LoginMgr and SettingsPrefs.
 */
package com.pribevan.mars.core.net;

import android.util.Log;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.MarsConfig;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.FanPageMgr.FanPageMgr;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GameCenterPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for requests whose replies arrive as a batch of entries under "SVRCB". A subclass is
 * completed through replyId, or by any unmatched entry while pendingReply is set. The subclass
 * puts its server command, cmdId, in the request body.
 */
public abstract class ServerReplyHandler extends NetTaskHandlerBase
{
    /**
     * Starts at NetworkDefine.DEFAULT_CMD. Nothing in this class reads it; only the request JSON
     * built by the subclass carries it.
     */
    protected int cmdId = NetworkDefine.DEFAULT_CMD;
    /**
     * Compared with each entry's "reply" value in two places, inside the settings branch and in
     * the general branch. While it keeps NetworkDefine.DEFAULT_REPLY, only an entry carrying that
     * default code, or the pendingReply fallback, can complete the handler through it.
     */
    protected int replyId = NetworkDefine.DEFAULT_REPLY;
    /**
     * When true, an entry whose code matches no fixed branch and not replyId still completes the
     * handler. It is tested last, so every fixed code keeps its own handling and never falls
     * through to it.
     */
    protected boolean pendingReply = false;
    /**
     * Holds the entry that last completed the handler through replyId or pendingReply. The PGS
     * sync branch calls onSuccess without updating it, so after that path it may still hold an
     * older entry or null.
     */
    public JSONObject lastReply;

    public ServerReplyHandler(int type)
    {
        super(type);
    }

    @Override
    public void onFinish()
    {
        // The dismiss happens before parsing, so the dialog closes even when the reply later fails
        // to parse.
        if(!silent)
        {
            WaitProgressManager.Instance().Dismiss(0);
        }

        // data still holds the raw reply text here. handleBatchReply replaces it with the
        // decrypted text.
        handleBatchReply(data);
    }

    /**
     * Puts the app bundle version under "bundle_version". If put throws a JSONException, the
     * exception is printed and the key is left out of the request.
     */
    public void addBundleVersion(JSONObject jobj)
    {
        try
        {
            jobj.put("bundle_version", UjTools.GetBundleVersion());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as addBundleVersion, using the Android OS constant under "os".
     */
    public void addOs(JSONObject jobj)
    {
        try
        {
            jobj.put("os", MarsDefines.OS.OS_ANDROID);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Entries are processed in the order svcb.keys() yields them. Several entries in one batch can
     * match, so onSuccess may run more than once. Any JSONException stops the loop at that entry,
     * for example an entry without an int "reply"; effects of earlier entries stay applied.
     */
    public void handleBatchReply(String json)
    {
        // Overwrites the inherited data field, so anything that reads data after this call sees
        // the decrypted JSON rather than the raw reply.
        data = NetworkDefine.Decrypt_Reply(json);
        UjLog.LogInfo("DoHandleBatchReply");
        try
        {
            JSONObject jobj = new JSONObject(data);
            // getJSONObject throws when "SVRCB" is absent, which sends the whole batch straight to
            // the catch block.
            JSONObject svcb = jobj.getJSONObject("SVRCB");

            for(Iterator<String> i = svcb.keys(); i.hasNext();)
            {
                String key = i.next();
                if(svcb.has(key))
                {
                    // Each value under SVRCB must itself be an object. A value of any other type
                    // throws and ends the batch at this key.
                    JSONObject sub = svcb.getJSONObject(key);
                    // Fixed codes 51, 12 and 1251 are tested before replyId. A subclass
                    // whose replyId is 51 never reaches onSuccess for it, and 1251
                    // calls onSuccess whatever replyId is. Codes 56, 74, 89, 1221,
                    // 1301 and 999 are tested after it, so a matching replyId takes the
                    // success path instead of their own handling.
                    if(sub.getInt("reply") == 51)
                    {
                        // The stored pass keys are sent back on every later request through
                        // addPassKeys in getTransmitData.
                        applyPassKey(sub);
                    }
                    else if(sub.getInt("reply") == NetworkDefine.REQUESTSETTINGS_REPLY)
                    {
                        // The replied flag is set before the status check, so the client records
                        // that settings arrived even when the status reports an error.
                        MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_REPLYED;
                        // A non-zero status returns from handleBatchReply at once. No setting
                        // below is applied, onSuccess is not called, and any entries after this
                        // one are never processed. Example: status "0" continues; status "3" stops
                        // the whole batch.
                        if(Integer.parseInt(sub.getString("status")) != 0)
                        {
                            return;
                        }

                        // Each block below runs only when its key is present, so a partial reply
                        // leaves the other settings as they were. applySettings runs before
                        // applyFanPages, so a single fan page URL from "fanpages" overwrites any
                        // "FanPageURL" value set here.
                        if(sub.has("setting"))
                        {
                            applySettings(sub);
                        }
                        if(sub.has("menu"))
                        {
                            applyMenu(sub);
                        }
                        if(sub.has("platform"))
                        {
                            applyPlatformOrder(sub);
                        }

                        if(sub.has("management"))
                        {
                            applyManagementList(sub);
                        }

                        if(sub.has("fanpages"))
                        {
                            applyFanPages(sub);
                        }

                        if(sub.has("socialMedia"))
                        {
                            // The whole socialMedia object is handed to FanPageMgr without
                            // inspection.
                            FanPageMgr.getInstance().saveLinks(sub.getJSONObject("socialMedia"));
                        }

                        if (sub.has("version"))
                        {
                            // The version saved here is sent back as "setting_version" by
                            // addSettingVersion on later requests.
                            com.pribevan.mars.core.common.prefs.SettingsPrefs.getInstance().setSettingVersion(sub.getLong("version"));
                        }

                        if (sub.has("twitterSettings")) {
                            JSONObject twitter = sub.getJSONObject("twitterSettings");
                            // optString falls back to "" for a missing field. An absent Twitter
                            // value therefore reaches TwitterManager as an empty string instead of
                            // failing the batch.
                            String apiKey = twitter.optString("apiKey", "");
                            String apiKeySecret = twitter.optString("apiKeySecret", "");
                            String accessToken = twitter.optString("accessToken", "");
                            String accessTokenSecret = twitter.optString("accessTokenSecret", "");
                            String callbackURL = twitter.optString("callbackURL", "");
                            com.pribevan.mars.twitter.TwitterManager.getInstance().setSettings(apiKey, apiKeySecret, accessToken, accessTokenSecret, callbackURL);
                        }

                        if (sub.has("dssSettings")) {
                            JSONObject dssSettings = sub.getJSONObject("dssSettings");
                            // Same empty-string fallback. All four URLs are set on LoginMgr, even
                            // when some of them are missing.
                            String uploadURL = dssSettings.optString("uploadURL", "");
                            String downloadURL = dssSettings.optString("downloadURL", "");
                            String personalImageUploadURL = dssSettings.optString("personal_image_uploadURL", "");
                            String messageImageUploadURL = dssSettings.optString("message_image_uploadURL", "");
                            LoginMgr.Instance().SetDSSUploadURL(uploadURL);
                            LoginMgr.Instance().SetDSSDownloadURL(downloadURL);
                            LoginMgr.Instance().SetImagePersonalUploadURL(personalImageUploadURL);
                            LoginMgr.Instance().SetImageMessageUploadURL(messageImageUploadURL);
                        }

                        if (sub.has("siwaSettings")) {
                            JSONObject siwaSettings = sub.getJSONObject("siwaSettings");
                            // A settings object without loginURL sets an empty login URL on
                            // ApplePlatform.
                            String siwaLoginURL = siwaSettings.optString("loginURL", "");
                            ApplePlatform.Instance().SetLoginURL(siwaLoginURL);
                        }

                        if (sub.has("areaCodeList")) {
                            // The server-data flag is set before the lists are applied. It stays
                            // true even if applyTelephoneVerifySettings stops part way on a
                            // missing list.
                            TelephoneVerify.Instance().SetServerVerifyDataStatus(true);
                            applyTelephoneVerifySettings(sub);
                        }

                        if(sub.has("client_ui_type"))
                        {
                            // optInt yields 0 when the value cannot be read as an int.
                            MarsDefine.CLIENT_UI_TYPE = sub.optInt("client_ui_type");
                        }

                        if(sub.has("UserRuleURLList"))
                        {
                            applyUserRuleUrls(sub);
                        }
                        if(sub.has("PrivacyURLList"))
                        {
                            applyPrivacyUrls(sub);
                        }
                        if(sub.has("clientLogThreshold"))
                        {
                            applyClientLogThreshold(sub);
                        }
                        if(sub.has("clientSpecialCase"))
                        {
                            applyClientSpecialCase(sub);
                        }

                        // A reply 12 entry never reaches the replyId branch below, so a
                        // handler waiting for 12 is completed here, after every setting above is
                        // applied.
                        if(sub.getInt("reply") == replyId)
                        {
                            // lastReply is set before onSuccess so the callback can read the
                            // entry that completed it.
                            lastReply = sub;
                            onSuccess();
                        }
                    }
                    else if(sub.getInt("reply") == NetworkDefine.REQUESTSYNCPGSDATA_REPLY)
                    {
                        // onSuccess below runs whether or not PGS_Data is present and whatever
                        // replyId is. lastReply is not updated on this path.
                        if(sub.has(("PGS_Data")))
                        {
                            applyPgsLinkedAccount(sub.getJSONObject("PGS_Data"));
                        }
                        onSuccess();
                    }
                    else if(sub.getInt("reply") == replyId)
                    {
                        lastReply = sub;
                        onSuccess();
                    }
                    else if(sub.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY)
                    {
                        // Error details go to ErrorReplyHandler first, then to the subclass's
                        // onServiceError. The after-login action is cleared last, so any action
                        // set for after login is dropped when this error arrives.
                        ErrorReplyHandler.handleError(sub);
                        onServiceError();
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
                    }
                    else if(sub.getInt("reply") == NetworkDefine.REQUESTPLAYERBINDSNSDATA_REPLY)
                    {
                        // A standalone SNS bind entry fills platform account fields but does not
                        // complete the handler.
                        applySnsBindData(sub);
                    }
                    else if(sub.getInt("reply") == NetworkDefine.RequestTelephoneVerifyStatus_reply)
                    {
                        // Only the telephone verification singleton is updated; the handler is not
                        // completed here.
                        updateTelephoneVerifyStatus(sub);
                    }
                    else if(sub.getInt("reply") == NetworkDefine.REQUEST_MAIL_VERIFY_STATUS_REPLY)
                    {
                        // Only the mail verification singleton is updated; no callback runs.
                        applyMailVerifyStatus(sub);
                    }
                    else if(sub.getInt("reply") == NetworkDefine.REQUEST_MOJOY_MAIL_VERIFY_STATUS_REPLY)
                    {
                        // Only the MoJoy mail verification singleton is updated; no callback runs.
                        applyMoJoyMailVerifyStatus(sub);
                    }
                    else if(sub.getInt("reply") == NetworkDefine.REPLY_CLIENT_MESSAGE)
                    {
                        // An entry without "message" is ignored entirely, even when it has a title
                        // or a type.
                        if (sub.has("message")) {
                            String message = sub.getString("message");
                            String title = "";
                            if (sub.has("title")) {
                                title = sub.getString("title");
                            }

                            if (sub.has("type")) {
                                int type = sub.getInt("type");
                                // Types 3 and 4 open a confirm-only dialog whose default titles
                                // are "Error" and "Warning". Type 6 and any other value show a
                                // toast, prefixed with "title: " when a title exists. Example:
                                // title "Notice", message "Saved" and type 6 give the toast
                                // "Notice: Saved"; type 3 with no title gives a dialog titled
                                // "Error".
                                switch (type) {
                                    case 3:
                                        if (title.isEmpty()) {
                                            title = "Error";
                                        }
                                        // The dialog's button callback has an empty body, so
                                        // pressing confirm only closes the dialog.
                                        UjMaterialAlertDialog.AlertDialogEvent popupListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                                            @Override
                                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonPress) {
                                                // 사용자가 확인 버튼을 눌렀을 때의 콜백
                                            }
                                        };
                                        UjMaterialAlertDialog.getInstance()
                                                .createOnlyConfirmDialog(title, sub.getString("message"), popupListener)
                                                .show();
                                        break;
                                    case 4:
                                        popupListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                                            @Override
                                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonPress) {
                                                // 사용자가 확인 버튼을 눌렀을 때의 콜백
                                            }
                                        };
                                        if (title.isEmpty()) {
                                            title = "Warning";
                                        }
                                        UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog(title, message,
                                                popupListener).show();
                                        break;
                                    case 6:
                                        if (!title.isEmpty()) {
                                            // Case 6 folds the title into message itself, which
                                            // gives the same text as the default case.
                                            message = title + ": " + message;
                                        }
                                        UjTools.SafeToast(message);
                                        break;
                                    default:
                                        String prefix = "";
                                        if (!title.isEmpty()) {
                                            prefix = title + ": ";
                                        }
                                        UjTools.SafeToast(prefix + sub.getString("message"));
                                        break;
                                }
                            } else {
                                // With no type, the same title prefixing as the toast cases
                                // applies.
                                String prefix = "";
                                if (!title.isEmpty()) {
                                    prefix = title + ": ";
                                }
                                UjTools.SafeToast(prefix + message);
                            }
                        }
                    }
                    else if(pendingReply)
                    {
                        // This fallback runs only for codes that no branch above claimed. An entry
                        // that hit a fixed branch never reaches here, even if that branch does not
                        // call onSuccess.
                        lastReply = sub;
                        onSuccess();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // A parse failure is only printed. Neither onSuccess nor onServiceError runs for the
            // failing entry, so the subclass gets no callback for it.
            e.printStackTrace();
        }
    }

    /**
     * Sets the SDK language first, then the three lists in order. A missing list throws and leaves
     * the lists after it unset, while the ones before it stay applied.
     */
    private void applyTelephoneVerifySettings(JSONObject reply)
    {
        try {
            TelephoneVerify.Instance().SetLanguageCode(UjTools.GetSDKLanguage());
            TelephoneVerify.Instance().SetServerAreaCodeList(reply.getJSONObject("areaCodeList"));
            TelephoneVerify.Instance().SetReviseFormatList(reply.getJSONObject("reviseFormatList"));
            TelephoneVerify.Instance().SetVerifyPhoneNumberRule(reply.getJSONObject("verifyPhoneNumberRule"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyPgsLinkedAccount(JSONObject linkedAccount)
    {
        try
        {
            // PGSID is saved globally first, so it is kept even when the rest of this method is
            // skipped.
            if(linkedAccount.has("PGSID"))
                DictionaryPrefs.getInstance().setStringForever("PGS_UID", linkedAccount.optString("PGSID"));

            // Linked IDs are adopted only when both the local account ID and the player ID are
            // empty. If either is set, the method returns here, and the bindings, password version
            // and verification states in this object are ignored as well.
            if(!LoginMgr.Instance().GetAccountID().equals("") || !LoginMgr.Instance().GetPlayerID().equals(""))
                return;

            // Both IDs must be present before the account is switched. The PGSID is then also
            // recorded in that player's own prefs.
            if(linkedAccount.has("LinkedAccountId") && linkedAccount.has("LinkedPlayerId"))
            {
                LoginMgr.Instance().SetAccountID(linkedAccount.optString("LinkedAccountId"));
                LoginMgr.Instance().SetPlayerID(linkedAccount.optString("LinkedPlayerId"));
                if(linkedAccount.has("PGSID"))
                    com.pribevan.mars.core.common.prefs.PlayerPrefs.forPlayer(linkedAccount.optString("LinkedPlayerId")).setLinkedUid(linkedAccount.optString("PGSID"));
            }

            if(linkedAccount.has("bindPlatform"))
            {
                LoginMgr.Instance().SetBindPlatformList(linkedAccount.getJSONObject("bindPlatform"));
            }

            if(linkedAccount.has("bindSnsData"))
            {
                // The whole object is passed because applySnsBindData reads the "bindSnsData" key
                // itself.
                applySnsBindData(linkedAccount);
            }

            if(linkedAccount.has("pwd_version"))
            {
                LoginMgr.Instance().SetPasswordVersion(linkedAccount.optString("pwd_version"));
            }
            if(linkedAccount.has("TelephoneVerifyStatus"))
            {
                updateTelephoneVerifyStatus(linkedAccount.getJSONObject("TelephoneVerifyStatus"));
            }
            if(linkedAccount.has("MailVerifyStatus"))
            {
                applyMailVerifyStatus(linkedAccount.getJSONObject("MailVerifyStatus"));
            }
            if(linkedAccount.has("MoJoyMailVerifyStatus"))
            {
                applyMoJoyMailVerifyStatus(linkedAccount.getJSONObject("MoJoyMailVerifyStatus"));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void updateTelephoneVerifyStatus(JSONObject reply)
    {
        TelephoneVerify.Instance().UpdateStatusData(reply);
    }

    private void applyPlatformOrder(JSONObject reply)
    {
        try
        {
            JSONObject platform = reply.getJSONObject("platform");

            // keys() order sets the order within each priority group.
            Iterator<String> sortedKeys = platform.keys();
            ArrayList<Integer> HighPriority = new ArrayList<Integer>();
            ArrayList<Integer> LowPriority = new ArrayList<Integer>();

            while(sortedKeys.hasNext())
            {
                String nextKey = sortedKeys.next();
                int platformId = UjTools.UISwitchStringToInt(platform.getString(nextKey));
                // High priority platforms go first, each group keeps its order.
                if(UjTools.IsHighPriorityPlatform(platformId))
                {
                    HighPriority.add(platformId);
                }
                else
                {
                    LowPriority.add(platformId);
                }
            }

            // The shared list is cleared only after every key was read without error, then
            // refilled with high priority ids before low. Example: values mapping to A (low), B
            // (high), C (low), D (high) give B, D, A, C.
            MarsDefines.getPriorityPlatforms().clear();
            MarsDefines.getPriorityPlatforms().addAll(HighPriority);
            MarsDefines.getPriorityPlatforms().addAll(LowPriority);

            // The raw JSON is saved after the list is rebuilt. A JSONException in the loop skips
            // both the rebuild and this save, so the previous list and saved value remain.
            com.pribevan.mars.core.common.prefs.SettingsPrefs.getInstance().setPlatform(platform);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyClientSpecialCase(JSONObject reply)
    {
        try
        {
            JSONObject clientSpecialCase = reply.getJSONObject("clientSpecialCase");

            if(clientSpecialCase.has("Use_Pribevan_Facebook"))
            {
                // Only the exact string "1" enables the flag; any other value, such as "true",
                // disables it. The flag is unchanged when the key is absent.
                MarsDefine.USE_PRIBEVAN_FACEBOOK = clientSpecialCase.getString("Use_Pribevan_Facebook").equals("1");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applySnsBindData(JSONObject reply)
    {
        try {
            // Each key under bindSnsData names a platform, and keys the switch does not list are
            // skipped. Every value must still be an object, or the loop stops at that key.
            JSONObject bindSnsData = reply.getJSONObject("bindSnsData");

            for(Iterator<String> nextReplyKey = bindSnsData.keys(); nextReplyKey.hasNext(); ) {
                String replyKey = nextReplyKey.next();
                JSONObject bindData = bindSnsData.getJSONObject(replyKey);

                switch (replyKey)
                {
                    // Both Facebook keys share one path. For Facebook, Google and Twitter, a field
                    // is filled only while its current value is empty, and each fill sets both the
                    // plain copy and the Sys copy. A field the client already holds is never
                    // overwritten.
                    case "_UJ_FB_":
                    case "_FB_":
                        if(FacebookPlatform.GetFacebookUID().equals("") && bindData.has("uid"))
                        {
                            // get(...).toString() accepts numbers as well as strings, so a numeric
                            // uid is stored as its decimal text.
                            FacebookPlatform.SetFacebookUID(bindData.get("uid").toString());
                            FacebookPlatform.SetSysFacebookUID(bindData.get("uid").toString());
                        }
                        if(FacebookPlatform.GetFacebookDisplayName().equals("") && bindData.has("displayName"))
                        {
                            FacebookPlatform.SetFacebookDisplayName(bindData.get("displayName").toString());
                            FacebookPlatform.SetSysFacebookDisplayName(bindData.get("displayName").toString());
                        }
                        if(FacebookPlatform.GetFacebookPhotoUri().equals("") && bindData.has("photoURL"))
                        {
                            FacebookPlatform.SetFacebookPhotoUri(bindData.get("photoURL").toString());
                            FacebookPlatform.SetSysFacebookPhotoUri(bindData.get("photoURL").toString());
                        }

                        break;
                    case "_GO_":
                        if(GooglePlatform.GetGoogleAccountUID().equals("") && bindData.has("uid"))
                        {
                            GooglePlatform.SetGoogleAccountUID(bindData.get("uid").toString());
                            GooglePlatform.SetSysGoogleAccountUID(bindData.get("uid").toString());
                        }
                        if(GooglePlatform.GetGoogleAccountDisplayName().equals("") && bindData.has("displayName"))
                        {
                            GooglePlatform.SetGoogleAccountDisplayName(bindData.get("displayName").toString());
                            GooglePlatform.SetSysGoogleAccountDisplayName(bindData.get("displayName").toString());
                        }
                        if(GooglePlatform.GetGoogleAccountPhotoUri().equals("") && bindData.has("photoURL"))
                        {
                            GooglePlatform.SetGoogleAccountPhotoUri(bindData.get("photoURL").toString());
                            GooglePlatform.SetSysGoogleAccountPhotoUri(bindData.get("photoURL").toString());
                        }
                        break;
                    // Apple and Game Center fields are overwritten whenever the bind data contains
                    // them, unlike the other platforms.
                    case "_APPLE_":
                        if(bindData.has("uid"))
                            ApplePlatform.SetAppleUserID(bindData.get("uid").toString());
                        if(bindData.has("displayName"))
                            ApplePlatform.SetAppleDisplayName(bindData.get("displayName").toString());
                        break;
                    case "_GC_":
                        if(bindData.has("uid"))
                            GameCenterPlatform.SetGameCenterAccountUID(bindData.get("uid").toString());
                        if(bindData.has("displayName"))
                            GameCenterPlatform.SetGameCenterDisplayName(bindData.get("displayName").toString());
                        break;
                    case "_TW_":
                        if(TwitterPlatform.GetTwitterAccountUID().equals("") && bindData.has("uid"))
                        {
                            TwitterPlatform.SetTwitterAccountUID(bindData.get("uid").toString());
                            TwitterPlatform.SetSysTwitterAccountUID(bindData.get("uid").toString());
                        }
                        if(TwitterPlatform.GetTwitterAccountDisplayName().equals("") && bindData.has("displayName"))
                        {
                            TwitterPlatform.SetTwitterAccountDisplayName(bindData.get("displayName").toString());
                            TwitterPlatform.SetSysTwitterAccountDisplayName(bindData.get("displayName").toString());
                        }
                        if(TwitterPlatform.GetTwitterAccountPhotoURL().equals("") && bindData.has("photoURL"))
                        {
                            TwitterPlatform.SetTwitterAccountPhotoURL(bindData.get("photoURL").toString());
                            TwitterPlatform.SetSysTwitterAccountPhotoURL(bindData.get("photoURL").toString());
                        }
                        break;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyUserRuleUrls(JSONObject reply)
    {
        try
        {
            // Each key/value pair is stored separately. This method does not clear keys that were
            // stored earlier and are absent from this reply.
            JSONObject UserRuleURLList = reply.getJSONObject("UserRuleURLList");

            for(Iterator<String> nextKey = UserRuleURLList.keys(); nextKey.hasNext(); )
            {
                String key = nextKey.next();
                com.pribevan.mars.core.common.prefs.SettingsPrefs.getInstance().setUserRule(key, UserRuleURLList.getString(key));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyManagementList(JSONObject reply)
    {
        try
        {
            JSONObject management = reply.getJSONObject("management");
            Iterator<String> sortedKeys = management.keys();

            // Cleared first, so the blocked list reflects only this reply. A JSONException part
            // way leaves the list holding only the entries read so far, and the raw JSON is not
            // saved.
            MarsDefines.getBlockedPlatforms().clear();

            while(sortedKeys.hasNext())
            {
                String nextKey = sortedKeys.next();
                // Duplicates collapse: two keys whose values map to the same id add that id only
                // once.
                if(MarsDefines.getBlockedPlatforms().contains(UjTools.UISwitchStringToInt(management.getString(nextKey))) == false)
                {
                    MarsDefines.getBlockedPlatforms().add(UjTools.UISwitchStringToInt(management.getString(nextKey)));
                }
            }

            com.pribevan.mars.core.common.prefs.SettingsPrefs.getInstance().setManagement(management);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyMenu(JSONObject reply)
    {
        try
        {
            JSONObject menu = reply.getJSONObject("menu");
            Iterator<String> sortedKeys = menu.keys();

            // Rebuilt the same way as the blocked list: cleared, then filled with distinct ids in
            // key order.
            MarsDefines.getEnabledPlatforms().clear();
            while(sortedKeys.hasNext())
            {
                String nextKey = sortedKeys.next();
                if(MarsDefines.getEnabledPlatforms().contains(UjTools.UISwitchStringToInt(menu.getString(nextKey))) == false)
                {
                    MarsDefines.getEnabledPlatforms().add(UjTools.UISwitchStringToInt(menu.getString(nextKey)));
                }
            }

            com.pribevan.mars.core.common.prefs.SettingsPrefs.getInstance().setMenu(menu);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyFanPages(JSONObject reply)
    {
        try
        {
            JSONObject fanPages = reply.getJSONObject("fanpages");
            Iterator<String> sortedKeys = fanPages.keys();

            // Cleared before the loop. Keys are matched by substring, so two keys that both
            // contain "Facebook" map to FACEBOOK and the later one wins. Empty URLs are skipped.
            MarsDefines.getFanPageUrls().clear();
            while(sortedKeys.hasNext())
            {
                String nextKey = sortedKeys.next();
                if(nextKey.contains("Facebook") && !fanPages.getString(nextKey).isEmpty())
                    MarsDefines.getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK, fanPages.getString(nextKey));
                else if(nextKey.contains("NaverCafe") && !fanPages.getString(nextKey).isEmpty())
                    MarsDefines.getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.NAVERCAFE, fanPages.getString(nextKey));
                else if(nextKey.contains("Twitter") && !fanPages.getString(nextKey).isEmpty())
                    MarsDefines.getFanPageUrls().put(MarsDefines.FANS_PAGE_PLATFORM.TWITTER, fanPages.getString(nextKey));
            }

            com.pribevan.mars.core.common.prefs.SettingsPrefs.getInstance().setFanPage(fanPages);
            // FAN_PAGE_URL is set here only when exactly one platform has a URL. With zero or
            // several URLs, the value it already held stays, for example one set from the
            // "FanPageURL" setting.
            if(MarsDefines.getFanPageUrls().size() == 1)
                MarsDefine.FAN_PAGE_URL = MarsDefines.getFanPageUrls().entrySet().iterator().next().getValue();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyMailVerifyStatus(JSONObject reply)
    {
        MailVerify.Instance().UpdateStatusData(reply);
    }

    private void applyMoJoyMailVerifyStatus(JSONObject reply)
    {
        MoJoyMailVerify.Instance().UpdateStatusData(reply);
    }

    private void applyPassKey(JSONObject reply)
    {
        try
        {
            // When "keys" is missing, the current pass key is left untouched.
            if(reply.has("keys"))
            {
                LoginMgr.Instance().SetPassKey(reply.getString("keys"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /*
     * 隱私權政策URL
     */
    private void applyPrivacyUrls(JSONObject reply)
    {
        try
        {
            // Stored per key, the same way as user rule URLs. Keys that were stored earlier are
            // not cleared.
            JSONObject PrivacyURLList = reply.getJSONObject("PrivacyURLList");

            for(Iterator<String> nextKey = PrivacyURLList.keys(); nextKey.hasNext(); )
            {
                String key = nextKey.next();
                com.pribevan.mars.core.common.prefs.SettingsPrefs.getInstance().setPrivacyPolicy(key, PrivacyURLList.getString(key));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyClientLogThreshold(JSONObject reply)
    {
        try
        {
            int clientLogThreshold = reply.getInt("clientLogThreshold");

            // Server levels 3, 4, 6 and 7 map to ERROR, WARN, INFO and DEBUG. Any other value, for
            // example 5 or 0, lowers the threshold to VERBOSE. A non-int value throws and leaves
            // the threshold unchanged.
            switch (clientLogThreshold)
            {
                case 3:
                    MarsConfig.Debug_Threshold = Log.ERROR;
                    break;
                case 4:
                    MarsConfig.Debug_Threshold = Log.WARN;
                    break;
                case 6:
                    MarsConfig.Debug_Threshold = Log.INFO;
                    break;
                case 7:
                    MarsConfig.Debug_Threshold = Log.DEBUG;
                    break;
                default:
                    MarsConfig.Debug_Threshold = Log.VERBOSE;
                    break;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    private void applySettings(JSONObject reply)
    {
        try
        {
            // Only the keys listed in the switch update static globals. After the loop, the whole
            // object is still persisted through setSettingData, unknown keys included. A value of
            // the wrong type throws, which skips the remaining keys and the persist step.
            JSONObject setting = reply.getJSONObject("setting");

            for(Iterator<String> nextKey = setting.keys(); nextKey.hasNext(); )
            {
                String key = nextKey.next();
                switch (key)
                {
                    case "AgreementCountDown":
                        MarsDefine.AGREEMENT_COUNTDOWN = setting.getInt(key);
                        break;
                    case "FanPageURL":
                        // This value can be overwritten by applyFanPages later in the same
                        // settings entry.
                        MarsDefine.FAN_PAGE_URL = setting.getString(key);
                        break;
                    case "NewsURL":
                        MarsDefine.NEWS_URL = setting.getString(key);
                        break;
                    case "FaqURL":
                        MarsDefine.FAQ_URL = setting.getString(key);
                        break;
                    case "MailVerifyCodeReSendTime":
                        MarsDefine.MAIL_VERIFYCODE_RESEND_TIME = setting.getInt(key);
                        break;
                    case "TermsOfServices":
                        MarsDefine.ENABLE_ASK_USERRULE = setting.getInt(key);
                        break;
                    case "PrivacyPolicy":
                        MarsDefine.ENABLE_ASK_PRIVACY = setting.getInt(key);
                        break;
                }
            }

            com.pribevan.mars.core.common.prefs.SettingsPrefs.getInstance().setSettingData(setting);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void addPassKeys(JSONObject jobj)
    {
        // Nothing is added until a pass key has been stored, for example before any reply carrying
        // "keys" has been handled. The value is sent in its JSON array form.
        if(LoginMgr.Instance().GetPassKey() != null)
        {
            try
            {
                jobj.put("keys", LoginMgr.Instance().GetPassKey_JsonArray());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void addSettingVersion(JSONObject jobj)
    {
        try
        {
            // Sends back the version saved from the last settings reply that carried one.
            jobj.put("setting_version", com.pribevan.mars.core.common.prefs.SettingsPrefs.getInstance().getSettingVersion());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void addBundleName(JSONObject jobj)
    {
        try
        {
            // Relies on MarsMain holding a context when the request is built.
            jobj.put("bundle_name", MarsMain.Instance().GetContext().getPackageName());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getTransmitData(JSONObject jobj)
    {
        // The caller's jobj is modified in place: it still carries these common fields after this
        // method returns.
        addPassKeys(jobj);
        addBundleVersion(jobj);
        addBundleName(jobj);
        addOs(jobj);
        addSettingVersion(jobj);
        // The object is serialized only after every field has been added, so the encrypted payload
        // includes them all.
        String reqData = jobj.toString();
        UjLog.LogInfo("ReqData");
        StringBuilder postParam = new StringBuilder("");
        try
        {
            // The body is form-encoded: p holds the encrypted request and e holds the result of
            // En_ProtoString. Each is URL-encoded so characters such as "+" (sent as "%2B") and
            // "=" survive transport.
            postParam.append("p=");
            postParam.append(URLEncoder.encode(NetworkDefine.En_EncryptString(reqData), "UTF-8"));

            postParam.append("&e=");
            postParam.append(URLEncoder.encode(NetworkDefine.En_ProtoString(), "UTF-8"));

        }
        catch(UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this branch is not expected to run. If it
            // does, the error is kept in exceptionMessage and the part of the body built so far is
            // still returned.
            exceptionMessage = "LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString();
            System.out.println("LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString());
        }

        return postParam.toString();

    }

}
