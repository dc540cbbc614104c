/*
 * Runs Twitter sign-in through the SDK's web page against a local Twitter service, then tweets,
 * unbinds and binds again as the same user. Each test gets a fresh service, started before it and
 * stopped after it. The static helpers findWebView and shownPage are shared with other tests that
 * need the page shown in the frame dialog.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.SocialCommands;
import com.pribevan.mars.standin.TwitterService;
import com.pribevan.mars.twitter.TwitterManager;
import com.pribevan.mars.view.FrameViewFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TwitterSignInTest extends StartedGame {

	private TwitterService twitter;

	@Before
	public void startTwitter() throws Exception {
		twitter = new TwitterService(SocialCommands.TWITTER_API_KEY);
	}

	@After
	public void stopTwitter() {
		twitter.stop();
	}

	/**
	 * Searches the view tree depth first. It returns the view itself before its children, the
	 * first WebView found, or null.
	 */
	static WebView findWebView(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The page the SDK shows, once it has loaded something. */
	static WebView shownPage() {
		Dialog frames = FrameViewFactory.getInstance().getDialog();
		// This is null while there is no frame dialog or the dialog is hidden, so runUntil can
		// poll it early.
		WebView page = frames != null && frames.isShowing() ? findWebView(frames.getWindow().getDecorView()) : null;
		// A WebView that has not loaded anything yet also counts as not shown, so callers wait for
		// its first load.
		return page != null && shadowOf(page).getLastLoadedUrl() != null ? page : null;
	}

	/** The user signs in on Twitter's page (screen 126), which then goes to the app's callback URL. */
	private void signInOnPage(String userId, String name) {
		assertTrue(GameActivity.runUntil(() -> shownPage() != null, 10000));
		assertEquals(126, FrameViewFactory.getInstance().getCurrentFrameId());
		WebView page = shownPage();
		// The service takes the authorize URL the page loaded and returns the callback URL a
		// sign-in leads to. The page's client is then told it finished there.
		String callback = twitter.signIn(shadowOf(page).getLastLoadedUrl(), userId, name);
		shadowOf(page).getWebViewClient().onPageFinished(page, callback);
		// The sign-in counts as done once the frame dialog closes.
		assertTrue(GameActivity.runUntil(() -> !FrameViewFactory.getInstance().getDialog().isShowing(), 10000));
	}

	@Test
	public void loginTweetUnbindAndBindByTwitter() throws Exception {
		LoginMgr.Instance().LoginByTwitter();
		signInOnPage("2001", "dee");
		assertTrue(awaitMessage("1", "1"));
		// The account found through the login session holds the Twitter user id under _TW_.
		assertEquals("2001", service.getAccountBySession(LoginMgr.Instance().GetLoginSession()).bindPlatforms.getString("_TW_"));
		assertTrue(TwitterPlatform.IsBindTwitter());
		assertEquals("2001 dee", TwitterPlatform.GetTwitterAccountUID() + " " + TwitterPlatform.GetTwitterAccountDisplayName());

		TwitterManager.getInstance().tweet("first win");
		assertTrue(awaitMessage("6", "1"));
		TwitterManager.getInstance().tweetWithMedia("screenshot", new byte[]{1, 2, 3});
		// The media tweet is a second 6/1, so the test waits on the count, because the first one
		// has already come.
		assertTrue(GameActivity.runUntil(() -> received("6", "1").size() == 2, 10000));
		assertEquals("first win", twitter.getTweets().get(0).text);
		assertEquals("2001", twitter.getTweets().get(0).userId);
		assertTrue(twitter.getTweets().get(1).withMedia);

		String playerId = LoginMgr.Instance().GetPlayerID();
		LoginMgr.Instance().UnBindTwitter();
		signInOnPage("2001", "dee");
		assertTrue(awaitMessage("1", "21"));
		// The unbind still goes through the sign-in page. It reports 1/21 with the player id and
		// "6".
		assertArrayEquals(new String[]{playerId, "6"}, received("1", "21").get(0));
		assertFalse(TwitterPlatform.IsBindTwitter());

		LoginMgr.Instance().BindByTwitter();
		signInOnPage("2001", "dee");
		assertTrue(awaitMessage("1", "4"));
		// Binding again reports 1/4 with the same fields, so the player id is unchanged through
		// both.
		assertArrayEquals(new String[]{playerId, "6"}, received("1", "4").get(0));
	}
}
