/*
 * Checks billing init and a purchase that is never paid. Init returns 0, 2/1 reports "1" and 2/16
 * lists the product, whose formatted price is then read back. With no next purchase set,
 * DoPurchase ends in state update 101:0 and failure 2/4 with code 6. Only one BillingClientAction
 * request is sent, and the order list then reports 0.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.standin.CommerceCommands;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONObject;
import org.junit.Test;

public class GooglePurchaseTest extends StartedGame {

	@Test
	public void anUnpaidPurchaseReachesTheGameAsAFailure() throws Exception {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		// Of the offer details, formattedPrice "NT$30" is what GetSkuFormatPrice returns below.
		BillingClient.addProduct(new JSONObject().put("productId", "mars.gem.60").put("type", "inapp").put("title", "60 gems")
				.put("oneTimePurchaseOfferDetails", new JSONObject().put("priceAmountMicros", 30000000).put("formattedPrice", "NT$30").put("priceCurrencyCode", "TWD")).toString());

		assertEquals(0, GooglePlatform.Instance().InitGoogleIAB(CommerceCommands.GOOGLE_PUBLIC_KEY, "s1", "c1", "Hero"));
		assertTrue(awaitMessage("2", "16"));
		assertArrayEquals(new String[] { "1" }, received("2", "1").get(0));
		// The inventory message carries "0", "1" and the product's JSON, from which the productId
		// is read.
		String[] inventory = received("2", "16").get(0);
		assertEquals("0", inventory[0]);
		assertEquals("1", inventory[1]);
		assertEquals("mars.gem.60", new JSONObject(inventory[2]).getString("productId"));
		assertEquals("NT$30", GooglePlatform.GetSkuFormatPrice("mars.gem.60"));

		assertEquals(0, GooglePlatform.Instance().DoPurchase("1", "extra"));
		assertTrue(awaitMessage("2", "4"));
		assertArrayEquals(new String[] { "101", "0" }, received("2", "19").get(0));
		assertArrayEquals(new String[] { "6" }, received("2", "4").get(0));
		// A purchase that is never paid sends one BillingClientAction request, where the paid
		// purchase sends three.
		assertEquals(1, requests(NetworkDefine.BillingClientAction).size());

		GooglePlatform.Instance().RequestUJOrderList();
		assertTrue(awaitMessage("2", "10"));
		assertArrayEquals(new String[] { "0" }, received("2", "10").get(0));
	}
}
