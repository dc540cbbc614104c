/*
 * Logs in as a guest, then verifies two addresses through the shared code screen 999: the plain
 * mail on screen 127 with agent "14", and the MoJoy mail on screen 128 with agent "16".
 * verifyOnScreens types the address, sends it and waits for the send result, then types the code
 * the service recorded for that address. Typing the code alone starts the check; no button is
 * clicked.
 */
package com.pribevan.mars.mail;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.standin.SocialCommands;
import com.pribevan.mars.view.StartedScreens;

import org.junit.Test;

public class MailVerificationTest extends StartedScreens {

	/** On screen 127 or 128 the player types the address and sends; on 999 the code from the mail. */
	private void verifyOnScreens(int screen, String address, String agent) {
		assertTrue(awaitFrame(screen));
		((TextInputLayout) view("emailInputLayout")).getEditText().setText(address);
		view("btnSendVerify").performClick();
		assertTrue(awaitMessage(agent, "3"));
		assertArrayEquals(new String[]{"0"}, received(agent, "3").get(0));
		assertTrue(awaitFrame(999));
		((EditText) view("verify_code_input_filed")).setText(SocialCommands.of(service).sentCode(address));
		assertTrue(awaitMessage(agent, "2"));
		assertArrayEquals(new String[]{"0"}, received(agent, "2").get(0));
	}

	@Test
	public void verifyMailAndMoJoyMailOnTheirScreens() {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		MailVerify.Instance().RequestMailVerifyStatus();
		assertTrue(awaitMessage("14", "1"));
		// Before any binding the status is "0"; after the MoJoy bind, the last status message
		// reads "1".
		assertEquals("0", received("14", "1").get(0)[0]);

		MarsPlatform.OpenMailVertifyPanel();
		verifyOnScreens(127, "ann@example.com", "14");
		assertTrue(MailVerifyPlatform.Instance().IsBind());

		MoJoyMailVerify.Instance().SwitchToView();
		verifyOnScreens(128, "ann@mojoy.example", "16");
		assertTrue(MoJoyPlatform.Instance().IsBind());
		MoJoyMailVerify.Instance().RequestMailVerifyStatus();
		assertTrue(awaitMessage("16", "1"));
		assertEquals("1", received("16", "1").get(received("16", "1").size() - 1)[0]);

		// The service's mail test shows the last mail of its kind.
		MailVerifyPlatform.Instance().TestServerMailContent();
		// The alert text ends with the plain mail's code, so the MoJoy mail sent later does not
		// count as the same kind.
		assertTrue(((TextView) alert().findViewById(android.R.id.message)).getText().toString().endsWith(SocialCommands.of(service).sentCode("ann@example.com")));
	}
}
