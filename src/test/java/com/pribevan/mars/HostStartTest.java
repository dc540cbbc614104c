/*
 * Robolectric tests that start each host plugin (Unity, Unreal, Android) against a local
 * MarsService. They check that startup requests settings and reports its results through that
 * host's channel. Each test gets a fresh service and a launched GameActivity, clears
 * UnityPlayer.messages first so earlier tests' messages cannot satisfy its checks, and stops the
 * service afterwards.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.external.DmmAppStorePlatform;
import com.pribevan.mars.standin.MarsService;
import com.pribevan.mars.standin.MarsService.Account;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.unreal.UjMarsUnrealPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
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
		// True once any request the service recorded carries the settings command, wherever it
		// falls among the others.
		return service.getRequests().stream().anyMatch(r -> r.optInt("cmd") == NetworkDefine.REQUESTSETTINGS);
	}

	@Test
	public void unityStartGetsSettingsAndTellsTheGame() {
		new UnityPlugin(activity, service.getUrl());

		// Waits for message 31 and only then checks for 22, so 22 must have arrived no later than
		// 31.
		assertTrue(GameActivity.runUntil(() -> UnityPlayer.messages.contains("MarsObject/MsgReceiver/1@@@31@@@"), 10000));
		assertTrue(UnityPlayer.messages.contains("MarsObject/MsgReceiver/1@@@22@@@"));
		assertTrue(settingsRequested());
	}

	@Test
	public void unrealStartReachesTheNatives() {
		// The path is relative to the working directory, so the native library must already be
		// built there.
		System.load(new File("target/libmarsunreal.so").getAbsolutePath());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush makes each printed line searchable at once. The finally block restores the
		// real stream even when the wait fails.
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

	/** A game's Callback of the given interface: it notes each call as "method [args]". */
	private static <T> T callback(Class<T> type, List<String> calls) {
		// Each call is recorded and returns null, which suits void methods. For example, a call
		// doX(0, new int[]{0}) is noted as "doX [0, [0]]", and a varargs call with no arguments
		// gives "[[]]".
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(method.getName() + " " + Arrays.deepToString(args));
			return null;
		}));
	}

	@Test
	public void androidStartReachesThePlatformsCallbacks() {
		// Callbacks may add entries while the test polls the list, so a list that allows
		// concurrent adding and iterating is used.
		List<String> received = new CopyOnWriteArrayList<>();
		new AndroidPlugin(activity, service.getUrl(), new OperationListener() {
			@Override
			public void OnOperationSendMessage(String agent, String msg, String[] args) {
				// Recorded as "agent/msg", e.g. "18/1" in the check near the end.
				received.add(agent + "/" + msg);
			}

			@Override
			public void OnOperationSendMessageWithPlatformId(int platform, String msg, String[] args) {
			}
		});
		// The callbacks are set only after the plugin starts. The waits below rely on the startup
		// results arriving after these assignments.
		MarsPlatform.Callback = callback(MarsPlatform.MessageProcess.class, received);
		MobileMailPlatform.Callback = callback(MobileMailPlatform.MessageProcess.class, received);
		DmmAppStorePlatform.Callback = callback(DmmAppStorePlatform.MessageProcess.class, received);

		assertTrue(GameActivity.runUntil(() -> received.contains("doMsgProcessInitMSDKCompleted [[]]"), 10000));
		// Checked without waiting, so this result must arrive no later than the init-completed
		// one.
		assertTrue(received.contains("doMsgProcessGetSettingComplete [[]]"));
		assertTrue(settingsRequested());
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(GameActivity.runUntil(() -> received.stream().anyMatch(c -> c.startsWith("doMsgProcessDelegateSuccess")), 10000));
		Account guest = service.getGuestAccount(LoginMgr.Instance().GetDeviceID());
		// The expected token, session and pass key are the values the service stored for this
		// device's guest account.
		assertTrue(received.contains("doMsgProcessDelegateSuccess [[" + guest.token + ", " + guest.session + ", " + guest.passKey + "]]"));

		// Another agent's message, one by platform id, a gift code's, and one that no class takes, for the listener.
		LoginMgr.Instance().CreateMobileMailAccount("kiwi@example.com", "Mail1234");
		assertTrue(GameActivity.runUntil(() -> received.contains("doMobileMailEventSuccess [[CreateAccount, 0]]"), 10000));
		DmmAppStorePlatform.Instance().InitDmmGameStore("dmm-app", false);
		// Checked at once, so the DMM init result must be delivered before InitDmmGameStore
		// returns.
		assertTrue(received.contains("doEventInitResult [0, [0]]"));
		MarsGiftCodeBridge.Callback = callback(MarsGiftCodeBridge.IGiftCodeCallback.class, received);
		MarsGiftCodeBridge.getInstance().QueryGifts();
		assertTrue(GameActivity.runUntil(() -> received.stream().anyMatch(c -> c.startsWith("doEventQueryGiftsResult")), 10000));
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Firing onLost on every registered network callback simulates losing the active network.
		for (ConnectivityManager.NetworkCallback networkCallback : shadowOf(connectivity).getNetworkCallbacks())
			networkCallback.onLost(connectivity.getActiveNetwork());
		assertTrue(GameActivity.runUntil(() -> received.contains("18/1"), 10000));
		// Startup completion must have come only through the platform callback, never as listener
		// message 1/31.
		assertFalse(received.contains("1/31"));
	}

	@Test
	public void unreachableServiceFailsTheStart() {
		// With the service stopped first, its URL reaches nothing. The wait for failure message 32
		// allows a longer timeout than the other tests.
		service.stop();
		new UnityPlugin(activity, service.getUrl());

		assertTrue(GameActivity.runUntil(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("MarsObject/MsgReceiver/1@@@32@@@")), 30000));
	}
}
