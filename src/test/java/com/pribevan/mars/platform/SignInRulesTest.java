/*
 * Checks two sign-in rules against the test service. First, a cancelled Google, Facebook or Apple
 * sign-in sends only that platform's own message, never a login. Second, a Google id already bound
 * to another account is refused, and neither account changes. Each sign-in screen is driven by
 * hand through Robolectric: the Google proxy activity gets a result, the Facebook activity is torn
 * down, and the Apple page is told it finished.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.standin.FacebookGraph;
import com.pribevan.mars.standin.MarsService;
import com.pribevan.mars.net.NetworkDefine;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInRulesTest extends StartedGame {

	@Test
	public void cancelledSignInsLogNobodyIn() {
		LoginMgr.Instance().LoginByGooglePlay();
		// LoginByGooglePlay starts the proxy activity. Building the proxy from that intent makes
		// it start the Google sign-in intent that the next line reads.
		Activity proxy = Robolectric.buildActivity(GoogleLoginProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Intent signIn = shadowOf(proxy).getNextStartedActivity();
		// The cancel carries its status as an extra. The proxy forwards the status code as the
		// first field of 2/14.
		shadowOf(proxy).receiveResult(signIn, Activity.RESULT_CANCELED,
				new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
		assertTrue(awaitMessage("2", "14"));
		assertEquals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), received("2", "14").get(0)[0]);

		// Facebook's login screen closed without a result.
		LoginMgr.Instance().LoginByFacebook();
		// The Facebook activity is started later, so the test waits until it is queued before
		// building it.
		assertTrue(GameActivity.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		// Pausing, stopping and destroying the activity with no result stands for the user closing
		// it. The game then gets 4/2 with "Login".
		Robolectric.buildActivity(FacebookLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause().stop().destroy();
		assertTrue(awaitMessage("4", "2"));
		assertArrayEquals(new String[]{"Login"}, received("4", "2").get(0));

		LoginMgr.Instance().LoginByApple();
		// The Apple page is found with TwitterSignInTest's lookup, which searches whatever page
		// the frame dialog shows.
		assertTrue(GameActivity.runUntil(() -> TwitterSignInTest.shownPage() != null, 10000));
		// A finish URL with siwa_result=3 reaches the game as 13/1 with "3".
		shadowOf(TwitterSignInTest.shownPage()).getWebViewClient().onPageFinished(TwitterSignInTest.shownPage(), "https://siwa.example/done?siwa_result=3");
		assertTrue(awaitMessage("13", "1"));
		assertArrayEquals(new String[]{"3"}, received("13", "1").get(0));

		// None of the three cancels reached the hashed-account request or produced a 1/1 login.
		assertTrue(requests(NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2).isEmpty());
		assertTrue(received("1", "1").isEmpty());
	}

	@Test
	public void aGoogleAccountBoundElsewhereIsNotBound() throws Exception {
		MarsService.Account other = service.createAccount();
		// The other account holds g-500 under _GO_ before this player logs in and tries to bind
		// it.
		other.bindPlatforms.put("_GO_", "g-500");
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));

		LoginMgr.Instance().BindByGooglePlay();
		GoogleSignInTest.signIn(activity, "g-500", "Eve");
		assertTrue(awaitMessage("1", "2"));
		// The bind fails with 36007 in 1/2. IsBindGoogle stays false, and the other account keeps
		// its id.
		assertArrayEquals(new String[]{"36007"}, received("1", "2").get(0));
		assertFalse(GooglePlatform.IsBindGoogle());
		assertEquals("g-500", other.bindPlatforms.getString("_GO_"));

		// The friend list's permission grant that follows reports no bind either.
		FacebookGraph graph = new FacebookGraph();
		graph.addUser("fb-5", "Eve", 0);
		FacebookPlatform.RequestFriendList();
		FacebookSignInTest.signIn(activity, RequestExtendedPermissionActivity.class, graph, "fb-5");
		assertTrue(awaitMessage("4", "1"));
		graph.stop();
		// The permission grant ends with 4/1 but sends no 1/4 bind message.
		assertTrue(received("1", "4").isEmpty());
	}
}
