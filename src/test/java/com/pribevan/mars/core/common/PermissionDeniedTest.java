/*
 * Requests one permission at a time and denies each through PermissionTest.answer. With the
 * rationale flag set, the denial gives ("0","0"). Without it, the denial gives ("0","2") with the
 * permission's name, and no grant message is sent.
 */
package com.pribevan.mars.core.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.pribevan.mars.StartedGame;

import org.junit.Test;

public class PermissionDeniedTest extends StartedGame {

	@Test
	public void aDeniedPermissionIsReported() {
		// Refused with the system still willing to ask again: a cancel; refused for good: denied.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
		PermissionManager.Instance().RequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		PermissionTest.answer(activity, PackageManager.PERMISSION_DENIED);
		assertTrue(awaitMessage("0", "0"));
		// WRITE_EXTERNAL_STORAGE has no rationale flag set, so its denial counts as permanent.
		PermissionManager.Instance().RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PermissionTest.answer(activity, PackageManager.PERMISSION_DENIED);
		assertTrue(awaitMessage("0", "2"));
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, received("0", "2").get(0));
		assertTrue(received("0", "1").isEmpty());
	}
}
