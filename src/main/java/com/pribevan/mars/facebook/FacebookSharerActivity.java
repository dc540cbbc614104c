/*
 * Shares one link through the Facebook share dialog and reports the result to the game. onCreate
 * reads the URL from the "appLinkUrl" extra, registers a callback that sends success, cancel or
 * error messages tagged with SHARER_API, and shows a link dialog. onActivityResult hands the
 * dialog's result to that callback and finishes.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookSharerActivity extends Activity 
{
	/**
	 * Created in onCreate before the try block; onActivityResult depends on it.
	 */
	CallbackManager callbackManager;
	ShareDialog shareDialog;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        UjLog.LogInfo("FacebookSharerActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches the callback registered in onCreate before finish closes the
        // activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UjLog.LogInfo("Facebook SharingActivity onCreate");
		
		// Always uses facebookAppId, regardless of MarsDefine.USE_PRIBEVAN_FACEBOOK.
		FacebookSdk.setApplicationId(FacebookConfig.facebookAppId);
		
		Bundle bundle = this.getIntent().getExtras();
		final String url = bundle.getString("appLinkUrl");

		callbackManager = CallbackManager.Factory.create();
		
		try 
		{
			// When link sharing is unavailable, an error is reported and the activity finishes.
			if (ShareDialog.canShow(ShareLinkContent.class))
			{
				shareDialog = new ShareDialog(this);
				
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() 
				{
					@Override
					public void onSuccess(final Sharer.Result result) 
					{
						UjLog.LogInfo("Sharer onSuccess result: " + result.getPostId());
						// Success sends SHARER_API with the post id returned by the SDK.
						MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SHARER_API, result.getPostId()});	
					}

					@Override
					public void onCancel() 
					{
						UjLog.LogInfo("Sharer onCancel");
						MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.SHARER_API});	
					}

					@Override
					public void onError(FacebookException error) 
					{
						UjLog.LogErr(error.getMessage());
						MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHARER_API, error.getMessage()});
						// Authorization failures also log the user out; other errors are only
						// reported.
						if(error instanceof FacebookAuthorizationException)
						{
							FacebookManager.getInstance().logOut2();
						}
					}
				});
				
				// The content carries only the parsed URL; no other fields are set.
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(url))
						.build();
				// The activity stays open after show until onActivityResult finishes it.
				shareDialog.show(content);
			}
			else
			{
				UjLog.LogErr("Sharer link sharing unavailable");
				MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHARER_API, "Link sharing unavailable"});
				finish();
			}
		} 
		catch(Exception e) 
		{
			// Exceptions are only logged: no message is sent and the activity is not finished
			// here.
			UjLog.LogErr(FacebookSharerActivity.class.getSimpleName(), e);
		}
	}

    /**
     * These lifecycle overrides only call the Activity versions.
     */
    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
    }

	protected void onStop()
	{
		super.onStop();
	}
}
