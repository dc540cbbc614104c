package com.pribevan.mars;

import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService;
import com.pribevan.mars.unity.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A Unity game that has started the SDK against the Mars service stand-in, as the Unity example
 * does; the tests of the jobs start from here and read what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {

	protected MarsService service;
	protected ActivityController<GameActivity> game;
	protected GameActivity activity;

	@Before
	public void startGame() throws Exception {
		service = new MarsService();
		game = GameActivity.launch();
		activity = game.get();
		UnityPlayer.messages.clear();
		new UnityPlugin(activity, service.getUrl());
		assertTrue(awaitMessage("1", "31"));
	}

	@After
	public void stopGame() {
		game.pause().stop().destroy();
		service.stop();
	}

	/** The args of each message agent/msg the game has received so far, in order. */
	protected List<String[]> received(String agent, String msg) {
		String head = "MarsObject/MsgReceiver/" + agent + "@@@" + msg + "@@@";
		List<String[]> found = new ArrayList<>();
		synchronized (UnityPlayer.messages) {
			for (String m : UnityPlayer.messages) {
				if (m.startsWith(head)) found.add(m.substring(head.length()).split("###", -1));
			}
		}
		return found;
	}

	/** Runs the game until it has received agent/msg; false after 10 s. */
	protected boolean awaitMessage(String agent, String msg) {
		return GameActivity.runUntil(() -> !received(agent, msg).isEmpty(), 10000);
	}

	/** Whether the game's window takes touches, which it doesn't while the wait overlay shows. */
	protected boolean touchable() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
	}

	/** The requests the stand-in has decoded with this cmd. */
	protected List<JSONObject> requests(int cmd) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : service.getRequests()) {
			if (r.optInt("cmd") == cmd) found.add(r);
		}
		return found;
	}
}
