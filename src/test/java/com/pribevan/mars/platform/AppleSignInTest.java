/*
 * Runs Sign in with Apple three times against the test service: first a login, then an unbind,
 * then a rebind. Each of the three calls shows the same web page, and finishPage completes it by
 * telling the page's client it finished on the login URL with a result query. After each step the
 * test waits for the game message that step sends and checks the Apple binding. The calls must run
 * in this order, since the unbind and the bind use the player id taken after the login.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.view.FrameViewFactory;

import org.junit.Test;

public class AppleSignInTest extends StartedGame {

	/** The Sign in with Apple page (screen 125) ends on its result URL. */
	private void finishPage(String result) {
		// shownPage comes from the Twitter sign-in test and stays null until a page is on screen,
		// so this wait must pass before the page's URL or client is read.
		assertTrue(GameActivity.runUntil(() -> TwitterSignInTest.shownPage() != null, 10000));
		assertEquals(125, FrameViewFactory.getInstance().getCurrentFrameId());
		WebView page = TwitterSignInTest.shownPage();
		String loginUrl = shadowOf(page).getLastLoadedUrl();
		assertEquals(service.getSettings().optJSONObject("siwaSettings").optString("loginURL"), loginUrl);
		// For example, the first call finishes the page on loginURL +
		// "?siwa_result=0&credential=apple-001", the URL the page loaded plus the result.
		shadowOf(page).getWebViewClient().onPageFinished(page, loginUrl + "?" + result);
		// The dialog closing is the sign that the client has taken the result, so the caller's
		// next wait starts after it.
		assertTrue(GameActivity.runUntil(() -> !FrameViewFactory.getInstance().getDialog().isShowing(), 10000));
	}

	@Test
	public void loginUnbindAndBindByApple() throws Exception {
		LoginMgr.Instance().LoginByApple();
		finishPage("siwa_result=0&credential=apple-001");
		assertTrue(awaitMessage("1", "1"));
		// The game receives message 13/1 with the single field "0" after the Apple login.
		assertArrayEquals(new String[]{"0"}, received("13", "1").get(0));
		assertEquals("apple-001", service.getAccountBySession(LoginMgr.Instance().GetLoginSession()).bindPlatforms.getString("_APPLE_"));
		assertTrue(ApplePlatform.IsBindApple());
		assertEquals("apple-001", ApplePlatform.GetAppleUserID());
		String playerId = LoginMgr.Instance().GetPlayerID();

		ApplePlatform.UnBindApple();
		finishPage("siwa_result=0&credential=apple-001");
		assertTrue(awaitMessage("1", "21"));
		// The Apple unbind reports the player id with 23, and the bind below reports the same pair
		// on message 1/4.
		assertArrayEquals(new String[]{playerId, "23"}, received("1", "21").get(0));
		assertFalse(ApplePlatform.IsBindApple());

		ApplePlatform.BindByApple();
		finishPage("siwa_result=0&credential=apple-001");
		assertTrue(awaitMessage("1", "4"));
		assertArrayEquals(new String[]{playerId, "23"}, received("1", "4").get(0));
	}
}
