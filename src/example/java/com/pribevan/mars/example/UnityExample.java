package com.pribevan.mars.example;

import com.pribevan.mars.standin.MarsService;
import com.pribevan.mars.unity.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Unity game starts the SDK: UnityPlayer's stand-in prints what the game receives. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws Exception {
		MarsService service = new MarsService();
		GameActivity activity = GameActivity.launch().get();
		UnityPlayer.currentActivity = activity;
		new UnityPlugin(activity, service.getUrl());
		// Gives up after ten seconds; the false that runUntil returns then is ignored, and the
		// service is still stopped.
		GameActivity.runUntil(() -> UnityPlayer.messages.contains("MarsObject/MsgReceiver/1@@@31@@@"), 10000);
		service.stop();
	}
}
