/*
 * Declares the callbacks through which GoogleBillingClient reports every billing result:
 * connection setup and loss, product details, purchase queries, purchase launch, consume and
 * acknowledge, plus a generic failure report keyed by an operation code.
 */
package com.pribevan.mars.googlebilling.callbacks;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingListener {

    /**
     * Called when an operation could not run because the connection failed. The opcode says which
     * one: 1 setup, 2 product details, 3 purchase launch, 4 purchase query, 6 consume, 7
     * acknowledge.
     */
    void onOperation(BillingResult result, int opcode);
    void onConsumed(BillingResult result, String purchaseToken);

    void onAcknowledged(BillingResult result, String purchaseToken);
    void onBillingSetup(BillingResult result);

    void onBillingServiceDisconnected();

    void onPurchaseLaunched(BillingResult billingResult, ProductDetails productDetails, String merchantId, String payload);
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
    void onPurchasesQueried(BillingResult result, List<Purchase> purchases);
}
