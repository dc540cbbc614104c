package com.pribevan.mars.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.unity.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A started game that opens the SDK's screens: they show in the frame dialog, a layout pass runs
 * when the game's clock moves on, and the navigation and sign-in buttons take touches.
 */
public abstract class StartedScreens extends StartedGame {

	/** Starts the plugin again, as a game does, so that it takes the stand-in's settings as they are now. */
	protected void restart() {
		UnityPlayer.messages.clear();
		new UnityPlugin(activity, service.getUrl());
		awaitMessage("1", "31");
	}

	/** Runs the game until frame id is the one shown, then lays it out; false after 10 s. */
	protected boolean awaitFrame(int id) {
		boolean shown = GameActivity.runUntil(() -> FrameViewFactory.getInstance().getCurrentFrameId() == id
				&& FrameViewFactory.getInstance().getDialog().isShowing(), 10000);
		pass(100);
		return shown;
	}

	/** Moves the game's clock on by ms and runs what falls due (layout passes, timers). */
	protected void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The view with this id name in the frame dialog's window. */
	protected <T extends View> T view(String name) {
		return FrameViewFactory.getInstance().getDialog().findViewById(id(name));
	}

	protected String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	protected int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** A finger down and up in the middle of v. */
	protected void tap(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Clicks row position of the list list_menu. */
	protected void clickRow(int position) {
		RecyclerView list = view("list_menu");
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** The alert dialog shown last, once it shows. */
	protected AlertDialog alert() {
		GameActivity.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
