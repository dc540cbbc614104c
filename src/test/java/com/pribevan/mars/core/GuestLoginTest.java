/*
 * A one-click V2 login, followed by the other login methods in turn, all on the same device. The
 * first reply's session and the stored one-click password match the device's guest account on the
 * service. Each later login also gets that session, and every hashed-account request carries the
 * account's player id in field "1".
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONObject;
import org.junit.Test;

/** Guest (one-click) logins; a second login on the same device keeps its account. */
public class GuestLoginTest extends AccountGame {

	@Test
	public void oneClickLoginsKeepTheDevicesAccount() {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		// The service keeps its guest account under the device id the login manager reports.
		Account account = service.getGuestAccount(LoginMgr.Instance().GetDeviceID());
		assertEquals(account.session, received("1", "1").get(0)[1]);
		assertEquals(account.password, LoginMgr.Instance().GetOneClickPassword());

		LoginMgr.Instance().LoginByOneClick();
		LoginMgr.Instance().LoginByHashAccountId();
		LoginMgr.Instance().LoginByUsername();
		// These three logins plus the first give four 1/1 replies, and the last one, at index 3,
		// still carries the same session.
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() == 4, 10000));
		assertEquals(account.session, received("1", "1").get(3)[1]);
		for (JSONObject login : requests(NetworkDefine.LOGINBYHASHEDACCOUNTID))
			assertEquals(account.playerId, login.optString("1"));
	}
}
