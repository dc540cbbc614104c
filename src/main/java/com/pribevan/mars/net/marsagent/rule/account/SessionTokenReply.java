/*
 * Handles the reply to a session-token login with command 132. buildRequestBody sends the device
 * id, platform type and platform user id as one comma-separated session and keeps the platform
 * type for later. onSuccess parses the reply into LoginMgr. For status 0, it requests the
 * user-rule status when that check is enabled and the login UI is active, and otherwise logs in by
 * hashed account id. Only platform type 1 copies the current Facebook SDK profile into
 * FacebookPlatform, and since platformType is set nowhere else, the request must be built before
 * the reply is handled.
 */
package com.pribevan.mars.net.marsagent.rule.account;

import android.net.Uri;

import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.FacebookPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTokenReply extends ServerReplyHandler{
	private String platformType;
    /**
     * Stays -1 until a status is read and returns to -1 on any JSON error, which keeps onSuccess
     * from continuing the login.
     */
    private int replyStatus;

	public SessionTokenReply(int loginSource){
		super(loginSource);
        this.replyStatus = -1;
		this.cmdId = 132;
		this.replyId = 1321;
	}

    /**
     * Stores the name, id and a 960 by 960 picture URI in both the live and Sys fields. This is
     * skipped for any source id other than 1, or when no profile is loaded.
     */
    private void updateFacebookProfile(int sourceId) {
        if (sourceId == 1) {
            Profile facebookProfile = Profile.getCurrentProfile();
            if (facebookProfile != null) {
                FacebookPlatform.Instance().SetFacebookDisplayName(facebookProfile.getName());
                FacebookPlatform.Instance().SetSysFacebookDisplayName(facebookProfile.getName());
                FacebookPlatform.Instance().SetFacebookUID(facebookProfile.getId());
                FacebookPlatform.Instance().SetSysFacebookUID(facebookProfile.getId());

                Uri photoUri = facebookProfile.getProfilePictureUri(960, 960);
                if(photoUri != null){
                    FacebookPlatform.Instance().SetFacebookPhotoUri(photoUri.toString());
                    FacebookPlatform.Instance().SetSysFacebookPhotoUri(photoUri.toString());
                }
            }
        }
    }
	
	public void parseReply(){
		try {
			this.replyStatus = Integer.parseInt(this.lastReply.getString("status"));
			if (this.replyStatus != 0){
                com.pribevan.mars.net.marsagent.ErrorReplyHandler.handleError(
                        this.lastReply);
                return;
			}
			LoginMgr.Instance().SetAccountID(this.lastReply.getString("0"));
			LoginMgr.Instance().SetPlayerID(this.lastReply.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(this.lastReply.getString("2"));
			// The has check guards the key, so a missing or empty key 3 leaves the stored password
			// unchanged.
			if (this.lastReply.has("3")
					&& (!this.lastReply.getString("3").equals("")))
				LoginMgr.Instance().SetOnClickPassword(this.lastReply.getString("3"));
			// Read only to make sure the reply carries a platform id
			this.lastReply.getString("platformId");
			
			LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
			LoginMgr.Instance().SetSysAccount(this.lastReply.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(this.lastReply.getString("1"));
			if (LoginMgr.Instance().IsNewAccount())
				LoginMgr.ShowSuccessFrame = false;
            updateFacebookProfile(Integer.parseInt(this.platformType));
			// Key 5 is optional; when present it sets both password versions.
			if (this.lastReply.has("5")) {
				LoginMgr.Instance().SetPasswordVersion(this.lastReply.getString("5"));
				LoginMgr.Instance().SetSysPasswordVersion(this.lastReply.getString("5"));
			}
			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
		} catch (JSONException e) {
			this.replyStatus = -1;
			UjLog.LogErr(SessionTokenReply.class.getSimpleName(), e);
		}
	}
	
	@Override
	public void onSuccess(){
		parseReply();
		// A non-zero status was already passed to the error handler in parseReply, so nothing else
		// happens here.
		if (this.replyStatus == 0) {
            if (UjTools.IsAskUserRuleEnabled() && LoginMgr.Instance().IsLoginUI())
			{
                LoginMgr.Instance().RequestUserRuleStatusInner(
                        Integer.valueOf(
                                this.platformType),
                        true,
                        null);
			} else {
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
			}
		}
	}
	
	@Override
	public void onResponse(String data){
		
	}
	
	@Override
	public void onHttpError(String errorMessage, int errorCode){
		
	}
	
	@Override
	public String buildRequestBody(){
		String deviceId = this.requestArgs[0];
		this.platformType = this.requestArgs[1];
		String platformUserId = this.requestArgs[2];
		JSONObject obj = new JSONObject();
		try{
			obj.put("cmd", this.cmdId);
			// Example: device d1, type 1 and user id 99 give d1,1,1,NOREGID,99.
			obj.put("session", 
					deviceId + "," + this.platformType + "," + 1 + "," 
							+ "NOREGID" + "," + platformUserId);
		} catch (JSONException e) {
			UjLog.LogErr(SessionTokenReply.class.getSimpleName(), e);
		}

		return getTransmitData(obj);
	}
}
