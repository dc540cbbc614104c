/*
 * Checks player-id login both ways. A made account logs in, and its login message carries the
 * account's token, session and pass key. Malformed ids or passwords only raise a toast and send no
 * hashed-account request.
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;
import com.pribevan.mars.net.NetworkDefine;

import org.junit.Test;

/** Login with a player id and a password; malformed ones are refused before any request. */
public class PlayerIdLoginTest extends AccountGame {

	/**
	 * Waits for count login messages and returns the count-th, so count is 1-based.
	 */
	private String[] loggedIn(int count) {
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() >= count, 10000));
		return received("1", "1").get(count - 1);
	}

	@Test
	public void playerIdAndPasswordLogIn() {
		Account account = service.createAccount();
		LoginMgr.Instance().LoginByPlayerIDWithPassword(account.playerId, account.password);

		String[] message = loggedIn(1);
		assertArrayEquals(new String[] {account.token, account.session, account.passKey}, message);
		assertEquals(account.playerId, LoginMgr.Instance().GetPlayerID());
	}

	@Test
	public void malformedIdOrPasswordIsRefusedBeforeAnyRequest() {
		// Each malformed input is tried on its own, the bad id with a well-formed password and
		// then a well-formed id with a bad password, so each toast names one fault.
		LoginMgr.Instance().LoginByPlayerIDWithPassword("ab", "Secret12");
		assertTrue(awaitToast("MailAPI_WrongAccountFormat"));
		LoginMgr.Instance().LoginByPlayerIDWithPassword("10000001", "no!");
		assertTrue(awaitToast("PasswordFormatError"));

		assertTrue(requests(NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2).isEmpty());
	}
}
