/*
 * Follows a paid Google purchase after a one-click login and billing init. The next purchase is
 * set to PURCHASED, and DoPurchase returns 0. The game then gets the success message 2/2, state
 * updates on 2/19 and the consumption message 2/22. Meanwhile the server receives three
 * BillingClientAction requests. The order list fetched afterwards reports 1.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.standin.CommerceCommands;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GooglePaidPurchaseTest extends StartedGame {

	@Test
	public void aPaidPurchaseIsVerifiedConsumedAndCountedInTheOrderList() throws Exception {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		BillingClient.addProduct(new JSONObject().put("productId", "mars.gem.60").put("type", "inapp").toString());
		GooglePlatform.Instance().InitGoogleIAB(CommerceCommands.GOOGLE_PUBLIC_KEY, "s1", "c1", "Hero");
		assertTrue(awaitMessage("2", "16"));

		// The test's own call: the next purchase flow is paid.
		BillingClient.setNextPurchase(new Purchase(new JSONObject().put("orderId", "GPA.1234-5678").put("productId", "mars.gem.60")
				.put("purchaseToken", "opaque-token-aaaa-0001").put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), "signature-1"));
		assertEquals(0, GooglePlatform.Instance().DoPurchase("1", "extra"));
		assertTrue(awaitMessage("2", "2"));
		assertArrayEquals(new String[] { "1" }, received("2", "2").get(0));
		List<String> states = new ArrayList<>();
		// Each 2/19 update is joined as "first:second", so the states of order 101 can be compared
		// in one string.
		for (String[] update : received("2", "19")) states.add(update[0] + ":" + update[1]);
		// Order 101 passes through states 0, 1, 2 and 60 in that order.
		assertEquals("[101:0, 101:1, 101:2, 101:60]", states.toString());
		assertTrue(awaitMessage("2", "22"));
		assertArrayEquals(new String[] { "1" }, received("2", "22").get(0));
		List<Integer> actions = new ArrayList<>();
		for (JSONObject request : requests(NetworkDefine.BillingClientAction)) actions.add(request.getInt("action"));
		// The actions are sent in order 20, 21, 22, and the third carries the purchase's original
		// JSON, whose orderId is checked next.
		assertEquals("[20, 21, 22]", actions.toString());
		assertEquals("GPA.1234-5678", new JSONObject(requests(NetworkDefine.BillingClientAction).get(2).getString("originalJson")).getString("orderId"));

		GooglePlatform.Instance().RequestUJOrderList();
		assertTrue(awaitMessage("2", "10"));
		// After the paid purchase, the order list message 2/10 reports "1".
		assertArrayEquals(new String[] { "1" }, received("2", "10").get(0));
	}
}
