/*
 * Covers Google login, unbind and bind. signIn builds the proxy Activity from the intent the game
 * started. It then gives the sign-in screen's result: an account parsed from JSON with the given
 * id and name, expiring an hour ahead. Each of the three calls needs its own signIn. The binding
 * is checked through IsBindGoogle and through the account stored under _GO_.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.core.LoginMgr;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoogleSignInTest extends StartedGame {

	/** Runs the sign-in proxy the SDK started and gives Google's sign-in screen this account as its result. */
	static void signIn(Activity game, String id, String name) throws Exception {
		// The intent read here is the one the game started for the login, unbind or bind call just
		// before.
		Activity proxy = Robolectric.buildActivity(GoogleLoginProxyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		Intent signIn = shadowOf(proxy).getNextStartedActivity();
		GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"" + id + "\",\"displayName\":\"" + name + "\",\"email\":\"" + id + "@example.com\",\"expirationTime\":\""
				+ (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"" + id + "\"}");
		shadowOf(proxy).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
	}

	@Test
	public void loginUnbindAndBindByGoogle() throws Exception {
		LoginMgr.Instance().LoginByGooglePlay();
		signIn(activity, "g-100", "Ann");
		assertTrue(awaitMessage("1", "1"));
		// After the login, the first field of message 2/12 is "0".
		assertEquals("0", received("2", "12").get(0)[0]);
		assertEquals("g-100", service.getAccountBySession(LoginMgr.Instance().GetLoginSession()).bindPlatforms.getString("_GO_"));
		assertTrue(GooglePlatform.IsBindGoogle());

		LoginMgr.Instance().UnBindGooglePlay();
		signIn(activity, "g-100", "Ann");
		assertTrue(awaitMessage("1", "21"));
		// The Google unbind reports the player id with 3, and the bind below reports the same pair
		// on 1/4.
		assertArrayEquals(new String[]{LoginMgr.Instance().GetPlayerID(), "3"}, received("1", "21").get(0));
		assertFalse(GooglePlatform.IsBindGoogle());

		LoginMgr.Instance().BindByGooglePlay();
		signIn(activity, "g-100", "Ann");
		assertTrue(awaitMessage("1", "4"));
		assertArrayEquals(new String[]{LoginMgr.Instance().GetPlayerID(), "3"}, received("1", "4").get(0));
		assertTrue(GooglePlatform.IsBindGoogle());
	}
}
