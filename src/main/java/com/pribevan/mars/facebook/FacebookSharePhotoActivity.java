/*
 * Shares one photo through the Facebook share dialog and reports the result to the game. The image
 * bytes come from FacebookManager.pendingPhoto, which must be set before the activity starts.
 * onCreate decodes them, registers a callback that sends success, cancel or error messages tagged
 * with SHAREPHOTO_API, and shows the dialog if two capability checks pass; each failed check sends
 * an error and finishes. onActivityResult passes the dialog's result to the callback, clears
 * pendingPhoto and finishes.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookSharePhotoActivity extends Activity
{
	/**
	 * Created in onCreate before the try block, so onActivityResult can pass results on.
	 */
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        UjLog.LogInfo("FacebookSharerActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);        
        // Only a dialog result clears the pending bytes. The check failures after decoding finish
        // without clearing them.
        FacebookManager.pendingPhoto = null;
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UjLog.LogInfo("Facebook SharingActivity onCreate");
		

		// Always uses facebookAppId, regardless of MarsDefine.USE_PRIBEVAN_FACEBOOK.
		FacebookSdk.setApplicationId(FacebookConfig.facebookAppId);
		callbackManager = CallbackManager.Factory.create();
		
		try 
		{
			// With no pending bytes, no dialog is shown; an error is reported and the activity
			// finishes.
			if (FacebookManager.pendingPhoto == null) 
			{
				UjLog.LogErr("FacebookSharePhotoActivity Image byte is null");
				MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, "Image byte is null"});
				finish();
				return;
			}
			
			byte[] imageByte = FacebookManager.pendingPhoto;
			
			// The whole array is decoded. BitmapFactory returns null for data it cannot decode,
			// and that null goes into the photo unchanged.
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);  
	        SharePhoto photo = new SharePhoto.Builder()
	                .setBitmap(bitmap)
	                .build();
			
			// This gate checks link-content support; without it an error is reported and the
			// activity finishes. The photo content itself is checked separately before showing.
			if (ShareDialog.canShow(ShareLinkContent.class))
			{
				// Bound to this activity, so the dialog's result comes back through
				// onActivityResult and the callback manager.
				shareDialog = new ShareDialog(this);
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() 
				{
					@Override
					public void onSuccess(final Sharer.Result result) {
						UjLog.LogInfo("[SharePhoto onSuccess] result: " + result.getPostId());
						// Success sends SHAREPHOTO_API with the post id the SDK returns.
						MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, result.getPostId()});	
					}

					@Override
					public void onCancel() {
						UjLog.LogInfo("[SharePhoto onCancel]");
						MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API});	
						
					}

					@Override
					public void onError(FacebookException e) {
						UjLog.LogErr("[SharePhoto onError] " + e.getMessage());
						MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, e.getMessage()});	
						// Only authorization failures also log the user out; other errors are just
						// reported.
						if (e instanceof FacebookAuthorizationException) 
						{
							FacebookManager.getInstance().logOut2();
						}
					}
				});

				// The content holds the single decoded photo.
				SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();
				
				// If the photo cannot be shown, an error is reported and the activity is
				// finished.
				if(shareDialog.canShow(content))
				{
					// After show, the activity stays open until onActivityResult finishes it.
					shareDialog.show(content);
				}
				else
				{
					UjLog.LogErr("FacebookSharePhotoActivity cannot show photo content");
					MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, "Cannot show photo content"});
					finish();
				}
			}
			else
			{
				UjLog.LogErr("FacebookSharePhotoActivity sharing unavailable");
				MarsMain.Instance().SendMessage( "4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, "Sharing unavailable"});
				finish();
			}
        }
		catch(Exception e)
		{
			// Exceptions are only logged here: no message is sent and the activity is not
			// finished.
			UjLog.LogErr(FacebookSharePhotoActivity.class.getSimpleName(), e);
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
