package com.pribevan.mars.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;

/** A command that needs a login is refused, with no request, while the player has not logged in. */
public class LoginRequiredTest extends AccountGame {

	@Test
	public void commandsThatNeedALoginAreRefusedBeforeLogin() {
		LoginMgr.Instance().SetNickname("", "Kiwi");
		assertTrue(awaitToast("PleaseLoginFirst"));
		LoginMgr.Instance().GetIsBind("10000001");
		MarsPlatform.AdditionalMarsProtocol(5001, new String[] {"a"});
		MarsPlatform.ModifyMarsPassword("Secret12", "Secret34");

		assertEquals(1, service.getRequests().size());
		assertEquals(LoginMgr.LoginState.NOT_LOGIN, LoginMgr.Instance().GetLoginState());
	}
}
