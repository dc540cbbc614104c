/*
 * Logs in a one-click guest and opens the user center, checking its title, account id and guest
 * name. It then walks the menu to account management and change password and backs out, checking
 * each frame id and title on the way.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.StartedScreens;

import org.junit.Test;

// Frames 111 (user center) and 121 (account management), from the game's OpenUserCenterPanel.
public class UserCenterScreensTest extends StartedScreens {

	@Test
	public void menuRowsOpenTheirScreens() {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		MarsPlatform.OpenUserCenterPanel();
		assertTrue(awaitFrame(111));
		assertEquals(UjTools.GetStringResource("title_user_center"), text("textTitleBar"));
		assertEquals(LoginMgr.Instance().GetPlayerID(), text("textAccountID"));
		assertEquals(UjTools.GetStringResource("text_guest"), text("textUserName"));

		// clickRow takes an adapter position, not a menu id. Row 1 here is menu 1, and row 2 on
		// frame 121 is menu 8.
		clickRow(1); // menu 1: account management
		assertTrue(awaitFrame(121));
		assertEquals(UjTools.GetStringResource("title_acc_profile"), text("textTitleBar"));
		clickRow(2); // menu 8: change password
		assertTrue(awaitFrame(119));
		// Back goes one frame at a time, 119 to 121 to 111. Only exit sends the game 1/14.
		tap(view("navigationBackView"));
		assertTrue(awaitFrame(121));
		tap(view("navigationBackView"));
		assertTrue(awaitFrame(111));
		tap(view("navigationExitView"));
		assertTrue(awaitMessage("1", "14"));
	}
}
