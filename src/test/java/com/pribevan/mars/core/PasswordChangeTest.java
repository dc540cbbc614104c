/*
 * Logs in and changes the Mars password, then checks that the reply carries the new password and
 * that the password version reads "2". It then logs in again with the new password.
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;

import org.junit.Test;

/** The player changes the password and logs in with the new one. */
public class PasswordChangeTest extends AccountGame {

	private String[] loggedIn(int count) {
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() >= count, 10000));
		return received("1", "1").get(count - 1);
	}

	@Test
	public void passwordChanges() {
		Account account = logIn();
		LoginMgr.Instance().ModifyMarsPassword(account.password, "NewPass77");
		assertTrue(awaitMessage("1", "5"));
		assertArrayEquals(new String[] {"0", "NewPass77"}, received("1", "5").get(0));
		// After exactly one change the version reads "2".
		assertEquals("2", LoginMgr.Instance().GetPasswordVersion());

		LoginMgr.Instance().LoginByPlayerIDWithPassword(account.playerId, "NewPass77");
		// Waits for the second login message, because the first came from logIn().
		loggedIn(2);
	}
}
