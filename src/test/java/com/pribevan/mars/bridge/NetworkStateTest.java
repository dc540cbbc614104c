/*
 * Checks NetworkStateBridge's direct queries on Robolectric's default network: connected, on
 * Wi-Fi, type "1", no VPN, cellular type Unknown. The test then calls the network callbacks the
 * bridge registered with ConnectivityManager. After the active network is given cellular and
 * internet capabilities and an LTE data type, onAvailable sends "4" on 18/1 and the bridge reports
 * 4G and no Wi-Fi. onLost then sends a second 18/1 carrying "5".
 */
package com.pribevan.mars.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.example.GameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class NetworkStateTest extends StartedGame {

	@Test
	public void queriesAnswerAndChangesReachTheGame() {
		NetworkStateBridge bridge = NetworkStateBridge.getInstance();
		assertTrue(bridge.IsNetworkConnect());
		assertTrue(bridge.IsWiFiConnect());
		assertEquals("1", bridge.GetNetworkType());
		assertFalse(bridge.IsVPN());
		assertEquals("Unknown", bridge.GetCellularType());

		// The device moves to a 4G network: the system calls the registered callbacks.
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
		shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		// The capabilities are replaced on the network that is already active, so later queries
		// about that network see cellular.
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), cellular);
		// Reading the data network type from TelephonyManager requires READ_PHONE_STATE.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// Every callback registered so far is invoked by hand with the active network, as happens
		// when the system reports a switch.
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
			callback.onAvailable(connectivity.getActiveNetwork());
		assertTrue(awaitMessage("18", "1"));
		assertArrayEquals(new String[] { "4" }, received("18", "1").get(0));
		// The queries read the new capabilities, so Wi-Fi is now reported false.
		assertFalse(bridge.IsWiFiConnect());
		assertEquals("4G", bridge.GetCellularType());

		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
			callback.onLost(connectivity.getActiveNetwork());
		// The loss is the second 18/1, read at index 1.
		assertTrue(GameActivity.runUntil(() -> received("18", "1").size() == 2, 5000));
		assertArrayEquals(new String[] { "5" }, received("18", "1").get(1));
	}
}
