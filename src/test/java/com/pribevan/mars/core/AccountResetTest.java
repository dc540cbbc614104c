/*
 * Resets a logged-in account through the delete dialog and restores it through the restore dialog.
 * Entering the player id and pressing delete opens a confirm AlertDialog; confirming gives 1/29
 * and sets the waiting-to-reset flag. While that flag is set, a hash login fails with 7 on 1/2.
 * Restoring gives 1/33 and clears the flag, and the next hash login succeeds as the second 1/1,
 * after the one from logIn.
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.bridge.DeleteAccountBridge;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The account is reset and restored through the delete and restore dialogs. */
public class AccountResetTest extends AccountGame {

	/**
	 * Waits until the latest dialog is a different one from "before" and is showing. Passing the
	 * previous dialog stops the old one from matching; null suits the first dialog.
	 */
	private Dialog awaitDialog(Dialog before) {
		assertTrue(GameActivity.runUntil(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Looks up the view id by name through UjTools and casts it, unchecked, to the type the caller
	 * gives; a wrong type fails at the call site.
	 */
	private <T> T view(Dialog dialog, String name) {
		return (T) dialog.findViewById(UjTools.GetResourceId("id", name));
	}

	@Test
	public void accountIsResetAndRestoredThroughItsDialogs() {
		Account account = logIn();
		DeleteAccountBridge.getInstance().ShowDeleteAccountDialog();
		Dialog delete = awaitDialog(null);
		this.<TextView>view(delete, "custom_delete_acc_playerid_input").setText(account.playerId);
		this.<TextView>view(delete, "custom_delete_acc_button").performClick();
		AlertDialog confirm = (AlertDialog) awaitDialog(delete);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(awaitMessage("1", "29"));
		assertTrue(LoginMgr.Instance().IsWaitingToReset());

		LoginMgr.Instance().LoginByHashAccountId();
		assertTrue(awaitMessage("1", "2"));
		assertArrayEquals(new String[] {"7"}, received("1", "2").get(0));

		DeleteAccountBridge.getInstance().ShowRestoreAccountDialog();
		// The confirm dialog was the latest one, so it is passed to make the wait return only the
		// restore dialog.
		Dialog restore = awaitDialog(confirm);
		this.<TextView>view(restore, "custom_restore_acc_restore_button").performClick();
		assertTrue(awaitMessage("1", "33"));
		assertFalse(LoginMgr.Instance().IsWaitingToReset());
		LoginMgr.Instance().LoginByHashAccountId();
		// logIn produced the first 1/1, so success here is a count of 2.
		assertTrue(GameActivity.runUntil(() -> received("1", "1").size() == 2, 10000));
	}
}
