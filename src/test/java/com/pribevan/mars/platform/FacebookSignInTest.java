/*
 * Covers Facebook login and binding through a local FacebookGraph that holds one user, fb-7.
 * signIn is shared with the share test. It builds the login Activity the game started and reads
 * the LoginClient request from the intent that Activity starts. It then returns a token issued by
 * the graph for the requested permissions. The first test logs in, unbinds, binds through the
 * Pribevan Facebook entry and unbinds that binding. The second test shows that a login for a user
 * the graph lacks is still reported. stopFacebook logs out and stops the graph after each test.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.standin.FacebookGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Date;

public class FacebookSignInTest extends StartedGame {

	private FacebookGraph graph;

	@Before
	public void startFacebook() throws Exception {
		// Each test gets a fresh graph, so users added by one test never reach another.
		graph = new FacebookGraph();
		graph.addUser("fb-7", "Bo", 0);
	}

	@After
	public void stopFacebook() {
		FacebookPlatform.LogOut();
		graph.stop();
	}

	/**
	 * Runs the login Activity the SDK started (FacebookLoginActivity or RequestExtendedPermissionActivity) and gives
	 * Facebook's login screen its result: the user grants what it asks and Facebook issues the token.
	 */
	static void signIn(Activity game, Class<? extends Activity> loginActivity, FacebookGraph graph, String userId) {
		// Waits up to 10 seconds for the game to start the login Activity, since the login begins
		// asynchronously.
		assertTrue(GameActivity.runUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 10000));
		Activity login = Robolectric.buildActivity(loginActivity, shadowOf(game).getNextStartedActivity()).setup().get();
		Intent facebook = shadowOf(login).getNextStartedActivity();
		// The request sits under "request" in the bundle extra
		// "com.facebook.LoginFragment:Request", and its application id and permissions are copied
		// into the token.
		LoginClient.Request request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		// The token expires 3600000 ms (one hour) after now, long enough for the unbind later in
		// the test to run without a new login.
		AccessToken token = new AccessToken(graph.issueToken(userId), request.getApplicationId(), userId, request.getPermissions(),
				Collections.emptyList(), Collections.emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date(), new Date());
		// The token goes back as a token result for this same request, under the extra
		// "com.facebook.LoginFragment:Result".
		shadowOf(login).receiveResult(facebook, Activity.RESULT_OK,
				new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
	}

	@Test
	public void loginUnbindBindAndUnbindByFacebookAndPribevanFacebook() throws Exception {
		LoginMgr.Instance().LoginByFacebook();
		signIn(activity, FacebookLoginActivity.class, graph, "fb-7");
		assertTrue(awaitMessage("1", "1"));
		// The game's first 4/1 message is "Login" with the Facebook user id.
		assertArrayEquals(new String[]{"Login", "fb-7"}, received("4", "1").get(0));
		assertEquals("fb-7", service.getAccountBySession(LoginMgr.Instance().GetLoginSession()).bindPlatforms.getString("_FB_"));
		String playerId = LoginMgr.Instance().GetPlayerID();

		// The token is still valid: no login screen.
		LoginMgr.Instance().UnBindFacebook();
		assertTrue(awaitMessage("1", "21"));
		// A Facebook unbind reports the player id with 1, while the Pribevan Facebook bind and
		// unbind below report 16.
		assertArrayEquals(new String[]{playerId, "1"}, received("1", "21").get(0));
		// The unbind clears the current access token, which is why the bind below needs a new
		// signIn.
		assertNull(AccessToken.getCurrentAccessToken());

		LoginMgr.Instance().BindByPribevanFacebook();
		signIn(activity, FacebookLoginActivity.class, graph, "fb-7");
		assertTrue(awaitMessage("1", "4"));
		assertArrayEquals(new String[]{playerId, "16"}, received("1", "4").get(0));
		// This binding is stored under _UJ_FB_, apart from the _FB_ entry set by the login.
		assertEquals("fb-7", service.getAccountBySession(LoginMgr.Instance().GetLoginSession()).bindPlatforms.getString("_UJ_FB_"));

		LoginMgr.Instance().UnBindPribevanFacebook(new String[]{"public_profile"});
		// The second unbind is the second entry of 1/21, so the test waits on the list's size
		// rather than on any message.
		assertTrue(GameActivity.runUntil(() -> received("1", "21").size() == 2, 10000));
		assertArrayEquals(new String[]{playerId, "16"}, received("1", "21").get(1));
	}

	@Test
	public void aLoginWhoseProfileNeverLoadsIsStillReported() throws Exception {
		LoginMgr.Instance().LoginByFacebook();
		signIn(activity, FacebookLoginActivity.class, graph, "fb-9"); // Facebook gives no profile of fb-9
		// The test waits on the Facebook message 4/1, not on the login message 1/1.
		assertTrue(awaitMessage("4", "1"));
		assertArrayEquals(new String[]{"Login", "fb-9"}, received("4", "1").get(0));
		// The wait overlay goes once the Mars service has answered.
		assertTrue(GameActivity.runUntil(this::touchable, 10000));
	}
}
