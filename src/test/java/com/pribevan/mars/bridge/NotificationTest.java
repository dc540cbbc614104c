/*
 * Tests NotificationBridge against Robolectric's alarm and notification managers. Each register
 * call schedules an alarm after the given delay in seconds, and firing the alarms posts the
 * notifications, which are then read back by id. The first test builds a channel group and a
 * channel, schedules four kinds: plain, default channel, image bytes, and image URL served from a
 * local HttpServer. It then checks the channels, trigger time and pictures, and that a permission
 * request goes through the proxy activity. The second test checks cancelling, scheduling an id
 * again, and cancelling everything.
 */
package com.pribevan.mars.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.example.GameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class NotificationTest extends StartedGame {

	/**
	 * An encoded 8×8 PNG, used both as the image bytes and as the HTTP response body.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	// The time comes: the system fires each alarm set so far.
	private void fireAlarms(ShadowAlarmManager alarms) {
		// Fires every alarm on the list taken at the time of the call.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
	}

	@Test
	public void notificationsAreScheduledAndPostedWhenTheirAlarmFires() throws Exception {
		NotificationBridge bridge = NotificationBridge.getInstance();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

		bridge.createChannelGroup("events", "Events", "Game events");
		bridge.createChannel("daily", "Daily", NotificationManager.IMPORTANCE_DEFAULT, "events");
		assertTrue(Arrays.asList(bridge.getAllGroup()).contains("events"));
		assertTrue(Arrays.asList(bridge.getAllChannel()).contains("daily"));

		// Port 0 lets the system choose a free loopback port, which is read back later to build
		// the URL; a backlog of 0 means the system default.
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] image = png();
		images.createContext("/banner.png", exchange -> {
			// The content length is set to the exact byte count before the body is written, and
			// close ends the exchange.
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		images.start();
		long before = System.currentTimeMillis();
		bridge.registerNotify("daily", 1, "Daily reward", "Come and collect it", "", 3600);
		// Id 2 has an empty channel id and is later found on "UJMSDK_CHANNEL", so an empty channel
		// falls back to that channel.
		bridge.registerNotify("", 2, "Energy full", "Your energy is full", "", 60);
		bridge.registerNotifyWithImage("daily", 3, "New event", "See the event", "", 120, image);
		bridge.registerNotifyWithURL("daily", 4, "Sale", "Today only", "", 180, "http://127.0.0.1:" + images.getAddress().getPort() + "/banner.png");
		// Four registrations with distinct ids give four alarms.
		assertEquals(4, alarms.getScheduledAlarms().size());
		// The earliest alarm is id 2's 60 s one, so its trigger is 60000 ms after a moment between
		// "before" and now; with before = T, the trigger lies in [T + 60000, now + 60000].
		long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
		assertTrue(trigger >= before + 60_000 && trigger <= System.currentTimeMillis() + 60_000);

		fireAlarms(alarms);
		// Posting is polled for rather than checked at once, since notification 4 has to fetch its
		// image.
		assertTrue(GameActivity.runUntil(() -> posted.size() == 4, 5000));
		// The server is only stopped after all four are posted, because notification 4 reads from
		// it.
		images.stop(0);
		Notification daily = posted.getNotification(1);
		assertEquals("daily", daily.getChannelId());
		assertEquals("Daily reward", daily.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("UJMSDK_CHANNEL", posted.getNotification(2).getChannelId());
		assertNotNull(posted.getNotification(3).extras.get(Notification.EXTRA_PICTURE));
		// Once notification 3 is posted, no file whose name starts with its id is left in the
		// files directory.
		assertEquals(0, activity.getFilesDir().listFiles((dir, name) -> name.startsWith("3")).length);
		assertNotNull(posted.getNotification(4).extras.get(Notification.EXTRA_PICTURE));

		// The game asks for the permission to post them: the system is asked through the proxy.
		bridge.getNotificationPermission(false);
		// With false, the request starts PermissionProxyActivity for a result.
		assertEquals(PermissionProxyActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aNotificationCancelledBeforeItFiresIsNeverPosted() {
		NotificationBridge bridge = NotificationBridge.getInstance();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		bridge.registerNotify("", 11, "One", "first", "", 60);
		bridge.registerNotify("", 12, "Two", "second", "", 60);
		bridge.registerNotify("", 13, "Three", "third", "", 60);
		// Id 12 is cancelled before any alarm fires.
		bridge.cancelNotify(12);
		// Scheduling an id again replaces its alarm and what it shows.
		bridge.registerNotify("", 11, "One again", "first, changed", "", 60);
		// Only ids 11 and 13 are left: 12 was cancelled, and 11's second registration replaced its
		// first alarm.
		assertEquals(2, alarms.getScheduledAlarms().size());
		fireAlarms(alarms);
		assertTrue(GameActivity.runUntil(() -> posted.size() == 2, 5000));
		// The cancelled id never reaches the notification manager.
		assertNull(posted.getNotification(12));
		assertEquals("One again", posted.getNotification(11).extras.getString(Notification.EXTRA_TITLE));

		bridge.registerNotify("", 14, "Four", "fourth", "", 60);
		// After cancelling everything, no alarm stays scheduled, 14's included.
		bridge.cancelAllNotify();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
