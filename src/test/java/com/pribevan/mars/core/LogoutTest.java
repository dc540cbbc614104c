/*
 * Logs in, clears the Mars login and checks the game's message, the stored info and the state. A
 * second clear, of the plain login info, is checked only by its toast.
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Logging out clears the login. */
public class LogoutTest extends AccountGame {

	@Test
	public void logOutClearsTheLogin() {
		logIn();
		LoginMgr.Instance().ClearMarsInfoForLogin();
		assertTrue(awaitMessage("1", "10"));
		assertFalse(LoginMgr.Instance().HasInfoForLogin());
		assertEquals(LoginMgr.LoginState.NOT_LOGIN, LoginMgr.Instance().GetLoginState());

		LoginMgr.Instance().ClearInfoForLogin();
		assertTrue(awaitToast("ClearLoginInfo"));
	}
}
