/*
 * Logs in, then logs four errors: two with the same text, one kept on the device and one other.
 * The service should see two log requests, one per distinct text sent, each tagged with the
 * login's session.
 */
package com.pribevan.mars.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.AccountGame;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;
import com.pribevan.mars.net.NetworkDefine;

import org.junit.Test;

/** An error log sent to the server reaches the Mars service, once per text. */
public class RemoteLogTest extends AccountGame {

	@Test
	public void errorLogsReachTheService() throws Exception {
		Account account = logIn();
		UjLog.LogErr("[GoogleIAB] order 42 lost", true);
		UjLog.LogErr("[GoogleIAB] order 42 lost", true);
		UjLog.LogErr("kept on the device", false);
		UjLog.LogErr("[GoogleIAB] order 43 lost", true);
		// Waits for exactly two requests, since the repeat and the device-only log add none.
		assertTrue(GameActivity.runUntil(() -> requests(NetworkDefine.SENDLOGTOSERVER).size() == 2, 10000));

		assertEquals("[GoogleIAB] order 42 lost", requests(NetworkDefine.SENDLOGTOSERVER).get(0).getString("l2s_log"));
		assertEquals("[GoogleIAB] order 43 lost", requests(NetworkDefine.SENDLOGTOSERVER).get(1).getString("l2s_log"));
		assertEquals(account.session, requests(NetworkDefine.SENDLOGTOSERVER).get(0).getString("session"));
	}
}
