/*
 * Logs in by phone twice in one game and checks that both rounds land on the same account. Each
 * round starts the phone login, sends the robot-check code with the number, verifies the SMS code
 * the service recorded, and waits for login message 1/1. Every message count grows by one per
 * round, so each wait compares it with the round number.
 */
package com.pribevan.mars.TelephoneLogin;

import static org.junit.Assert.*;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.SocialCommands;

import org.junit.Test;

public class PhoneLoginTest extends StartedGame {

	@Test
	public void loginByPhoneTwiceKeepsTheAccount() {
		SocialCommands social = SocialCommands.of(service);
		String accountId = null;
		for (int round = 1; round <= 2; round++) {
			final int messages = round;
			// Round 2 runs the whole login again while still logged in from round 1.
			assertEquals(0, TelephoneLogin.Instance().StartTelephoneLogin());
			assertTrue(GameActivity.runUntil(() -> received("11", "1").size() == messages, 10000));
			// The player types the robot-check code the game shows, then the number.
			assertEquals(0, TelephoneLogin.Instance().RequestSendMessage(TelephoneLogin.Instance().GetIAmNotARobot(), "+8860912345678"));
			assertTrue(GameActivity.runUntil(() -> received("11", "2").size() == messages, 10000));
			assertArrayEquals(new String[]{"0", ""}, received("11", "2").get(round - 1));
			// The code is read back under +886912345678, without the 0 that was typed after the
			// region code.
			assertEquals(0, TelephoneLogin.Instance().VerifyMessage(social.sentCode("+886912345678")));
			assertTrue(GameActivity.runUntil(() -> received("1", "1").size() == messages, 10000));
			assertArrayEquals(new String[]{"1"}, received("11", "3").get(round - 1));
			// Round 1 records the account id, and round 2 must log in to the same one.
			if (accountId == null) accountId = LoginMgr.Instance().GetAccountID();
			assertEquals(accountId, LoginMgr.Instance().GetAccountID());
		}
		// The service's session lookup must also map the current session to that account.
		assertEquals(accountId, service.getAccountBySession(LoginMgr.Instance().GetLoginSession()).accountId);
	}
}
