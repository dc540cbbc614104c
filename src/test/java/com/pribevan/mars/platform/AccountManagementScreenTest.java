/*
 * Sets the service menu so the user center's first row leads to account management (menu 1), and
 * that screen's second row to account deletion (menu 13). It restarts so the game reads the new
 * menu, logs in as a guest and opens the delete dialog. The dialog's button stays off until the
 * typed text equals the player id exactly. A click asks for confirmation, and cancelling closes
 * only the confirmation and sends no reset request.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.StartedScreens;

import org.json.JSONObject;
import org.junit.Test;

// Frame 121 (account management) and its delete dialog, from the user center. (The reset and the
// restore dialog: core.AccountResetTest.)
public class AccountManagementScreenTest extends StartedScreens {

	@Test
	public void deleteRowOpensTheDialogThatWaitsForThePlayerId() throws Exception {
		service.getSettings().put("menu", new JSONObject().put("0", "1").put("1", "13"));
		restart();
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		String playerId = LoginMgr.Instance().GetPlayerID();
		MarsPlatform.OpenUserCenterPanel();
		assertTrue(awaitFrame(111));
		clickRow(0); // menu 1: account management
		assertTrue(awaitFrame(121));
		clickRow(1); // menu 13: delete account

		AlertDialog delete = alert();
		assertTrue(((TextView) delete.findViewById(id("custom_delete_acc_message"))).getText().toString().contains(playerId));
		EditText typed = delete.findViewById(id("custom_delete_acc_playerid_input"));
		View deleteButton = delete.findViewById(id("custom_delete_acc_button"));
		assertFalse(deleteButton.isEnabled());
		// One extra digit keeps the button off, so a text that merely starts with the id is not
		// enough.
		typed.setText(playerId + "0");
		assertFalse(deleteButton.isEnabled());
		typed.setText(playerId);
		assertTrue(deleteButton.isEnabled());

		// Delete asks once more; cancel keeps the dialog and the account.
		deleteButton.performClick();
		AlertDialog confirm = alert();
		assertEquals(UjTools.GetStringResource("delete_account_warning_content"), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		// The neutral button cancels, and the delete dialog must stay open underneath.
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		pass(1);
		assertFalse(confirm.isShowing());
		assertTrue(delete.isShowing());
		assertTrue(requests(NetworkDefine.REQUESTRESETACCOUNT).isEmpty());
	}
}
