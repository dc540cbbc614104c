/*
 * Bridges the game to Facebook login, permissions, sharing and app event logging through one
 * lazily created instance. Login and friend requests run as ActionTask jobs: onPreExecute clears
 * the shared FacebookConfig.loginStatus flag, the background step polls until the flag turns
 * nonzero, and onPostExecute clears it again after the post action. checkPermissions and
 * forceLogin set the flag to 1 on success and report results through LoginMgr or MarsMain
 * messages. Otherwise they log out and open a login or permission activity on the UI thread.
 * Sharing hands its data to dedicated activities, and photo bytes travel through the static
 * pendingPhoto field.
 */
package com.pribevan.mars.facebook;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Arrays;

public class FacebookManager {
	private static FacebookManager instance = null;
	/**
	 * Holds the bytes from sharePhoto, since the intent that opens the photo share activity
	 * carries no extras.
	 */
	public static byte[] pendingPhoto;
	/**
	 * Stays null until initEventLogger succeeds, and every logEvent overload does nothing until
	 * then.
	 */
	private AppEventsLogger eventLogger = null;


	/**
	 * Three steps of one job, which ActionTask runs in the order pre, background, post.
	 */
	interface ActionCallback {
		public void onPreAction();
		public void onPostAction();
		public void onBackgroundAction();
	}
	private static class ActionTask extends ExecutorAsyncTask<Void, Void, Integer>
    {
        ActionCallback action;

        ActionTask(ActionCallback action){
            this.action = action;
        }

        @Override
        protected Integer doInBackground(Void... params) 
        {  
            action.onBackgroundAction();
            return 1;  
        }     

        @Override
        protected void onPreExecute() {
        	// The flag is cleared before onPreAction so that the action can set it to 1 and
        	// release the background wait at once.
        	FacebookConfig.loginStatus = 0;
            action.onPreAction();
        }

        @Override
        protected void onPostExecute(final Integer result) 
        {   
            action.onPostAction();
            // Cleared after the post action, so the next task starts from 0 rather than from the
            // last result.
            FacebookConfig.loginStatus = 0;
        }
    }
	public static FacebookManager getInstance() {
		if (instance == null) {
			instance = new FacebookManager();
		}
		return instance;
	}
	/**
	 * Sets loginStatus to 1 only when the current token holds every listed permission and is
	 * unexpired. Any missing permission stops the scan early and leads to logout plus the extended
	 * permission screen, which receives the type and the full permission list.
	 */
	public void checkPermissions(final int type, final String[] permissions){
		boolean permissionCheck = true;

		for(String p : permissions) {
			if(hasPermission(p) == false){
				permissionCheck = false;
				break;
			}
		}



		if(permissionCheck == true){
			FacebookConfig.loginStatus = 1;
			// A bind mode other than -1 means a bind is pending. Success is reported once with the
			// player id and 16, then the mode is reset so later checks send nothing.
			if(LoginMgr.Instance().GetBindMode() != -1) {
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{
						LoginMgr.Instance().GetPlayerID(), 
						Integer.toString(16)});
				LoginMgr.Instance().SetBindMode(-1);
			}

		}else{
			FacebookConfig.loginStatus = 0;
			UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
			// The token is dropped before asking again, so hasPermission returns false until a new
			// login.
			logOut2();
			try
            {
            	MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
	   	    	{
	   	    	  public void run() 
	   	    	  {
	   	    		  Intent intent = new Intent(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
	   	    		  Bundle data = new Bundle();
	   	    		  data.putInt("type", type);
	   	    		  data.putStringArray("permission", permissions);
	   	    		  intent.putExtras(data);
	   	    		  MarsMain.Instance().GetActivity().startActivity(intent);
	   	    		  
	   	    	  }
	   	    	});	
            }catch(Exception e){
            	e.printStackTrace();
            }


		}
	}
	public void shareLink(final String appLinkUrl){
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharerActivity.class);
				Bundle data = new Bundle();
				data.putString("appLinkUrl", appLinkUrl);
				intent.putExtras(data);
				MarsMain.Instance().GetActivity().startActivity(intent);
			} 
		});	

	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		if(eventLogger != null) {
			eventLogger.logEvent(eventName, valueToSum, parameters);	
		}
	}


	public void logEvent(String eventName, Bundle parameters) {
		if(eventLogger != null) {
			eventLogger.logEvent(eventName, parameters);
		}
	}
	public void sharePhoto(byte[] bytes) {
		if (bytes == null) {
    		UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
    		return;
    	}
		// Must be set before the activity starts. A null input returns early and leaves any
		// earlier bytes in place.
		pendingPhoto = bytes;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharePhotoActivity.class);
				Bundle data = new Bundle();
				intent.putExtras(data);
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}

	public void forceLogin(final String[] permissions,final int type) {
		ActionTask task = new ActionTask(new ActionCallback() {

            public void onPreAction() {
                UjLog.LogErr("ForceLogin PreAction");
                if(isTokenValid()) {
                	FacebookConfig.loginStatus = 1;
                    // Joins the token, profile id, name and a 960x960 picture URI with commas.
                    // With no current profile the last three are empty, e.g. "abc,,,".
                    String loginArgs = AccessToken.getCurrentAccessToken().getToken() + "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getId() : "") + "," +
                            (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "") + "," +
                            (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString() : "");
                    LoginMgr.Instance().RequestDispatcherSns(type, loginArgs);
                } else {
                    // An invalid or expired token is cleared first, then the login activity opens
                    // with the same permissions and type.
                    logOut2();
                	FacebookManager.getInstance().launchLoginActivity(permissions, type);
                }
            }

            public void onPostAction() {
                UjLog.LogErr("ForceLogin PostAction");
                
            }

            public void onBackgroundAction() {
                UjLog.LogErr("ForceLogin DoBackgroundAction");
            	try {
					// Polls every 10 ms. A valid token already set the flag in onPreAction, so the
					// loop ends at once; otherwise it waits until loginStatus becomes nonzero.
					while (FacebookConfig.loginStatus == 0) {
						Thread.sleep(10);
					}
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}

            }
        });
		task.execute();
	}

	/**
	 * False for a missing token as well as an expired one.
	 */
	boolean isTokenValid() {
		return (AccessToken.getCurrentAccessToken() != null)
				&& !AccessToken.getCurrentAccessToken().isExpired();
	}

	public void initEventLogger() {
		try {
			// Proceeds only if the manifest declares the Facebook application id meta-data. A
			// missing meta-data bundle throws and lands in the catch, which only logs.
			if (MarsMain.Instance().GetActivity().getPackageManager().getApplicationInfo(MarsMain.Instance().GetActivity().getPackageName(),
			        PackageManager.GET_META_DATA).metaData.containsKey("com.facebook.sdk.ApplicationId")) { 
				if (!FacebookSdk.isInitialized()) {
			        UjLog.LogWarn( "Facebook SDK not auto initialized before calling InitAppEventLogger, use deprecated initialize api");
			        FacebookSdk.sdkInitialize(MarsMain.Instance().GetActivity());
                }
				
				AppEventsLogger.activateApp(MarsMain.Instance().GetActivity().getApplication());
				// Creates the logger once; repeated calls still reactivate the app but keep the
				// first logger.
				if(eventLogger == null) {
					eventLogger = AppEventsLogger.newLogger(MarsMain.Instance().GetContext());
				}
			} else {
				UjLog.LogErr("missing meta-data : com.facebook.sdk.ApplicationId");
			}
											
		} catch(Exception ex) {
			UjLog.LogErr(ex.getMessage());
		}	
	}
	
	public void requestFriends() {
		// Does nothing, and starts no task, when the network check fails.
		if(!com.pribevan.mars.net.NetworkAgentManager.getInstance().checkNetwork())
			return;

		ActionTask task = new ActionTask(new ActionCallback() {

            public void onPreAction() {
              
            }

            public void onPostAction() {
            	// loginStatus is read before onPostExecute clears it, so it still reflects what
            	// checkPermissions set.
            	if(FacebookConfig.loginStatus == 1) {
                    if(hasPermission("user_friends")){
                    	FacebookFriendList.RequestFriendList();
                    } else {
                    	UjTools.SafeToast(UjTools.GetStringResource("PermissionError"));
                    }
            	}
            }
            
            public void onBackgroundAction() {
        		
            	try {
            		// Sets loginStatus to 1 right away when both permissions are granted.
            		// Otherwise it stays 0 and the loop waits while the permission screen is
            		// shown.
            		FacebookManager.getInstance().checkPermissions(1, new String[]{"public_profile", "user_friends"});
					while (FacebookConfig.loginStatus == 0) {
						Thread.sleep(10);
					}
					
				} catch (Exception e) {
					UjLog.LogErr(getClass().getSimpleName(), e);
				}

            }
        });
		task.execute();
	}
		
	public void logEvent(String eventName) {
		if(eventLogger != null) {
			eventLogger.logEvent(eventName);	
		}
	}

	public void logOut2() {
		LoginManager.getInstance().logOut();
	}

	public void launchLoginActivity(final String[] permissions, final int platform) {
		try
        {
        	MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
   	    	{
   	    	  public void run() 
   	    	  {
   	    		  Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookLoginActivity.class);
   	    		  Bundle data = new Bundle();
   	    		  data.putStringArray("permission", permissions);
   	    		  data.putInt("platform", platform);
   	    		  intent.putExtras(data);
   	    		  MarsMain.Instance().GetActivity().startActivity(intent);
   	    		  
   	    	  }
   	    	});
				
        } catch(Exception e) {
        	e.printStackTrace();
        }	
	}

	/**
	 * A present token lacking the permission is logged with its full permission list before the
	 * result is computed.
	 */
	public boolean hasPermission(String permission) {
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null) {
			if(!accessToken.getPermissions().contains(permission)) {
				UjLog.LogErr("[HasContainPermission Error] Permission:[" + permission + "] not found in :" + Arrays.toString(accessToken.getPermissions().toArray()));
			}
		}
		
		return (accessToken != null) && accessToken.getPermissions().contains(permission) && !accessToken.isExpired();
	}
}
