/*
 * After a one-click login, checks that a web purchase first fetches a billing token for the player
 * and set id "60", then shows frame 4. It also checks that a UJ web call with OptionPassURL
 * fetches a token of its own and hands the page URL to the game in 1/20.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONObject;
import org.junit.Test;

public class WebBillingTest extends StartedGame {

	@Test
	public void webBillingOpensItsPageAndUjWebHandsTheUrlToTheGame() throws Exception {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));

		PribevanPlatform.DoPurchase("60", "TWD", "extra", "record-1", LoginMgr.Instance().GetPlayerID());
		assertTrue(GameActivity.runUntil(() -> FrameViewFactory.getInstance().getCurrentFrameId() == 4, 5000));
		JSONObject token = requests(NetworkDefine.UJWEB_BILLING_GETTOKEN).get(0);
		assertEquals(LoginMgr.Instance().GetPlayerID(), token.getString("playerid"));
		assertEquals("60", token.getString("setid"));

		PribevanPlatform.StartUJWebExtend("https://example.invalid/news", "user-1", "2", "", "app", "", PribevanPlatform.OptionPassURL, "TW");
		assertTrue(awaitMessage("1", "20"));
		String url = received("1", "20").get(0)[0];
		// The news page is served from the test service's own URL with a token, and showtype=1
		// ends the URL.
		assertTrue(url, url.startsWith(service.getUrl() + "/web/news?token="));
		assertTrue(url, url.endsWith("&showtype=1"));
		// Two tokens in all: the purchase's and the web call's.
		assertEquals(2, requests(NetworkDefine.UJWEB_BILLING_GETTOKEN).size());
	}
}
