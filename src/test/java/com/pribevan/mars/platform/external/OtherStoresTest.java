/*
 * Runs OneStore, DMM and Erolabs purchase flows after a one-click login and checks the replies the
 * game gets. OneStore and Erolabs replies arrive as message 12, at level 101 and 105. They pile up
 * in order, so each is read by its count. DMM replies come through RecvMsgWithPlatformId and are
 * read from UnityPlayer's message list.
 */
package com.pribevan.mars.platform.external;

import static org.junit.Assert.*;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.net.NetworkDefine;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

public class OtherStoresTest extends StartedGame {

	/**
	 * Waits until exactly count replies have come at this level, then returns the fields of the
	 * last one.
	 */
	private String[] awaitStoreMessage(String level, int count) {
		assertTrue(GameActivity.runUntil(() -> received("12", level).size() == count, 5000));
		return received("12", level).get(count - 1);
	}

	// Messages the game gets with a platform id (UnityPlayer's "RecvMsgWithPlatformId").
	private String[] awaitPlatformMessage(String platformAndMsg, int count) {
		// The prefix is the object and method, then the platform and message ids, joined by @@@.
		String head = "MarsObject/RecvMsgWithPlatformId/" + platformAndMsg + "@@@";
		assertTrue(GameActivity.runUntil(() -> UnityPlayer.messages.stream().filter(m -> m.startsWith(head)).count() == count, 5000));
		// Keeps the last matching message, drops the prefix and splits on ###. The -1 limit keeps
		// empty trailing fields.
		return UnityPlayer.messages.stream().filter(m -> m.startsWith(head)).reduce((a, b) -> b).get().substring(head.length()).split("###", -1);
	}

	@Test
	public void oneStoreDmmAndErolabsOrdersReachTheGame() throws Exception {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));

		// OneStore: product ids, an order, its purchase verified, the order list.
		UJOneStoreInterface oneStore = UJOneStoreInterface.Instance();
		oneStore.RequestAllProductID();
		// The first 101 reply carries "4", "0" and both product ids.
		assertArrayEquals(new String[] { "4", "0", "mars.gem.60", "mars.gem.300" }, awaitStoreMessage("101", 1));
		oneStore.CreateOrder("1", "s1", "c1", "Hero", "extra");
		String[] order = awaitStoreMessage("101", 2);
		assertEquals("1", order[0]);
		assertEquals("0", order[1]);
		assertEquals("mars.gem.60", order[2]);
		// The order's fourth field is fed back as developerPayload, so the verify names this
		// order.
		oneStore.VerifyOrder("signature-1", new JSONObject().put("orderId", "ONE-1").put("productId", "mars.gem.60").put("developerPayload", order[3]).toString());
		assertArrayEquals(new String[] { "2", "0", "1" }, awaitStoreMessage("101", 3));
		oneStore.RequestUJOrderList("s1", "c1", "Hero");
		assertArrayEquals(new String[] { "3", "0", "1" }, awaitStoreMessage("101", 4));

		// DMM app store: an order by design id.
		DmmAppStorePlatform dmm = DmmAppStorePlatform.Instance();
		dmm.InitDmmGameStore("dmm-app", false);
		assertArrayEquals(new String[] { "0" }, awaitPlatformMessage("26@@@1", 1));
		dmm.InitDmmBilling("s1", "c2", "Dmm Hero");
		// CreateUJOrder returns 0 at once. The order id arrives later in 26/2 and starts with UJ.
		assertEquals(0, dmm.CreateUJOrder("payment-1", "102", 1, 300, "charge-1"));
		String[] dmmOrder = awaitPlatformMessage("26@@@2", 1);
		assertEquals("0", dmmOrder[0]);
		assertTrue(dmmOrder[1].startsWith("UJ"));
		// The create-order request names platform 26, the same id the DMM messages carry.
		assertEquals("26", requests(NetworkDefine.RequestCreateUjOrder).get(0).getString("platform"));

		// Erolabs: billing for a character, the wallet checked, an item bought with e-coins.
		ErolabsPlatform erolabs = ErolabsPlatform.Instance();
		erolabs.InitErolabs("erolabs-app", true);
		erolabs.InitErolabsBilling("s1", "c3", "Ero Hero", "channel-1");
		// By now there are two 105 replies, and the test checks the second one.
		assertArrayEquals(new String[] { "12", "0" }, awaitStoreMessage("105", 2));
		erolabs.CheckEcoin("ero-user", "mars.gem.60", "60");
		// The wallet shows 500 before the buy and 440 after it (see below), so the service took 60
		// e-coins.
		assertArrayEquals(new String[] { "11", "500", "mars.gem.60", "60" }, awaitStoreMessage("105", 3));
		erolabs.DoPurchase("ero-user", "101", "ero-order-1");
		assertArrayEquals(new String[] { "3", "1" }, awaitStoreMessage("105", 4));
		erolabs.UpdateEcoin("ero-user");
		assertArrayEquals(new String[] { "7", "440" }, awaitStoreMessage("105", 5));
		erolabs.RequestUJOrderList();
		assertArrayEquals(new String[] { "3", "1" }, awaitStoreMessage("105", 6));
	}
}
