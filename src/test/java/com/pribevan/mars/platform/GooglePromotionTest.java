/*
 * Checks a purchase the store holds from outside the game. It is added to the billing client
 * before init and then reported on 2/17 as JSON keyed by order id, with its product and design id.
 * GPPClaimOrder claims it, and 2/22 reports "1". The store then drops the purchase, so a later
 * queryPurchases leads to no further claim.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.googlebilling.BillingManager;
import com.pribevan.mars.standin.CommerceCommands;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONObject;
import org.junit.Test;

public class GooglePromotionTest extends StartedGame {

	@Test
	public void aPromotionPurchaseReachesTheGameIsClaimedAndConsumed() throws Exception {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		BillingClient.addProduct(new JSONObject().put("productId", "mars.gem.100.rew").put("type", "inapp").toString());
		// The test's own call: the store holds a promotion code's purchase, redeemed outside the game.
		BillingClient.addPurchase(new Purchase(new JSONObject().put("orderId", "GPA.3333-0001").put("productId", "mars.gem.100.rew")
				.put("purchaseToken", "opaque-token-cccc-0003").put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), "signature-3"));
		// Init comes after addPurchase, so the purchase is already in the store when billing
		// starts and is reported on 2/17.
		GooglePlatform.Instance().InitGoogleIAB(CommerceCommands.GOOGLE_PUBLIC_KEY, "s1", "c1", "Hero");

		assertTrue(awaitMessage("2", "17"));
		JSONObject order = new JSONObject(received("2", "17").get(0)[0]).getJSONObject("GPA.3333-0001");
		assertEquals("mars.gem.100.rew", order.getString("productID"));
		// The design id "103" arrives as a string inside the order's JSON.
		assertEquals("103", order.getString("designID"));

		GooglePlatform.GPPClaimOrder(new String[] { "GPA.3333-0001" });
		assertTrue(awaitMessage("2", "22"));
		assertArrayEquals(new String[] { "1" }, received("2", "22").get(0));

		// Consumed: the store no longer holds it, so a new query reports nothing more.
		assertTrue(GameActivity.runUntil(() -> !BillingManager.getInstance().hasPendingPurchase(), 5000));
		GooglePlatform.Instance().queryPurchases();
		// assertFalse on runUntil passes only if the GPPClaimOrder request count stays at two or
		// fewer for the full 2 seconds.
		assertFalse(GameActivity.runUntil(() -> requests(NetworkDefine.GPPClaimOrder).size() > 2, 2000));
	}
}
