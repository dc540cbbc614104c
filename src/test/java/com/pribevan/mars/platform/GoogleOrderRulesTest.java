/*
 * Checks Google billing order rules after a one-click login. InitGoogleIAB refuses a character
 * with an empty field. A pending purchase gets an order that is reported to the server. A second
 * DoPurchase within a second is refused. An order for item "99" ends in a 2/4 message. The steps
 * depend on timing: the one-second idle must pass before the third DoPurchase.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.standin.CommerceCommands;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.json.JSONObject;
import org.junit.Test;

public class GoogleOrderRulesTest extends StartedGame {

	@Test
	public void aPendingPurchaseIsRecordedAndAnOrderForAnUnknownItemIsRefused() throws Exception {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		BillingClient.addProduct(new JSONObject().put("productId", "mars.gem.300").put("type", "inapp").toString());
		// A partial character is refused, and a later init with the whole character still starts billing.
		assertEquals(MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA, GooglePlatform.Instance().InitGoogleIAB(CommerceCommands.GOOGLE_PUBLIC_KEY, "s1", "", "Hero"));
		assertEquals(0, GooglePlatform.Instance().InitGoogleIAB(CommerceCommands.GOOGLE_PUBLIC_KEY, "s1", "c1", "Hero"));
		assertTrue(awaitMessage("2", "16"));

		// The next purchase flow returns a purchase in PENDING state.
		BillingClient.setNextPurchase(new Purchase(new JSONObject().put("orderId", "GPA.2222").put("productId", "mars.gem.300")
				.put("purchaseToken", "opaque-token-bbbb-0002").put("purchaseState", Purchase.PurchaseState.PENDING).toString(), "signature-2"));
		GooglePlatform.Instance().DoPurchase("2", "extra");
		// One purchase a second: a second call at once is refused before any order.
		assertEquals(MarsNetworkAgent.STATUS_TOO_MANY_REQUEST, GooglePlatform.Instance().DoPurchase("2", "extra"));
		assertTrue(awaitMessage("2", "20"));
		String ujOrderId = received("2", "20").get(0)[0];
		// Message 2/20 carries the generated order id, 102 and the product id.
		assertArrayEquals(new String[] { ujOrderId, "102", "mars.gem.300" }, received("2", "20").get(0));
		// The second BillingClientAction request carries action 27 and the same order id.
		assertTrue(GameActivity.runUntil(() -> requests(NetworkDefine.BillingClientAction).size() == 2, 5000));
		JSONObject pending = requests(NetworkDefine.BillingClientAction).get(1);
		assertEquals(27, pending.getInt("action"));
		assertEquals(ujOrderId, pending.getString("order"));

		// After the throttle's second the next one is ordered.
		GameActivity.runUntil(() -> false, 1000);
		GooglePlatform.Instance().DoPurchase("99", "extra");
		// The order for item "99" ends in a 2/4 message whose first field is 67035.
		assertTrue(GameActivity.runUntil(() -> received("2", "4").stream().anyMatch(a -> a[0].equals("67035")), 10000));
	}
}
