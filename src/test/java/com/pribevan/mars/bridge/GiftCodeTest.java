/*
 * Redeems a gift code on the gift code panel, frame 129. After the panel opens, a gift query gives
 * 0,0 on 20/2. Typing the code for everyone and pressing send gives 20/1 with status 0 and a
 * non-empty second argument, then 1 on 20/3. A second query then gives 0,1.
 */
package com.pribevan.mars.bridge;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.standin.CommerceCommands;
import com.pribevan.mars.view.FrameViewFactory;

import org.junit.Test;

public class GiftCodeTest extends StartedGame {

	// The game logs in and sets its character, as it does when it starts its billing.
	private void playAs(String characterId) {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		// Gifts are looked up for the character set here, so this has to run before the panel is
		// opened.
		GooglePlatform.Instance().InitGoogleIAB(CommerceCommands.GOOGLE_PUBLIC_KEY, "s1", characterId, "Hero");
	}

	@Test
	public void aCodeRedeemedOnThePanelBringsAGift() {
		playAs("c1");
		assertEquals(0, MarsGiftCodeBridge.getInstance().OpenGiftCodePanel());
		// The panel frame appears later, so the current frame id is polled.
		assertTrue(GameActivity.runUntil(() -> FrameViewFactory.getInstance().getCurrentFrameId() == 129, 5000));
		assertEquals(0, MarsGiftCodeBridge.getInstance().QueryGifts());
		assertTrue(awaitMessage("20", "2"));
		assertArrayEquals(new String[] { "0", "0" }, received("20", "2").get(0));

		FrameBase panel = FrameViewFactory.getInstance().getCurrentFrame();
		((EditText) panel.findView("inputGiftCode")).setText(CommerceCommands.GIFT_CODE_FOR_EVERYONE);
		panel.findView("btnSend").performClick();
		assertTrue(awaitMessage("20", "3"));
		// 20/1 is read with no wait of its own, so it has to be posted no later than 20/3.
		assertEquals("0", received("20", "1").get(0)[0]);
		assertFalse(received("20", "1").get(0)[1].isEmpty());
		assertArrayEquals(new String[] { "1" }, received("20", "3").get(0));

		MarsGiftCodeBridge.getInstance().QueryGifts();
		// The second query's reply is the second 20/2, at index 1.
		assertTrue(GameActivity.runUntil(() -> received("20", "2").size() == 2, 5000));
		assertArrayEquals(new String[] { "0", "1" }, received("20", "2").get(1));
	}
}
