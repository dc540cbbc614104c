package com.pribevan.mars.bridge;

import static org.junit.Assert.*;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.standin.CommerceCommands;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.junit.Test;

/**
 * Checks gift-code refusals against the service's codes. Each redeem call passes the running total
 * of 20/1 replies it expects and returns the newest one.
 */
public class GiftCodeRulesTest extends StartedGame {

	// The game logs in and sets its character, as it does when it starts its billing.
	private void playAs(String characterId) {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		// The character id given here is the one a redemption is made for; switching it later
		// gives a different redeemer.
		GooglePlatform.Instance().InitGoogleIAB(CommerceCommands.GOOGLE_PUBLIC_KEY, "s1", characterId, "Hero");
	}

	private String[] lastReceived(String agent, String msg) {
		// The newest 20/1 reply, meaning the reply to the latest redemption.
		return received(agent, msg).get(received(agent, msg).size() - 1);
	}

	private String[] redeem(String code, int results) {
		MarsGiftCodeBridge.getInstance().redeemGiftCode(code);
		// The caller's count has to include every earlier 20/1, the refused empty code's as well.
		assertTrue(GameActivity.runUntil(() -> received("20", "1").size() == results, 5000));
		return lastReceived("20", "1");
	}

	@Test
	public void aCodeAlreadyUsedOrMistypedIsRefused() {
		playAs("c1");
		assertEquals("0", redeem(CommerceCommands.GIFT_CODE_FOR_EVERYONE, 1)[0]);
		// The same code redeemed a second time by the same character gives 61011.
		assertEquals("61011", redeem(CommerceCommands.GIFT_CODE_FOR_EVERYONE, 2)[0]);
		// A code one letter short gives 61009, and the lower-case spaced form gives 61006.
		assertEquals("61009", redeem("MARSWELCOM", 3)[0]);
		assertEquals("61006", redeem("mars welcome", 4)[0]);
		assertEquals("0", redeem(CommerceCommands.GIFT_CODE_SINGLE_USE, 5)[0]);
		// An empty code is refused before any request.
		int sent = requests(NetworkDefine.GiftCodeAction).size();
		assertEquals(MarsNetworkAgent.STATUS_GIFT_CODE_NOT_FOUND, MarsGiftCodeBridge.getInstance().redeemGiftCode(""));
		// The empty code still posts a 20/1, as 61009, which makes it the sixth reply; that is why
		// the next redemption expects 7.
		assertArrayEquals(new String[] { "61009" }, lastReceived("20", "1"));
		assertEquals(sent, requests(NetworkDefine.GiftCodeAction).size());

		// A single-use code another character has redeemed.
		GooglePlatform.Instance().InitGoogleIAB(CommerceCommands.GOOGLE_PUBLIC_KEY, "s1", "c2", "Sidekick");
		// Same login, different character: the single-use code redeemed above by c1 gives 61004.
		assertEquals("61004", redeem(CommerceCommands.GIFT_CODE_SINGLE_USE, 7)[0]);
	}
}
