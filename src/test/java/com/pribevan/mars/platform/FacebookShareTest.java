/*
 * Logs in by Facebook against a local FacebookGraph, then shares a link and a photo, fetches the
 * friend list, parses an app request list and logs an app event. The helper share builds the share
 * Activity from the intent the game started and returns a post id as the result of Facebook's
 * dialog. Each outcome adds an entry to the game's 4/1 messages in a fixed order: the login first,
 * then the two shares, then the permission and friend-list entries, and the test checks them by
 * index. The graph is created inside the test and stopped after it.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.NativeProtocol;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.FacebookSharePhotoActivity;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.facebook.FacebookStub;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.standin.FacebookGraph;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.function.Supplier;

public class FacebookShareTest extends StartedGame {

	private FacebookGraph graph;

	@After
	public void stopFacebook() {
		graph.stop();
	}

	/** Runs the share Activity the SDK started and gives Facebook's share dialog the post as its result. */
	private void share(Class<? extends Activity> shareActivity, String postId) {
		// Waits up to 10 seconds for the game to start an Activity, since the share begins
		// asynchronously.
		assertTrue(GameActivity.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		// setup() runs the Activity's creation, during which it starts Facebook's dialog; that
		// started intent is read on the next line.
		Activity sharer = Robolectric.buildActivity(shareActivity, shadowOf(activity).getNextStartedActivity()).setup().get();
		Intent dialog = shadowOf(sharer).getNextStartedActivity();
		Bundle results = new Bundle();
		results.putString("post_id", postId);
		// createProtocolResultIntent packs post_id as the dialog's protocol result, and the sharer
		// receives it with RESULT_OK.
		shadowOf(sharer).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, results, null));
	}

	@Test
	public void shareLinkAndPhotoGetFriendsAndLogEvents() throws Exception {
		graph = new FacebookGraph();
		graph.addUser("fb-1", "Ann", 0);
		// fb-9 (Cy) is the user who logs in, and fb-1 (Ann) comes back below as fb-9's only
		// friend.
		graph.addUser("fb-9", "Cy", 40, "fb-1");
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);
		LoginMgr.Instance().LoginByFacebook();
		FacebookSignInTest.signIn(activity, FacebookLoginActivity.class, graph, "fb-9");
		// This login fills entry 0 of the 4/1 list; the two shares fill entries 1 and 2.
		assertTrue(awaitMessage("1", "1"));

		FacebookPlatform.ShareLink("https://game.example/event");
		share(FacebookSharerActivity.class, "post-1");
		// Two entries means the login's and this share's, so the share's entry is read at index 1.
		assertTrue(GameActivity.runUntil(() -> received("4", "1").size() == 2, 10000));
		assertArrayEquals(new String[]{"Sharer", "post-1"}, received("4", "1").get(1));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x4 bitmap compressed to PNG gives SharePhoto real image bytes.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		FacebookPlatform.SharePhoto(png.toByteArray());
		share(FacebookSharePhotoActivity.class, "post-2");
		assertTrue(GameActivity.runUntil(() -> received("4", "1").size() == 3, 10000));
		assertArrayEquals(new String[]{"SharePhoto", "post-2"}, received("4", "1").get(2));

		// The friend list needs user_friends: Facebook's login asks for it first.
		FacebookPlatform.RequestFriendList();
		FacebookSignInTest.signIn(activity, RequestExtendedPermissionActivity.class, graph, "fb-9");
		// Five entries are expected: the login, the two shares, the permission grant, which
		// reports the user id, and the friend list, which reports "0".
		assertTrue(GameActivity.runUntil(() -> received("4", "1").size() == 5, 10000));
		assertArrayEquals(new String[]{"Request_Pemissions", "fb-9"}, received("4", "1").get(3));
		assertArrayEquals(new String[]{"FriendList", "0"}, received("4", "1").get(4));
		assertEquals(Arrays.asList("fb-1"), Arrays.asList(FacebookPlatform.GetFriendList()));
		assertEquals("Ann", FacebookPlatform.GetFriendName("fb-1"));

		// The app request list (the body of me/apprequests) keeps each request's fields.
		FacebookPlatform.Instance().SetFacebookRequestDate("{\"data\":[{\"id\":\"r-1\",\"to\":{\"id\":\"fb-9\",\"name\":\"Cy\"},"
				+ "\"from\":{\"id\":\"fb-1\",\"name\":\"Ann\"},\"created_time\":\"2026-12-01T10:00:00+0000\"}]}");
		// The request list is read from the JSON set just above; its first entry holds the ids,
		// names and created_time of r-1.
		FacebookStub request = FacebookPlatform.Instance().GetFacebookRequestDataList().get(0);
		assertEquals(Arrays.asList("r-1", "fb-9", "Cy", "fb-1", "Ann", "2026-12-01T10:00:00+0000"),
				Arrays.asList(request.id, request.toId, request.toName, request.fromId, request.fromName, request.create_time));

		FacebookPlatform.InitAppEventLogger();
		FacebookPlatform.LogEvent("level_up", "5", "{\"lv\":3}");
		// flush sends the queued events to the graph so getAppEvents can see them; the wait below
		// covers the delivery.
		AppEventsLogger.newLogger(activity).flush();
		// Facebook's library logs its own events beside the game's.
		Supplier<JSONObject> levelUp = () -> graph.getAppEvents().stream().filter(e -> e.optString("_eventName").equals("level_up")).findFirst().orElse(null);
		assertTrue(GameActivity.runUntil(() -> levelUp.get() != null, 10000));
		JSONObject event = levelUp.get();
		// The value "5" arrives as _valueToSum 5.0, and each key of the JSON parameters, here lv,
		// becomes a field of the event.
		assertEquals(5, event.getDouble("_valueToSum"), 0);
		assertEquals(3, event.getInt("lv"));
	}
}
