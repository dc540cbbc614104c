package com.pribevan.mars.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;

/**
 * Invisible proxy that hands a share to another app, chosen by the "protocol" extra (1: the image
 * at "imgPath" to the app "appPackage", as InstagramPlatform.SharePhoto starts it). The result goes
 * to agent "8": 1 on RESULT_OK, 2 otherwise, 3 with the reason when the share cannot start.
 */
public class PlatformProxyActivity extends Activity {
	private static final int REQUEST_SHARE = 1;

	// Serves the shared image to the target app (manifest provider with the file paths in
	// res/xml/mars_share_paths.xml).
	public static class ShareFileProvider extends FileProvider {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return; // recreated while the share is open; its result still comes here
		}
		Bundle b = getIntent().getExtras();
		if (b == null || b.getInt("protocol") != InstagramPlatform.INSTAGRAM_SHAREPHOTO) {
			finish();
			return;
		}
		try {
			String authority = getPackageManager().getProviderInfo(new ComponentName(this, ShareFileProvider.class), 0).authority;
			Uri uri = FileProvider.getUriForFile(this, authority, new File(b.getString("imgPath")));
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.setPackage(b.getString("appPackage"));
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(share, REQUEST_SHARE);
		} catch (Exception e) {
			UjLog.LogErr("[PlatformProxyActivity] share failed", e);
			MarsMain.Instance().SendMessage("8", InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{InstagramPlatform.SharePhoto_API, e.toString()});
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			MarsMain.Instance().SendMessage("8", InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{InstagramPlatform.SharePhoto_API});
		} else {
			MarsMain.Instance().SendMessage("8", InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{InstagramPlatform.SharePhoto_API});
		}
		finish();
	}
}
