/*
 * Checks frame 119, the change-password screen, after a one-click login. send fills both fields
 * and clicks send, and error reads each TextInputLayout's error text. Three bad inputs are tried
 * in turn: both fields empty, a password that is too short, and two passwords that differ. Each
 * sets a field error, and none of them sends a MODIFYPLAYERIDPASSWORD request. A matching pair
 * then reaches the service, which stores the new password for the logged-in player.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.StartedScreens;

import org.junit.Test;

// Frame 119 (change password), from the game's OpenModifyPasswordPanel.
public class ChangePasswordScreenTest extends StartedScreens {

	/**
	 * Returns null when the layout shows no error, which lets the assertNull below check that a
	 * field is clear.
	 */
	private String error(String layout) {
		CharSequence error = ((TextInputLayout) view(layout)).getError();
		return error == null ? null : error.toString();
	}

	private void send(String password, String confirm) {
		((EditText) view("inputFieldPassword")).setText(password);
		((EditText) view("inputFieldConfirmPassword")).setText(confirm);
		view("sendButton").performClick();
	}

	@Test
	public void fieldsAreCheckedThenThePasswordChanges() {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		MarsPlatform.OpenModifyPasswordPanel();
		assertTrue(awaitFrame(119));
		assertEquals(UjTools.GetStringResource("title_change_pwd"), text("textTitleBar"));
		// The new password's field stands at 80% of the confirm field's height.
		assertEquals((int) (view("inputFieldConfirmPassword").getHeight() * 0.8), view("inputFieldPassword").getHeight());

		// The required message is the "required" string with an asterisk in front, and both
		// layouts show it when the two fields are empty.
		String required = "*" + UjTools.GetStringResource("required");
		send("", "");
		assertEquals(required, error("inputFieldLayoutPassword"));
		assertEquals(required, error("inputFieldLayoutConfirmPassword"));
		// With "abc" typed in both fields, the format error goes on the password layout, and the
		// confirm layout's earlier error is gone.
		send("abc", "abc");
		assertEquals(UjTools.GetStringResource("NewPasswordFormatError"), error("inputFieldLayoutPassword"));
		assertNull(error("inputFieldLayoutConfirmPassword"));
		// "newpass1" passes the format check but differs from "newpass2", so the mismatch error
		// goes on the confirm layout.
		send("newpass1", "newpass2");
		assertEquals(UjTools.GetStringResource("password_not_match"), error("inputFieldLayoutConfirmPassword"));
		// None of the three sends above reached the server.
		assertTrue(requests(NetworkDefine.MODIFYPLAYERIDPASSWORD).isEmpty());

		send("newpass1", "newpass1");
		assertTrue(awaitMessage("1", "5"));
		// The account is looked up by the logged-in player id, after message 1/5 confirms the
		// change.
		assertEquals("newpass1", service.findAccount(a -> a.playerId.equals(LoginMgr.Instance().GetPlayerID())).password);
	}
}
