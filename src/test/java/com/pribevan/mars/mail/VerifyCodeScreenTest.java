/*
 * Opens the MoJoy code screen after a guest login and a sent address, then checks three rules.
 * Fewer than six characters send no check request. The resend and re-enter buttons come back only
 * after the resend wait. After a turn to landscape, a six-character code is checked exactly once.
 * Requests are counted before each step, because sending the address also uses the bind command.
 */
package com.pribevan.mars.mail;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeTextView;
import com.pribevan.mars.view.StartedScreens;
import com.pribevan.mars.net.NetworkDefine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The verify-code screen (999) that the MoJoy mail screen opens. */
public class VerifyCodeScreenTest extends StartedScreens {

	@Test
	public void theCodeScreenSendsOnlySixCharactersAndResendsAfterItsWait() {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		MoJoyMailVerify.Instance().SwitchToView();
		assertTrue(awaitFrame(128));
		((TextInputLayout) view("emailInputLayout")).getEditText().setText("ann@example.com");
		view("btnSendVerify").performClick();
		assertTrue(awaitFrame(999));
		View resend = view("buttonRegetCode");
		assertFalse(resend.isEnabled());
		assertEquals(View.INVISIBLE, view("buttonReEnterEmail").getVisibility());

		// MoJoy codes are sent and checked with command 129: five characters are not checked.
		int sent = requests(NetworkDefine.REQUEST_MOJOY_MAIL_BIND_ACTION).size();
		((EditText) view("verify_code_input_filed")).setText("12345");
		// runUntil is expected to time out: a second with no new request shows the five characters
		// were not sent.
		assertFalse(GameActivity.runUntil(() -> requests(NetworkDefine.REQUEST_MOJOY_MAIL_BIND_ACTION).size() > sent, 1000));

		pass((MarsDefine.MAIL_VERIFYCODE_RESEND_TIME + 2) * 1000L);
		assertTrue(resend.isEnabled());
		assertEquals(View.VISIBLE, view("buttonReEnterEmail").getVisibility());
		resend.performClick();
		// The resend is the second send result, after the first one from btnSendVerify.
		assertTrue(GameActivity.runUntil(() -> received("16", "3").size() == 2, 10000));
		assertArrayEquals(new String[]{"0"}, received("16", "3").get(1));
		// The resent code keeps MoJoy's prefix.
		assertEquals(MoJoyMailVerify.GetPrefixCache(), ((VerifyCodeTextView) view("emailVerifyCodePrefixTextView")).getTextToString());

		// Turned to landscape, the screen is bound again; six characters are still checked once.
		RuntimeEnvironment.setQualifiers("+land");
		// Forces a new layout so the screen rebinds to the landscape resources before the code is
		// typed.
		view("verify_code_input_filed").getRootView().requestLayout();
		pass(100);
		int checked = requests(NetworkDefine.REQUEST_MOJOY_MAIL_BIND_ACTION).size();
		((EditText) view("verify_code_input_filed")).setText("123456");
		assertTrue(GameActivity.runUntil(() -> requests(NetworkDefine.REQUEST_MOJOY_MAIL_BIND_ACTION).size() > checked, 5000));
		// A further second with no second request rules out the code being checked twice, once by
		// an old binding and once by a new one.
		assertFalse(GameActivity.runUntil(() -> requests(NetworkDefine.REQUEST_MOJOY_MAIL_BIND_ACTION).size() > checked + 1, 1000));
	}
}
