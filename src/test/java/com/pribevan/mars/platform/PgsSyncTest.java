package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.AccountGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;

import org.junit.Test;

/** Play Games data; a login links the player's account, a sync on a new device finds it again. */
public class PgsSyncTest extends AccountGame {

	@Test
	public void pgsSyncLinksAndFindsTheAccount() {
		// With no Play Games id the sync is refused: the game gets the error, not 1/27.
		MarsPlatform.RequestSyncPGSData("");
		assertTrue(awaitMessage("1", "2"));
		assertTrue(received("1", "27").isEmpty());
		MarsPlatform.RequestSyncPGSData("g07734");
		assertTrue(awaitMessage("1", "27"));
		Account account = logIn();
		assertEquals("g07734", account.pgsId);

		LoginMgr.Instance().ClearMarsInfoForLogin();
		MarsPlatform.RequestSyncPGSData("g07734");
		assertTrue(GameActivity.runUntil(() -> received("1", "27").size() == 2, 10000));
		assertEquals(account.playerId, LoginMgr.Instance().GetPlayerID());
		LoginMgr.Instance().LoginByHashAccountId();
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() == 2, 10000));
		assertEquals(account.session, received("1", "1").get(1)[1]);
	}
}
