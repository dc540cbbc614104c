/*
 * Opens web pages in frame 120 and checks the title, the URL the WebView loaded, and that each way
 * out sends the game 1/14. The FAQ and news test first writes the two page URLs into the service's
 * settings. It then restarts the plugin so those settings are read before login.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.view.StartedScreens;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;
import com.pribevan.mars.MarsDefines;

import org.junit.Test;

// Frame 120 (a web page), from the game's OpenURL, OpenFaqPanel and OpenNewsPanel.
public class WebScreensTest extends StartedScreens {

	/**
	 * Returns the last URL handed to the frame's WebView, as Robolectric's shadow recorded it.
	 */
	private String loaded() {
		return shadowOf((WebView) view("webview")).getLastLoadedUrl();
	}

	/**
	 * Waits for the running total of 1/14 messages to reach count, so each closed page must raise
	 * count by one.
	 */
	private boolean awaitClosed(int count) {
		return GameActivity.runUntil(() -> received("1", "14").size() == count, 5000);
	}

	@Test
	public void pagesShowTheirUrlAndClose() {
		MarsPlatform.OpenURL(service.getUrl() + "/rules/user", true, "Terms");
		assertTrue(awaitFrame(120));
		assertEquals("Terms", text("textTitleBar"));
		assertEquals(service.getUrl() + "/rules/user", loaded());
		tap(view("navigationExitView"));
		assertTrue(awaitClosed(1));

		// With false and an empty title, the page still loads. This one is closed with imageButton
		// rather than the exit view.
		MarsPlatform.OpenURL(service.getUrl() + "/rules/privacy", false, "");
		assertTrue(awaitFrame(120));
		assertEquals(service.getUrl() + "/rules/privacy", loaded());
		view("imageButton").performClick();
		assertTrue(awaitClosed(2));
	}

	@Test
	public void faqAndNewsOpenTheirPages() throws Exception {
		service.getSettings().getJSONObject("setting").put("FaqURL", service.getUrl() + "/faq").put("NewsURL", service.getUrl() + "/news");
		// The plugin takes its settings when it starts, so the new FaqURL and NewsURL need this
		// restart.
		restart();
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));

		MarsPlatform.OpenFaqPanel();
		assertTrue(awaitFrame(120));
		assertEquals(service.getUrl() + "/faq", loaded());
		// The title is the FAQ menu item's title, not anything taken from the settings.
		assertEquals(new SingleUserCenterItem(MarsDefines.UserMenu.FAQ_SERVICE).getMenuTitle(), text("textTitleBar"));
		tap(view("navigationExitView"));
		assertTrue(awaitClosed(1));
		MarsPlatform.OpenNewsPanel();
		assertTrue(awaitFrame(120));
		assertEquals(service.getUrl() + "/news", loaded());
		assertEquals(new SingleUserCenterItem(MarsDefines.UserMenu.UJ_PLATFORM_NEWS).getMenuTitle(), text("textTitleBar"));
	}
}
