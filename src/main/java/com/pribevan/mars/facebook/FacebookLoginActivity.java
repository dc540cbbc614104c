/*
 * Runs a Facebook read-permission login inside a short-lived activity and reports the outcome to
 * the game. onCreate sets up the SDK, reads the permissions and platform from the extras, shows a
 * progress dialog, starts the login and registers the callback. onActivityResult passes the SDK's
 * result to that callback and finishes. Success waits for the profile, hands a comma-joined token,
 * id, name and picture string to LoginMgr and sends a success message; cancel and error send their
 * own. A destroy without any result is turned into a cancel followed by a logout.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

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
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {
	/**
	 * Created in onCreate before the permission check, so onActivityResult and onDestroy can use
	 * it even when the permissions were missing.
	 */
	CallbackManager callbackManager;
	ProfileTracker profileTracker;
	AccessTokenTracker accessTokenTracker;
	/**
	 * Overwritten from the "platform" extra on each onCreate, reading 0 if the extra is absent,
	 * and passed to LoginMgr on success. Because it is static, every instance reads the value from
	 * the latest onCreate.
	 */
	private static int platform = 16;
	private static FacebookLoginActivity instance = null;
	/**
	 * onCreate stores the running activity here and onDestroy clears it, so in between this returns
	 * that activity. Otherwise, a new object is constructed directly.
	 */
	public static FacebookLoginActivity getInstance(){
		if(instance == null){
			instance = new FacebookLoginActivity();
		}
		
		return instance;
	}
	
	/**
	 * The app id is chosen by MarsDefine.USE_PRIBEVAN_FACEBOOK. Exceptions are printed and
	 * swallowed, so the final log line appears even when setup failed.
	 */
	public void initSdk(){
		try 
       	{
			if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
			{
				FacebookSdk.setApplicationId(FacebookConfig.pribevanAppId);
			}
			else
			{
				FacebookSdk.setApplicationId(FacebookConfig.facebookAppId);
			}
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
        UjLog.LogInfo("FacebookLoginActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Tells onDestroy that a real result arrived, so it skips the forced result and the
        // logout.
        activityResultReceived = true;
		finish();
    }
	
	private Boolean activityResultReceived = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the getInstance call below, so initSdk runs on this activity and fills the
		// trackers that onDestroy stops, not a separately constructed object.
		instance = this;
		UjLog.LogInfo("Facebook activity onCreate");
		
		FacebookLoginActivity.getInstance().initSdk();
		
		
		Bundle bundle = this.getIntent().getExtras();
		final String[] permissions = bundle.getStringArray ("permission");
		platform = bundle.getInt("platform");
		
        callbackManager = CallbackManager.Factory.create();
        // Without permissions no login starts and no dialog is shown. The activity is not finished
        // here, so onDestroy later takes its no-result branch.
        if(permissions == null){
        	UjLog.LogErr("Facebook Login Need Permissions");
        	return;
        }
        
        UjLog.LogInfo("permissions : " + Arrays.toString(permissions));
        
        // Each callback path dismisses this dialog: success only when the profile poll ends,
        // cancel and error at once.
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
        
		LoginManager.getInstance().logInWithReadPermissions(FacebookLoginActivity.this, Arrays.asList(permissions));
		// The callback is registered after the login starts, which works because the result only
		// reaches it later, through onActivityResult and the callback manager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(final LoginResult result) {
                        	UjLog.LogInfo ("Facebook UserId: " + result.getAccessToken().getUserId());
                        	UjLog.LogInfo ("Used Facebook Permissions: " + result.getAccessToken().getPermissions());
                        	

                        	
                        	// Poll until the profile has been loaded before reporting the login
                        	Handler profileTimedHandler = new Handler();
                        	// Rechecks every 100 ms until a profile is loaded, for at most 5 s.
                        	// Until then the progress dialog stays and nothing is reported; a
                        	// profile that never loads leaves its fields empty.
                        	profileTimedHandler.postDelayed(new Runnable(){
								// Counts only the runs that found no profile, because || skips the
								// increment once a profile exists; the 50th such run reports
								// anyway.
								int checks = 0;
								@Override
								public void run() {
									if(Profile.getCurrentProfile() != null || ++checks >= 50){
										WaitProgressManager.Instance().Dismiss(0);
										// Built as token,id,name,pictureUri. Without a profile the
										// last three fields are empty, giving the token followed
										// by ",,,". The picture URI asks for 960 by 960.
										String loginArgs = "" 
												+ result.getAccessToken().getToken()
												+ "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getId() : "")
												+ "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "")
												+ "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString() : "");
										
										// Uses the static platform value read from the extras in
										// onCreate.
										LoginMgr.Instance().RequestDispatcherSns(platform, loginArgs);
										FacebookConfig.loginStatus = 1;
										// The success message carries LOGIN_API and the Facebook
										// user id, not the profile fields.
										MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{ FacebookPlatform.LOGIN_API, result.getAccessToken().getUserId()});	
									}
									else{
										profileTimedHandler.postDelayed(this, 100);
									}
								}
                        	} , 100);
                        	
                        }

                        @Override
                        public void onCancel() {
                                UjLog.LogInfo("FacebookLoginActivity onCancel");
                                WaitProgressManager.Instance().Dismiss(0);
                                FacebookConfig.loginStatus = 3;
                                UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
                                
                                MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.LOGIN_API});
                        }

                        @Override
                        public void onError(FacebookException exception) {
                                // The error message is sent with LOGIN_API before the dialog is
                                // dismissed; only an authorization failure also logs the user out.
                                UjLog.LogErr(exception.getMessage());
                                FacebookConfig.loginStatus = 2;
                                MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.LOGIN_API, exception.getMessage()});
                                
                                WaitProgressManager.Instance().Dismiss(0);
                                
                                if (exception instanceof FacebookAuthorizationException) {
                                	FacebookManager.getInstance().logOut2();
                                }
                        }
		});
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so a newer instance stored by a later onCreate is
		// kept.
		if (instance == this) { instance = null; }
        // Both trackers come from initSdk in onCreate, and each is stopped only while it is
        // tracking.
        if (profileTracker.isTracking()) {
            profileTracker.stopTracking();
        }
        if(accessTokenTracker.isTracking()){
        	accessTokenTracker.stopTracking();
        }
		// Reached only when onActivityResult never ran for this activity; the user is then also
		// logged out.
		if(!activityResultReceived) {
			// 64206 is the Facebook SDK's login request code; report the login as canceled
        	callbackManager.onActivityResult(64206,0,null);
			FacebookManager.getInstance().logOut2();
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
