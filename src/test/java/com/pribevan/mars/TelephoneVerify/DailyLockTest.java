/*
 * Checks the daily lock on phone and mail codes after a guest login. A phone code is sent, then
 * DAILY_FAILS wrong codes go in, each counted through the bind requests the service decoded. After
 * that a new send comes back as 1 on 7/3, and once the status query sets the lock, sending returns
 * STATUS_REQUEST_LOCK directly. Mail is then run the same way: each wrong code gets 6 on 14/2, the
 * next send gets 4 on 14/3, and the mail lock is set.
 */
package com.pribevan.mars.TelephoneVerify;

import static org.junit.Assert.*;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.standin.SocialCommands;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import org.junit.Test;

public class DailyLockTest extends StartedGame {

	@Test
	public void fiveWrongCodesLockPhoneAndMailForTheDay() {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));

		assertEquals(0, TelephoneVerify.Instance().RequestSendVerifyCode("+886912345678"));
		assertTrue(awaitMessage("7", "3"));
		for (int i = 1; i <= SocialCommands.DAILY_FAILS; i++) {
			final int tries = i;
			TelephoneVerify.Instance().RequestVerify("x" + i);
			// One bind request is already counted before the first wrong code, so after i codes
			// there are i + 1; with i = 3 the wait is for 4.
			assertTrue(GameActivity.runUntil(() -> requests(NetworkDefine.RequestTelephoneBindAction).size() == 1 + tries, 10000));
		}
		// The fifth ends the code; the service then refuses to send another today.
		assertTrue(awaitMessage("7", "5"));
		assertEquals(0, TelephoneVerify.Instance().RequestSendVerifyCode("+886912345678"));
		// The refused send is the second 7/3, so the wait is for a count of 2, and index 1 holds
		// its status.
		assertTrue(GameActivity.runUntil(() -> received("7", "3").size() == 2, 10000));
		assertEquals("1", received("7", "3").get(1)[0]);
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
		// The lock flag only turns true once the status reply is handled, so it is polled rather
		// than read at once.
		assertTrue(GameActivity.runUntil(() -> TelephoneVerify.Instance().GetDailyLockStatus(), 10000));
		// While locked, the send returns the lock status synchronously instead of 0.
		assertEquals(TelephoneVerifyPlatform.STATUS_REQUEST_LOCK, TelephoneVerify.Instance().RequestSendVerifyCode("+886912345678"));

		assertEquals(0, MailVerify.Instance().RequestSendVerifyCode("ann@example.com"));
		assertTrue(awaitMessage("14", "3"));
		for (int i = 1; i <= SocialCommands.DAILY_FAILS; i++) {
			final int tries = i;
			MailVerify.Instance().RequestVerify("x" + i);
			assertTrue(GameActivity.runUntil(() -> received("14", "2").size() == tries, 10000));
			// Entry i - 1 is the reply to the i-th wrong code.
			assertEquals("6", received("14", "2").get(i - 1)[0]);
		}
		assertEquals(0, MailVerify.Instance().RequestSendVerifyCode("ann@example.com"));
		assertTrue(GameActivity.runUntil(() -> received("14", "3").size() == 2, 10000));
		assertArrayEquals(new String[]{"4"}, received("14", "3").get(1));
		assertTrue(MailVerify.Instance().GetDailyLockStatus());
	}
}
