/*
 * A wrong password is tried at login, and again when changing the password after a correct login.
 * Each time the game gets a ("1","2") error message, with a different code for each path.
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;

import org.junit.Test;

/** A wrong password, at login and when changing it, gets the error reply. */
public class WrongPasswordTest extends AccountGame {

	private String[] loggedIn(int count) {
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() >= count, 10000));
		return received("1", "1").get(count - 1);
	}

	@Test
	public void wrongPasswordsGetTheErrorReply() {
		Account account = service.createAccount();
		LoginMgr.Instance().LoginByPlayerIDWithPassword(account.playerId, "Wrong123");
		assertTrue(awaitMessage("1", "2"));
		// The failed login answers with code "2", and the correct login follows only after it.
		assertArrayEquals(new String[] {"2"}, received("1", "2").get(0));

		LoginMgr.Instance().LoginByPlayerIDWithPassword(account.playerId, account.password);
		loggedIn(1);
		LoginMgr.Instance().ModifyMarsPassword("Wrong123", "NewPass77");
		// The failed change is the second error message, so the wait counts two and reads index 1.
		assertTrue(GameActivity.runUntil(() -> received("1", "2").size() == 2, 10000));
		assertArrayEquals(new String[] {"71002"}, received("1", "2").get(1));
	}
}
