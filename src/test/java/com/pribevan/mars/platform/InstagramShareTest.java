/*
 * Shares a file to Instagram. The package manager first gets an Instagram Activity that takes
 * image SEND intents. SharePhoto then starts PlatformProxyActivity, which sends Instagram an
 * intent whose EXTRA_STREAM Uri reads back the same bytes as the file. Returning RESULT_OK to the
 * proxy gives message 8/1 "SharePhoto" and finishes the proxy.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.example.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class InstagramShareTest extends StartedGame {

	@Test
	public void sharePhotoToInstagram() throws Exception {
		// Instagram is installed and takes shared images.
		ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.ShareHandlerActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
		IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
		images.addCategory(Intent.CATEGORY_DEFAULT);
		images.addDataType("image/*");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, images);
		File photo = new File(activity.getCacheDir(), "win.png");
		Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

		InstagramPlatform.SharePhoto(photo.getPath());
		assertTrue(GameActivity.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		// The proxy is built from the intent the game started; the share intent it starts is read
		// next.
		Activity proxy = Robolectric.buildActivity(PlatformProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Intent share = shadowOf(proxy).getNextStartedActivity();
		assertEquals("com.instagram.android", share.getPackage());
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The Uri in EXTRA_STREAM is read through the content resolver and must give the file's
		// bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), activity.getContentResolver().openInputStream(image).readAllBytes());

		// The result carries no data; RESULT_OK alone is reported.
		shadowOf(proxy).receiveResult(share, Activity.RESULT_OK, null);
		assertTrue(awaitMessage("8", "1"));
		assertArrayEquals(new String[]{"SharePhoto"}, received("8", "1").get(0));
		// After the result, the proxy Activity is finishing.
		assertTrue(proxy.isFinishing());
	}
}
