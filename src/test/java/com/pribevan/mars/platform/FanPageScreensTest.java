/*
 * Checks the fan page panel, which is fed by the socialMedia map in the service settings. Each
 * entry is built by link from a name, an ID and a URL. With two links, the panel shows frame 124
 * with one row per link, and clicking a row opens an app link. With one link, the panel opens that
 * link at once, and when only a browser can take it, the plain URL opens. opened takes the next
 * started Activity and checks that it is a VIEW intent.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.StartedScreens;

import org.json.JSONObject;
import org.junit.Test;

// Frame 124 (fan pages) and the social links, from the game's OpenFanPagePanel.
public class FanPageScreensTest extends StartedScreens {

	/**
	 * The game reads the keys Name, ID and URL from each socialMedia entry.
	 */
	private static JSONObject link(String name, String id, String url) throws Exception {
		return new JSONObject().put("Name", name).put("ID", id).put("URL", url);
	}

	private Intent opened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	@Test
	public void fanPageRowsOpenTheirAppLinks() throws Exception {
		service.getSettings().put("socialMedia", new JSONObject()
				.put("0", link("Facebook", "1234567", "https://www.facebook.com/game"))
				.put("1", link("Twitter", "game", "https://x.com/game")));
		// restart() follows the settings change so the game runs with the new map.
		restart();
		MarsPlatform.OpenFanPagePanel();
		assertTrue(awaitFrame(124));
		assertEquals(UjTools.GetStringResource("title_fan_page"), text("textTitleBar"));
		RecyclerView list = view("list_menu");
		assertEquals(2, list.getAdapter().getItemCount());
		TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(id("textTitle"));
		assertEquals("Twitter", name.getText().toString());

		clickRow(0);
		assertEquals("fb://page/1234567", opened().getDataString());
	}

	@Test
	public void aSingleLinkOpensAtOnceAndFallsBackToItsUrl() throws Exception {
		service.getSettings().put("socialMedia", new JSONObject().put("0", link("NaverCafe", "gamecafe", "https://cafe.naver.com/gamecafe")));
		restart();
		MarsPlatform.OpenFanPagePanel();
		// With a single link, no frame is awaited; the Naver cafe app link is built from the ID
		// and this app's package name.
		assertEquals("navercafe://cafe?cafeUrl=gamecafe&appId=" + activity.getPackageName(), opened().getDataString());

		// Without the app (only a browser installed), the link opens as a web page.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafe.naver.com/gamecafe")), browser);
		// With checkActivities(true), starting an intent that nothing resolves throws, so the game
		// falls back to the URL.
		shadowOf(activity.getApplication()).checkActivities(true);
		MarsPlatform.OpenFanPagePanel();
		assertEquals("https://cafe.naver.com/gamecafe", opened().getDataString());
	}
}
