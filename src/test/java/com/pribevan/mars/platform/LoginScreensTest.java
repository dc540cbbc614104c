/*
 * Drives the SDK's sign-in frames through the frame dialog and checks what reaches the game. Its
 * one test runs three paths in order, and each relies on the state the one before it left. First,
 * frame 114 refuses bad fields and closes without a request. Next, frame 109's guest sign-in makes
 * an account, shows it on 110 and logs it in. Last, with that login in place, 109 clears the
 * login, and its dialog leads to 114, where a second account's id and password log in.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.standin.MarsService;
import com.pribevan.mars.view.StartedScreens;

import org.junit.Test;

// Frames 109 (sign-in), 110 (the new account) and 114 (player id sign-in), from the game's
// OpenLoginUIProcess and OpenLoginPasswordPanel.
public class LoginScreensTest extends StartedScreens {

	/**
	 * Presses the login button with performClick, not with a touch through tap.
	 */
	private void signInWith(String playerId, String password) {
		((EditText) view("inputFieldAccount")).setText(playerId);
		((EditText) view("inputFieldPassword")).setText(password);
		view("loginButton").performClick();
	}

	@Test
	public void signInScreensReachTheirLogins() {
		// 114 checks both fields before it sends anything.
		MarsPlatform.OpenLoginPasswordPanel();
		assertTrue(awaitFrame(114));
		assertEquals(UjTools.GetStringResource("title_acc_login"), text("textTitleBar"));
		signInWith("id 1", "12345");
		// Both layouts show an error after the click, so 114's checks refuse both "id 1" and
		// "12345".
		assertNotNull(((TextInputLayout) view("inputFieldLayoutAccount")).getError());
		assertNotNull(((TextInputLayout) view("inputFieldLayoutPassword")).getError());
		((EditText) view("inputFieldAccount")).setText("player1");
		// The account error is gone right after the text changes, with no new click.
		assertNull(((TextInputLayout) view("inputFieldLayoutAccount")).getError());
		tap(view("navigationExitView"));
		// Exit sends the game 1/14. The empty request list below shows that 114 never reached the
		// hashed-account request.
		assertTrue(awaitMessage("1", "14"));
		assertTrue(requests(NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2).isEmpty());

		// 109's sign-in button (a guest one) makes a new account, which 110 shows before the game starts.
		MarsPlatform.OpenLoginUIProcess();
		assertTrue(awaitFrame(109));
		assertEquals(UjTools.GetStringResource("main_title"), text("textTitleBar"));
		tap(view("mainSignInButton"));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(awaitFrame(110));
		// The predicate accepts every account, and the test relies on the guest being the one
		// returned.
		MarsService.Account guest = service.findAccount(a -> true);
		assertEquals(guest.playerId, text("accountValue"));
		// The password first shows masked, so only its length matches until the visibility button
		// is pressed.
		assertEquals(guest.password.length(), text("passwordValue").length());
		view("passwordVisibilityButton").performClick();
		assertEquals(guest.password, text("passwordValue"));
		view("btnStartGame").performClick();
		assertTrue(awaitMessage("1", "1"));
		// The 1/1 message carries the token, session and passKey, in that order.
		assertArrayEquals(new String[]{guest.token, guest.session, guest.passKey}, received("1", "1").get(0));

		// Signed in, 109 first asks to clear the login; its guest dialog then leads to 114.
		MarsService.Account other = service.createAccount();
		MarsPlatform.OpenLoginUIProcess();
		assertTrue(awaitFrame(109));
		tap(view("mainSignInButton"));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming while signed in clears the login, which the game gets as 1/10, before the
		// guest dialog appears.
		assertTrue(awaitMessage("1", "10"));
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(awaitFrame(114));
		signInWith(other.playerId, other.password);
		// The test waits for a second 1/1 because the first entry in the list is the guest's
		// login.
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() == 2, 10000));
		assertEquals(other.playerId, LoginMgr.Instance().GetPlayerID());
	}
}
