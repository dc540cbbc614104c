/*
 * Logs in with a created account and sends the session to the game server, then waits until the
 * service has cleared that account's token. After that the access token reads empty. GetIsBind for
 * the player id then sets GetIsBindResult to "0" and leaves the platform empty.
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;

import org.junit.Test;

/** The game server takes the session and tells whether the account is bound. */
public class GameServerTest extends AccountGame {

	@Test
	public void gameServerTakesTheSessionAndTellsTheBinding() {
		Account account = logIn();
		LoginMgr.SendSessionToGameServer();
		// The wait is on the service's account object, which only changes once the game server
		// call has been handled.
		assertTrue(GameActivity.runUntil(() -> account.token == null, 10000));
		assertEquals("", LoginMgr.Instance().GetAccessToken());

		LoginMgr.Instance().GetIsBind(account.playerId);
		// The result is a field set by the reply, so it is polled until it reads "0".
		assertTrue(GameActivity.runUntil(() -> "0".equals(LoginMgr.Instance().GetIsBindResult), 10000));
		assertEquals("", LoginMgr.Instance().GetIsBindPlatform);
	}
}
