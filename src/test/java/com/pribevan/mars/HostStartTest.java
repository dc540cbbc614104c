package com.pribevan.mars;

import static org.junit.Assert.assertTrue;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.MarsService;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.unreal.UjMarsUnrealPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HostStartTest {

	private MarsService service;
	private GameActivity activity;

	@Before
	public void start() throws Exception {
		service = new MarsService();
		activity = GameActivity.launch().get();
		UnityPlayer.messages.clear();
	}

	@After
	public void stop() {
		service.stop();
	}

	private boolean settingsRequested() {
		return service.getRequests().stream().anyMatch(r -> r.optInt("cmd") == 11);
	}

	@Test
	public void unityStartGetsSettingsAndTellsTheGame() {
		new UnityPlugin(activity, service.getUrl());

		assertTrue(GameActivity.runUntil(() -> UnityPlayer.messages.contains("MarsObject/MsgReceiver/1@@@31@@@"), 10000));
		assertTrue(UnityPlayer.messages.contains("MarsObject/MsgReceiver/1@@@22@@@"));
		assertTrue(settingsRequested());
	}

	@Test
	public void unrealStartReachesTheNatives() {
		System.load(new File("target/libmarsunreal.so").getAbsolutePath());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			UjMarsUnrealPlugin.createPlugin(activity, service.getUrl());
			assertTrue(GameActivity.runUntil(() -> printed.toString().contains("[Unreal] 1/31"), 10000));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("[Unreal] 1/22"));
		assertTrue(settingsRequested());
	}

	@Test
	public void androidStartReachesTheGamesListener() {
		List<String> received = new CopyOnWriteArrayList<>();
		new AndroidPlugin(activity, service.getUrl(), new OperationListener() {
			@Override
			public void OnOperationSendMessage(String agent, String msg, String[] args) {
				received.add(agent + "/" + msg);
			}

			@Override
			public void OnOperationSendMessageWithPlatformId(int platform, String msg, String[] args) {
			}
		});

		assertTrue(GameActivity.runUntil(() -> received.contains("1/31"), 10000));
		assertTrue(received.contains("1/22"));
		assertTrue(settingsRequested());
	}

	@Test
	public void unreachableServiceFailsTheStart() {
		service.stop();
		new UnityPlugin(activity, service.getUrl());

		assertTrue(GameActivity.runUntil(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("MarsObject/MsgReceiver/1@@@32@@@")), 30000));
	}
}
