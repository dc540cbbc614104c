/*
 * Walks a guest through phone verification on the SDK's screens, with the service's pass time set
 * to 1. The status query gives 0 on 7/1. Screen 123 is shown in Japanese: Taiwan is picked from
 * the region dropdown, the number is typed and sent. On screen 999, setting the code text is
 * enough to submit it, giving 0 on 7/2 and a bound phone. Once the pass time counts down to 0, a
 * pass request and its code give 0 on 7/4. The service's SMS test dialog then shows the last code.
 */
package com.pribevan.mars.TelephoneVerify;

import static org.junit.Assert.*;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.standin.SocialCommands;
import com.pribevan.mars.view.StartedScreens;

import org.junit.Test;

public class PhoneVerificationTest extends StartedScreens {

	@Test
	public void verifyThePhoneOnItsScreensThenPass() throws Exception {
		SocialCommands social = SocialCommands.of(service);
		// A pass time of 1 lets the pass run out within the five-second wait further down.
		social.setPassTime(1);
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
		assertTrue(awaitMessage("7", "1"));
		assertEquals("0", received("7", "1").get(0)[0]);

		// Screen 123, in Japanese since the settings came: the regions come again in it. The player
		// picks Taiwan and types the number.
		UjTools.SetSDKLanguage(UjTools.LANGUAGE_JAPANESE, false);
		MarsPlatform.OpenTelephoneVertifyPanel();
		assertTrue(awaitFrame(123));
		AutoCompleteTextView area = (AutoCompleteTextView) ((TextInputLayout) view("areaInputLayout")).getEditText();
		// The region list fills in later, so the test waits until its first entry is the Japanese
		// label for +886.
		assertTrue(GameActivity.runUntil(() -> "+886 (台湾)".equals(area.getAdapter().getItem(0)), 5000));
		// The click listener is called directly, with a ListView over the field's adapter and
		// position 0, the way a tap on the first dropdown row reaches it.
		ListView dropDown = new ListView(activity);
		dropDown.setAdapter(area.getAdapter());
		area.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
		((TextInputLayout) view("phoneInputLayout")).getEditText().setText("0912345678");
		view("btnPhoneVerfiySend").performClick();
		assertTrue(awaitMessage("7", "3"));
		assertArrayEquals(new String[]{"0", ""}, received("7", "3").get(0));

		// Screen 999: the code the phone received.
		assertTrue(awaitFrame(999));
		((EditText) view("verify_code_input_filed")).setText(social.sentCode("+886912345678"));
		// No button is pressed here; entering the code alone leads to 7/2.
		assertTrue(awaitMessage("7", "2"));
		assertArrayEquals(new String[]{"0"}, received("7", "2").get(0));
		assertTrue(TelephoneVerifyPlatform.Instance().IsBind());

		// Once the pass has run out, a code to the bound phone passes again.
		assertTrue(GameActivity.runUntil(() -> TelephoneVerify.Instance().GetPassTime() == 0, 5000));
		assertEquals(0, TelephoneVerify.Instance().RequestTelephoneVerifyPass());
		// The pass request sends a fresh code to the bound phone, which arrives as the second 7/3.
		assertTrue(GameActivity.runUntil(() -> received("7", "3").size() == 2, 10000));
		// sentCode now returns that newer code.
		assertEquals(0, TelephoneVerify.Instance().RequestPassVerify(social.sentCode("+886912345678")));
		assertTrue(awaitMessage("7", "4"));
		assertArrayEquals(new String[]{"0"}, received("7", "4").get(0));
		assertTrue(TelephoneVerify.Instance().CheckPass());

		// The service's SMS test shows the last message the phone got.
		TelephoneVerify.Instance().TestServerSMSContent("+886912345678");
		// The dialog's message text has to end with the last code sent to that number.
		assertTrue(((TextView) alert().findViewById(android.R.id.message)).getText().toString().endsWith(social.sentCode("+886912345678")));
	}
}
