package com.pribevan.mars.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.view.FrameViewFactory;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/**
 * The user rule and privacy policy. Newer ones than the player agreed to open the readme
 * screen before the login; agreeing to them goes on with it (a new account's info screen, then the game).
 */
public class UserRuleTest extends AccountGame {

	private View readme(String id) {
		return FrameViewFactory.getInstance().getCurrentFrame().findView(id);
	}

	private long agreedAt;

	// Each page must be shown (loaded) for the countdown before it can be agreed to; the screen
	// takes one click a second.
	private void readAndAgree() {
		WebView page = (WebView) readme("webview");
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MarsDefine.AGREEMENT_COUNTDOWN + 1));
		assertTrue(readme("readme_ask_agree").isEnabled());
		GameActivity.runUntil(() -> System.currentTimeMillis() > agreedAt + 1000, 2000);
		readme("readme_ask_agree").performClick();
		agreedAt = System.currentTimeMillis();
	}

	@Test
	public void newerRulesAreShownAndAgreeingLogsIn() throws Exception {
		service.getSettings().getJSONObject("setting").put("TermsOfServices", 1).put("PrivacyPolicy", 1);
		LoginMgr.Instance().SetServiceURL(service.getUrl());
		assertTrue(GameActivity.runUntil(() -> received("1", "22").size() == 2, 10000));

		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "19"));
		assertTrue(GameActivity.runUntil(() -> FrameViewFactory.getInstance().getCurrentFrameId() == 115, 5000));
		String[] update = received("1", "19").get(0);
		assertEquals(service.getUrl() + "/rules/user", update[2]);
		assertEquals(service.getUrl() + "/rules/privacy", update[3]);
		assertTrue(received("1", "1").isEmpty());

		readAndAgree();
		readAndAgree();
		assertTrue(GameActivity.runUntil(() -> FrameViewFactory.getInstance().getCurrentFrameId() == 110, 10000));
		readme("btnStartGame").performClick();
		assertTrue(awaitMessage("1", "1"));

		LoginMgr.Instance().RequestUserRuleStatusOuter();
		assertTrue(awaitMessage("1", "26"));
		JSONObject info = new JSONObject(received("1", "26").get(0)[0]);
		assertEquals(update[0], Long.toString(info.getLong("userRuleUpdateTime")));
		assertEquals(update[2], info.getString("userRuleURL"));

		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() == 2, 10000));
		assertEquals(1, received("1", "19").size());
	}
}
