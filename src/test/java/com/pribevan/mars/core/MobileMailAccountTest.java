/*
 * Runs a mobile-mail account through creation, login, a password change and a forgot-password
 * request. Each step answers with a ("9","1") message naming the step, and the messages are
 * checked in call order at the end.
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.example.GameActivity;

import org.junit.Test;

/** A mobile-mail account is made, logs in, changes its password and asks for a new one. */
public class MobileMailAccountTest extends AccountGame {

	/**
	 * Waits up to ten seconds for count login messages and returns the count-th, so count is
	 * 1-based.
	 */
	private String[] loggedIn(int count) {
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() >= count, 10000));
		return received("1", "1").get(count - 1);
	}

	@Test
	public void mobileMailAccountLogsInAndChangesItsPassword() {
		LoginMgr.Instance().CreateMobileMailAccount("kiwi@example.com", "Mail1234");
		assertTrue(awaitMessage("9", "1"));
		LoginMgr.Instance().LoginByMobileMailAccount("kiwi@example.com", "Mail1234");
		loggedIn(1);
		assertEquals("kiwi@example.com", LoginMgr.Instance().GetMobileMailAccount());

		LoginMgr.Instance().ModifyMobileMailAccountPassword("Mail1234", "Mail5678", "");
		LoginMgr.Instance().ForgotMobileMailAccountPassword("kiwi@example.com");
		// Four replies means every step has answered, and indexes 0 to 3 follow the call order.
		assertTrue(GameActivity.runUntil(() -> received("9", "1").size() == 4, 10000));
		assertArrayEquals(new String[] {"CreateAccount", "0"}, received("9", "1").get(0));
		assertArrayEquals(new String[] {"Login", "0"}, received("9", "1").get(1));
		assertArrayEquals(new String[] {"ModifyPassword", "0"}, received("9", "1").get(2));
		assertArrayEquals(new String[] {"ForgotPassword", "0"}, received("9", "1").get(3));
	}
}
