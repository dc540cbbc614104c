/*
 * Turns on only the terms, so a guest login opens frame 115 on the terms page, whose URL is the
 * third field of the ("1","19") message. Agree is enabled after the countdown runs out once the
 * page has loaded, or at once when the page is scrolled. Decline sends ("1","14") and no login
 * request.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.StartedScreens;

import org.json.JSONObject;
import org.junit.Test;

// Frame 115 (the terms shown again when newer), from the game's login. (Agreeing goes on to the
// login: core.UserRuleTest.)
public class AgreementScreenTest extends StartedScreens {

	// Signs in as a guest: the readme opens on the terms page, agree off.
	private WebView openTerms() {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitFrame(115));
		assertEquals(UjTools.GetStringResource("readmetitle_agreement"), text("textTitleBar"));
		WebView page = view("webview");
		assertEquals(received("1", "19").get(0)[2], shadowOf(page).getLastLoadedUrl());
		assertFalse(view("readme_ask_agree").isEnabled());
		return page;
	}

	@Test
	public void agreeWaitsForTheCountdownOrThePageEndAndDeclineCloses() throws Exception {
		service.getSettings().put("setting", new JSONObject().put("TermsOfServices", 1).put("PrivacyPolicy", 0));
		restart();
		WebView page = openTerms();
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		pass(2000);
		// Two seconds in, agree is still off and the countdown text shows the seconds left.
		assertFalse(view("readme_ask_agree").isEnabled());
		assertEquals("(" + (MarsDefine.AGREEMENT_COUNTDOWN - 2) + "s)", text("text_countdown"));
		// A full further countdown is longer than the time left, so agree must now be on.
		pass(MarsDefine.AGREEMENT_COUNTDOWN * 1000);
		assertTrue(view("readme_ask_agree").isEnabled());
		assertEquals(View.INVISIBLE, view("text_countdown").getVisibility());
		view("readme_ask_decline").performClick();
		assertTrue(awaitMessage("1", "14"));
		assertTrue(requests(NetworkDefine.LOGINBYHASHEDACCOUNTID).isEmpty());

		// A fresh open resets the screen, and scrolling by one pixel without the page loading is
		// enough to enable agree.
		openTerms().scrollTo(0, 1);
		assertTrue(view("readme_ask_agree").isEnabled());
	}
}
