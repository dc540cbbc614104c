/*
 * Requests extra Facebook read or publish permissions in a short-lived activity and can complete a
 * game login afterward. onCreate sets up the SDK, reads the permission type, the list and an
 * optional isLogin flag from the extras, starts the request and registers the callback.
 * onActivityResult passes the SDK's result to that callback, marks it received and finishes. On
 * success the token is saved in FacebookPrefs, the profile is copied into FacebookPlatform when
 * loaded, and permission, bind and login messages follow; cancel and error send their own messages
 * and set FacebookConfig.loginStatus. A destroy without any result becomes a cancel followed by a
 * logout.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameViewFactory;

import java.util.Arrays;

public class RequestExtendedPermissionActivity extends Activity {
	/**
	 * Created in onCreate before the permission check; onActivityResult and onDestroy both use it.
	 */
	CallbackManager callbackManager;
	ProfileTracker profileTracker;
	AccessTokenTracker accessTokenTracker;
	/**
	 * False unless the extras hold "isLogin"; when true it adds the platform login messages to the
	 * success and cancel paths.
	 */
	boolean isLogin = false;	
	private static RequestExtendedPermissionActivity instance = null;
	/**
	 * Returns the activity stored by onCreate until onDestroy clears it; otherwise it constructs a
	 * plain object that Android did not start.
	 */
	public static RequestExtendedPermissionActivity getInstance(){
		if(instance == null){
			instance = new RequestExtendedPermissionActivity();
		}
		
		return instance;
	}
	
	/**
	 * Always uses facebookAppId, and the trackers only log changes. Exceptions are printed and
	 * swallowed, so the final log line appears even after a failure.
	 */
	public void initSdk(){
        try 
        {
            FacebookSdk.setApplicationId(FacebookConfig.facebookAppId);
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile,
                        Profile currentProfile) {
                    UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
                }
            };
            accessTokenTracker = new AccessTokenTracker() {
                
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                        AccessToken currentAccessToken) {
                    UjLog.LogInfo("[FacebookLoginActivity] onCurrentAccessTokenChanged");
                }
            };
            if (!profileTracker.isTracking()) {
                profileTracker.startTracking();
            }
            if (!accessTokenTracker.isTracking()) {
                accessTokenTracker.startTracking();
            }
                    
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
        UjLog.LogInfo("Inited_FacebookSDK");
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        UjLog.LogInfo("RequestExtendedPermissionActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Lets onDestroy skip the forced result and the logout.
        resultReceived = true;
        finish();
    }
	
	private Boolean resultReceived = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the getInstance call so that initSdk fills this activity's trackers, which
		// onDestroy stops.
		instance = this;
		UjLog.LogInfo("Facebook ExtendedPermission Activity onCreate");
		
		RequestExtendedPermissionActivity.getInstance().initSdk();		
		
		Bundle bundle = this.getIntent().getExtras();
		
		// A missing "type" reads as 0. Only 1 and 2 start a request, so any other value registers
		// the callback but starts nothing, and the activity waits for onDestroy.
		int permissionType = bundle.getInt("type");
		final String[] permissions = bundle.getStringArray("permission");
		if(bundle.containsKey("isLogin")){
			isLogin = bundle.getBoolean("isLogin");
		}
		
        callbackManager = CallbackManager.Factory.create();
        // Without permissions the method returns before any request or callback registration, and
        // the activity is not finished here.
        if(permissions == null){
        	UjLog.LogErr("Facebook Login Need Permissions");
        	return;
        }
        UjLog.LogInfo("permissions : " + Arrays.toString(permissions));
        // type 1 requests read permissions, type 2 publish permissions
        if(permissionType == 1){
        	LoginManager.getInstance().logInWithReadPermissions(RequestExtendedPermissionActivity.this, Arrays.asList(permissions));
        }
        else if(permissionType == 2){
        	LoginManager.getInstance().logInWithPublishPermissions(RequestExtendedPermissionActivity.this, Arrays.asList(permissions));
        }
        
        // Registered after the request starts; the result only reaches it later, through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                        	UjLog.LogInfo ("Facebook LoginResult: " + result.toString());
                        	UjLog.LogInfo ("Facebook UserId: " + result.getAccessToken().getUserId());
                        	
                        	// Saved before the profile check, so the token is kept even when no
                        	// profile is loaded yet.
                        	FacebookPrefs.getInstance().put("FB_Game_token", AccessToken.getCurrentAccessToken());
                        	
                        	// The profile is still loading after a new login (the permission check logged
                        	// out); the stored one stays until it is there.
                        	if (Profile.getCurrentProfile() != null) {
                        		FacebookPlatform.SetFacebookDisplayName(Profile.getCurrentProfile().getName());
                        		FacebookPlatform.SetSysFacebookDisplayName(Profile.getCurrentProfile().getName());
                        		FacebookPlatform.SetFacebookUID(Profile.getCurrentProfile().getId());
                        		FacebookPlatform.SetSysFacebookUID(Profile.getCurrentProfile().getId());
                        		FacebookPlatform.SetFacebookPhotoUri(Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString());
                        		FacebookPlatform.SetSysFacebookPhotoUri(Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString());
                        	}
                        	
                        	UjLog.LogInfo ("Used Facebook Permissions: " + result.getAccessToken().getPermissions());
                    		FacebookConfig.loginStatus = 1;
                    		// The success message carries REQUEST_PERMISSION_API and the user id
                    		// from the result's token.
                    		MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.REQUEST_PERMISSION_API, result.getAccessToken().getUserId()});	
                    		
                        	// A bind mode other than -1 means a bind is pending. Its success is
                        	// sent with the player id and the value 16, then the mode is reset so
                        	// the message is sent once.
                        	if(LoginMgr.Instance().GetBindMode() != -1)
                        	{
                        		MarsMain.Instance().SendMessage( "1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(),Integer.toString(16)});
                        		LoginMgr.Instance().SetBindMode(-1);
                        	}
                        	
                        	// In a login flow only, this reports the platform login success with
                        	// LoginMgr's token, session and pass key, then shows a toast.
                        	if(isLogin){
                        		MarsMain.Instance().SendMessage( "1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{LoginMgr.Instance().GetAccessToken(),LoginMgr.Instance().GetLoginSession(),LoginMgr.Instance().GetPassKey()});
                        		UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));

                        		FrameViewFactory.getInstance().postMessage(0, null);
                        	}
                        }

                        @Override
                        public void onCancel() {
                                UjLog.LogInfo("ExtendedPermission onCancel");
                                UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
                        		MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.REQUEST_PERMISSION_API});
                        		FacebookConfig.loginStatus = 3;
                        		// In a login flow, a cancel also ends the platform login with
                        		// error code "31".
                        		if(isLogin){
                        			MarsMain.Instance().SendMessage( "1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{"31"});
                        		}
                        }

                        @Override
                        public void onError(FacebookException exception) {
                                UjLog.LogErr(exception.getMessage());
                        		MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.REQUEST_PERMISSION_API, exception.getMessage()});
                        		FacebookConfig.loginStatus = 2;
                                // Logs out only on an authorization failure while a token is still
                                // present.
                                if (exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                                		UjLog.LogErr("自動登出");
                                		FacebookManager.getInstance().logOut2();
                                }
                        }
		});
	}
	
	public void onDestroy() {
		super.onDestroy();
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
		// Reached only when onActivityResult never ran for this activity; the user is then also
		// logged out.
		if(!resultReceived) {
			// 64206 is the Facebook SDK's login request code; report the request as canceled
			callbackManager.onActivityResult(64206, 0, null);
			FacebookManager.getInstance().logOut2();
		}
		// Cleared only if it is still this activity, which keeps any newer instance.
		if (instance == this) {
			instance = null;
		}
	}
	
    /**
     * These lifecycle overrides only call the Activity versions.
     */
    protected void onResume(){
        super.onResume();
    }

    protected void onPause(){
        super.onPause();
    }
	protected void onStop()
	{
		super.onStop();
	}
}
