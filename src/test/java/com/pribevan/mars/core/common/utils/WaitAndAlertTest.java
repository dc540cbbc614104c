/*
 * Shows the SDK's wait overlay and three kinds of alert, using StartedScreens helpers to find the
 * latest dialog or alert and to let time pass. The overlay must block touches to the game until it
 * is dismissed. Each alert must report the clicked button to its listener and close.
 */
package com.pribevan.mars.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.view.StartedScreens;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

// The wait overlay and the alert dialogs the SDK's screens and flows show.
public class WaitAndAlertTest extends StartedScreens {

	@Test
	public void waitOverlayBlocksTheGameUntilDismissed() {
		WaitProgressManager.Instance().ShowProgressWithMessage("Loading");
		// Waits for the overlay rather than assuming ShowProgressWithMessage shows it at once.
		assertTrue(GameActivity.runUntil(() -> latestDialog().isShowing(), 5000));
		Dialog overlay = latestDialog();
		assertEquals("Loading", ((TextView) overlay.findViewById(id("wait_progress_message"))).getText().toString());
		assertFalse(touchable());

		WaitProgressManager.Instance().Dismiss(0);
		// The overlay reference is held from before, and both must hold: the dialog is gone and
		// touches reach the game again.
		assertTrue(GameActivity.runUntil(() -> !overlay.isShowing() && touchable(), 5000));
	}

	@Test
	public void alertsShowTheirButtonsAndCloseOnAClick() {
		List<Object> clicked = new ArrayList<>();
		// clicked collects every listener value in order across the three dialogs, so the indexes
		// 0, 1 and 2 below match the three clicks.
		UjMaterialAlertDialog.getInstance().createDefaultDialog("Title", "Message", clicked::add).show();
		AlertDialog alert = alert();
		assertEquals("Message", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertEquals(UjTools.GetStringResource("UjAlertDialogConfirm"), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(UjTools.GetStringResource("UjAlertDialogCancel"), alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Lets time pass once, so the click's effects are in place before they are read.
		pass(1);
		assertEquals(UjMaterialAlertDialog.ButtonType.Neutral, clicked.get(0));
		assertFalse(UjMaterialAlertDialog.getInstance().isShowing());

		UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", "Only", clicked::add).show();
		alert = alert();
		// An only-confirm dialog hides the neutral button rather than leaving it out.
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pass(1);
		assertEquals(UjMaterialAlertDialog.ButtonType.Positive, clicked.get(1));

		UjAlertDialog.Instance().Create("Sure?", new UjAlertDialog.Event() {
			@Override
			public void OnConfirm() {
				clicked.add("confirm");
			}

			@Override
			public void OnCancel() {
				clicked.add("cancel");
			}
		});
		alert = alert();
		assertTrue(UjAlertDialog.Instance().IsShowing());
		// UjAlertDialog reports the negative button as OnCancel.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pass(1);
		assertEquals("cancel", clicked.get(2));
		assertFalse(UjAlertDialog.Instance().IsShowing());
	}
}
