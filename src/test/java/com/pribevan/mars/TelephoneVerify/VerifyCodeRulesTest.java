/*
 * Checks how phone bind codes are handled when the service's code lifetime is 5. A wrong code goes
 * to the service and comes back as 6 on 7/2, and the phone stays unbound. After the expiry
 * countdown reaches 0, the right code is refused with 3 and the number of bind requests does not
 * grow. The fail count is then 1, with 4 codes remaining.
 */
package com.pribevan.mars.TelephoneVerify;

import static org.junit.Assert.*;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.SocialCommands;
import com.pribevan.mars.net.NetworkDefine;

import org.junit.Test;

public class VerifyCodeRulesTest extends StartedGame {

	@Test
	public void aWrongCodeFailsAndAnExpiredOneIsNotSent() {
		SocialCommands.of(service).setCodeLifetime(5);
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		assertEquals(0, TelephoneVerify.Instance().RequestSendVerifyCode("+886912345678"));
		assertTrue(awaitMessage("7", "3"));
		String code = SocialCommands.of(service).sentCode("+886912345678");

		// Chooses a six-digit code that is sure to differ from the one that was sent.
		assertEquals(0, TelephoneVerify.Instance().RequestVerify(code.equals("000000") ? "111111" : "000000"));
		assertTrue(awaitMessage("7", "2"));
		assertArrayEquals(new String[]{"6"}, received("7", "2").get(0));
		assertFalse(TelephoneVerify.Instance().IsBind());

		// Once the code has expired it is refused before sending, and counts as one failed code.
		assertTrue(GameActivity.runUntil(() -> TelephoneVerify.Instance().GetVerifyCodeExpiryTime() == 0, 10000));
		// Snapshot of bind requests; it must not change after the expired attempt.
		int sent = requests(NetworkDefine.RequestTelephoneBindAction).size();
		assertEquals(3, TelephoneVerify.Instance().RequestVerify(code));
		assertEquals(sent, requests(NetworkDefine.RequestTelephoneBindAction).size());
		assertEquals(1, TelephoneVerify.Instance().GetBindFailCount());
		assertEquals(4, TelephoneVerify.Instance().GetBindCodeRemainingCount());
	}
}
