package com.pribevan.mars.core.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.common.PermissionProxyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PermissionDeniedTest extends StartedGame {

	// The proxy Activity the SDK started, asking the system; the system answers with results.
	private void answer(int result) {
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PermissionProxyActivity.class.getName(), asked.getComponent().getClassName());
		Activity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, asked).setup().get();
		String[] requested = shadowOf(proxy).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[requested.length];
		java.util.Arrays.fill(results, result);
		if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested);
		proxy.onRequestPermissionsResult(PermissionManager.REQUEST_ANDROID_PERMISSION, requested, results);
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void aDeniedPermissionIsReported() {
		// Refused with the system still willing to ask again: a cancel; refused for good: denied.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
		PermissionManager.Instance().RequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		answer(PackageManager.PERMISSION_DENIED);
		assertTrue(awaitMessage("0", "0"));
		PermissionManager.Instance().RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		answer(PackageManager.PERMISSION_DENIED);
		assertTrue(awaitMessage("0", "2"));
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, received("0", "2").get(0));
		assertTrue(received("0", "1").isEmpty());
	}
}
