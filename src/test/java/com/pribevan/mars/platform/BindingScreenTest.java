/*
 * Checks frame 122, the account-binding screen. The test writes a platform map into the service
 * settings and restarts, so the game reads the new map, then logs in by one click. The screen
 * shows its title and hint from string resources and a list with one row per bindable platform.
 * Tapping the first row's button starts GoogleLoginProxyActivity.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.StartedScreens;

import org.json.JSONObject;
import org.junit.Test;

// Frame 122 (account binding), from the game's OpenPlatformBindingPanel.
public class BindingScreenTest extends StartedScreens {

	@Test
	public void rowsListThePlatformsAndStartTheirBinding() throws Exception {
		// The map has three entries, yet the list below has two rows.
		service.getSettings().put("platform", new JSONObject().put("0", "9").put("1", "1").put("2", "3"));
		restart();
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));

		MarsPlatform.OpenPlatformBindingPanel();
		assertTrue(awaitFrame(122));
		assertEquals(UjTools.GetStringResource("title_bind_account"), text("textTitleBar"));
		assertEquals(UjTools.GetStringResource("platform_bind_hint_msg"), text("hintTextView"));
		RecyclerView list = view("list_menu");
		assertEquals(2, list.getAdapter().getItemCount()); // Google first, then Facebook; never the guest

		// Row 0's holder exists because the list is already laid out; the tap goes to the
		// imgButton inside that row, not to the row itself.
		View google = list.findViewHolderForAdapterPosition(0).itemView.findViewById(id("imgButton"));
		tap(google);
		// The Google row starts Google's sign-in for the bind.
		Intent signIn = shadowOf(activity).getNextStartedActivity();
		// The started intent's component class is compared by name.
		assertEquals(GoogleLoginProxyActivity.class.getName(), signIn.getComponent().getClassName());
	}
}
