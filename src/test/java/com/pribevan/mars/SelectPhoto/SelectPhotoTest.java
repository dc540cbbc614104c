/*
 * Drives the photo picker from the game's side. The test opens the select dialog and picks item 1,
 * and answer() then plays both the proxy activity and the system picker, handing them a result. A
 * 4×3 camera bitmap reaches the game as message 15/1, whose arguments are Base64 image data, width
 * and height. A cancelled library pick reaches it as 15/3.
 */
package com.pribevan.mars.SelectPhoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SelectPhotoTest extends StartedGame {

	// The picker the SDK opened answers as the system's would.
	private void answer(int resultCode, Intent result) {
		// The game must already have started the proxy, so the next started intent is the proxy's
		// own intent. It is reused to build the proxy, so the proxy sees the same extras.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectPhotoFromGalleryOrCameraActivity.class.getName(), started.getComponent().getClassName());
		// setup() takes the proxy through create, start and resume, and by then it has launched
		// the picker for a result.
		Activity proxy = Robolectric.buildActivity(SelectPhotoFromGalleryOrCameraActivity.class, started).setup().get();
		Intent picker = shadowOf(proxy).getNextStartedActivityForResult().intent;
		// The result goes to the proxy's result handler, keyed to the picker intent it started.
		// The proxy has to finish after that.
		shadowOf(proxy).receiveResult(picker, resultCode, result);
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void aPhotoFromTheCameraReachesTheGameAndACancelToo() {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		SelectPhoto.getInstance().showSelectDialog(80);
		// The dialog is posted to the main looper, so the looper is idled first; otherwise there
		// is no dialog to click.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		// "data" is the extra in which an image-capture result carries its bitmap.
		answer(Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(awaitMessage("15", "1"));
		String[] photo = received("15", "1").get(0);
		// Arguments are split on ###: [0] is Base64 without line breaks, [1] the width, [2] the
		// height.
		assertTrue(Base64.decode(photo[0], Base64.NO_WRAP).length > 0);
		assertEquals("4", photo[1]);
		assertEquals("3", photo[2]);

		SelectPhoto.getInstance().chooseFromLibrary(80);
		answer(Activity.RESULT_CANCELED, null);
		assertTrue(awaitMessage("15", "3"));
	}
}
