/*
 * Unbinds a third-party platform account from the logged-in player (command 38). On status 0 the
 * reply handler compares the returned IDs with LoginMgr and shows a toast. It then wipes the local
 * profile data for the platform named in "2" through clearPlatformAccount and stores the new bind
 * list in both normal and Sys form. Finally it notifies the platform layer and refreshes the
 * frames on the login UI. It follows PlatformBind's reply handling, with the local clear-out as
 * the added step; a non-zero status goes to ErrorReplyHandler.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUnbind extends ServerReplyHandler {

    public PlatformUnbind(int nodeId) {
        super(nodeId);
        cmdId = 38;
        replyId = 39;

    }
    /**
     * Resets one platform's cached profile, passing each value through both its normal and its Sys
     * setter. Ids 1 and 16 run the same Facebook steps, 3 clears Google fields and 6 clears
     * Twitter fields. Any other id matches no case, so nothing is cleared.
     */
    private void clearPlatformAccount(int platformId) {

        switch (platformId) {
            case 1:
                FacebookPlatform.SetFacebookDisplayName("");
                FacebookPlatform.SetSysFacebookDisplayName("");
                FacebookPlatform.SetFacebookUID("");
                FacebookPlatform.SetSysFacebookUID("");
                FacebookPlatform.SetFacebookPhotoUri("");
                FacebookPlatform.SetSysFacebookPhotoUri("");
                // Beyond emptying the profile fields, the Facebook cases also clear the Facebook
                // preferences and log out. The Google and Twitter cases only empty fields.
                FacebookPrefs.getInstance().clearAll();

                FacebookPlatform.LogOut();
                break;
            case 3:
                GooglePlatform.SetGoogleAccountDisplayName("");
                GooglePlatform.SetSysGoogleAccountDisplayName("");
                GooglePlatform.SetGoogleAccountEmail("");
                GooglePlatform.SetSysGoogleAccountEmail("");
                GooglePlatform.SetGoogleAccountUID("");
                GooglePlatform.SetSysGoogleAccountUID("");
                GooglePlatform.SetGoogleAccountPhotoUri("");
                GooglePlatform.SetSysGoogleAccountPhotoUri("");
                GooglePlatform.SetGoogleAccountType("");
                GooglePlatform.SetSysGoogleAccountType("");
                break;
            case 6:
                TwitterPlatform.SetTwitterAccountUID("");
                TwitterPlatform.SetSysTwitterAccountUID("");
                TwitterPlatform.SetTwitterAccountDisplayName("");
                TwitterPlatform.SetSysTwitterAccountDisplayName("");
                TwitterPlatform.SetTwitterAccountPhotoURL("");
                TwitterPlatform.SetSysTwitterAccountPhotoURL("");
                break;
            // This case repeats case 1 step for step, so a change to the Facebook clear-out has to
            // be made in both.
            case 16:
                FacebookPlatform.SetFacebookDisplayName("");
                FacebookPlatform.SetSysFacebookDisplayName("");
                FacebookPlatform.SetFacebookUID("");
                FacebookPlatform.SetSysFacebookUID("");
                FacebookPlatform.SetFacebookPhotoUri("");
                FacebookPlatform.SetSysFacebookPhotoUri("");
                FacebookPrefs.getInstance().clearAll();

                FacebookPlatform.LogOut();
                break;
        }
    }

    public void onUnbindReply() {
        try {
            final JSONObject reply = lastReply;
            int status = Integer.parseInt(reply.getString("status"));
            if (status != 0) {
                ErrorReplyHandler.handleError(reply);
            } else {
                // A mismatch is only logged; the unbind still goes ahead.
                if(LoginMgr.Instance().GetAccountID().equals(reply.getString("0")) == false){
                    UjLog.LogErr("AccountId not match");
                }
                if(LoginMgr.Instance().GetPlayerID().equals(reply.getString("1")) == false){
                    UjLog.LogErr("PlayerId not match");
                }

                // The toast comes before "2", "3" and "5" are read, so a reply missing any of them
                // still shows it.
                UjTools.SafeToast(UjTools.GetStringResource("UnBindSuccess"));

                // This id is cleared right away, before "3" and "5" are read. If either of those
                // throws, the local platform data is already gone while the stored bind list keeps
                // its old value.
                final int platformId = reply.getInt("2");
                //歸零帳號
                clearPlatformAccount(platformId);

                final int restartInternal = reply.getInt("3");

                JSONObject bindList;
                // A missing key or JSON null yields an empty list. Otherwise "5" is parsed as a
                // JSON object string, and a malformed one throws before the setters run.
                if(reply.isNull("5")) {
                    bindList = new JSONObject();
                }
                else
                {
                    final String strBindPlatformList = reply.getString("5");
                    bindList = new JSONObject(strBindPlatformList);
                }
                LoginMgr.Instance().SetBindPlatformList(bindList);
                LoginMgr.Instance().SetSysBindPlatformList(bindList);

                // For example, player "p1" unbinding platform 6 sends {"p1","6"}.
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_UNBIND_SUCCESS,
                        new String[]{LoginMgr.Instance().GetPlayerID(),Integer.toString(platformId)});
                // The open frames are refreshed (message 1) only when the login UI is active.
                if(LoginMgr.Instance().IsLoginUI()){
                    FrameViewFactory.getInstance().postMessage(1, null);
                }

                UjLog.LogInfo("Platform " + platformId + " Is Bind, need restart? " +restartInternal );

            }
        }
        catch(JSONException ex){
            UjLog.LogErr(PlatformUnbind.class.getSimpleName(), ex);
        }
    }

    @Override
    public void onSuccess() {
        onUnbindReply();
    }

    @Override
    public String buildRequestBody() {
        // requestArgs order is platform type, platform user ID, joined as
        // "platformType,platformUserId", e.g. "3,12".
        final String platformType = requestArgs[0];
        final String platformUserId = requestArgs[1];
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", cmdId);
            // The session comes from LoginMgr rather than from requestArgs.
            obj.put("session", LoginMgr.Instance().GetLoginSession());
            obj.put("data", platformType + "," + platformUserId);
        } catch (JSONException e) {
            UjLog.LogErr(PlatformUnbind.class.getSimpleName(), e);
        }
        return getTransmitData(obj);
    }

    @Override
    public void onResponse(String message) {
    }

    @Override
    public void onHttpError(String message, int code) {
    }
}
