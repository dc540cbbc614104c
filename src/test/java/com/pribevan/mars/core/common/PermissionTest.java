/*
 * Checks that permission requests go through PermissionProxyActivity. The SDK starts the proxy for
 * a result, and the shared answer() helper builds it, feeds it the system's result and expects it
 * to finish. The game then gets ("0","1") with the granted names. The test also checks that only
 * missing permissions are asked and that the settings shortcut opens this app's details page.
 */
package com.pribevan.mars.core.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.example.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PermissionTest extends StartedGame {

	// The proxy Activity the SDK started, asking the system; the system answers with results.
	static void answer(Activity game, int result) {
		// Takes the next pending start-for-result, so each request must be answered once and in
		// order, or a later call reads an older intent.
		Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(PermissionProxyActivity.class.getName(), asked.getComponent().getClassName());
		Activity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, asked).setup().get();
		String[] requested = shadowOf(proxy).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[requested.length];
		java.util.Arrays.fill(results, result);
		// Grants at the application level before the callback, so any later permission check sees
		// them; a denial leaves the state as it is.
		if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested);
		proxy.onRequestPermissionsResult(PermissionManager.REQUEST_ANDROID_PERMISSION, requested, results);
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void permissionsAreAskedThroughTheProxyAndSettingsOpen() {
		PermissionManager.Instance().RequestPermission(Manifest.permission.RECORD_AUDIO);
		answer(activity, PackageManager.PERMISSION_GRANTED);
		assertTrue(awaitMessage("0", "1"));
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, received("0", "1").get(0));

		// Of several, only the missing one is asked.
		PermissionManager.Instance().RequestPermissions(new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS });
		answer(activity, PackageManager.PERMISSION_GRANTED);
		assertTrue(GameActivity.runUntil(() -> received("0", "1").size() == 2, 5000));
		// RECORD_AUDIO was granted first, so only POST_NOTIFICATIONS reaches the proxy and the
		// message.
		assertArrayEquals(new String[] { Manifest.permission.POST_NOTIFICATIONS }, received("0", "1").get(1));

		PermissionManager.Instance().OpenPermissionSetting();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());
	}
}
