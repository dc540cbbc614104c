// Stand-in for the Play Billing library (not served by any registry here): the members this SDK calls.
// No store and no payment exist here. The device's store state is static: the products a test
// added, the purchases owned. A purchase flow ends unpaid (ERROR through onPurchasesUpdated) unless
// a test set the next purchase with setNextPurchase (it then carries the ids its flow was given,
// as a store purchase does); only a test's addPurchase makes it hold a purchase made outside the
// game. Every callback runs on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static Purchase nextPurchase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test hook: puts a product, given as its store JSON, into the store's catalogue. */
    public static void addProduct(String productDetailsJson) throws JSONException {
        ProductDetails details = new ProductDetails(productDetailsJson);
        products.put(details.getProductId(), details);
    }

    /** Test hook: the next purchase flow ends paid with this purchase, which is then owned. */
    public static void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** Test hook: the store holds this purchase, paid outside the game (a promotion code redeemed). */
    public static void addPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /**
     * The context is ignored and nothing is bound. The library uses the context to connect to the
     * Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This does nothing in the stub. In the library, it turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener) {};
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    /**
     * The stub always reaches CONNECTED with OK on the next main looper turn. In the library,
     * setup can fail, for example when billing is unavailable on the device.
     */
    public void startConnection(final BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionState = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady())
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");

        // No purchase screen opens, and the activity and the chosen product are ignored. The
        // outcome depends only on setNextPurchase.
        final Purchase purchase = nextPurchase == null ? null : withAccountIds(nextPurchase, params);
        nextPurchase = null;
        if (purchase != null)
            owned.add(purchase);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.ERROR, "Nothing was paid."), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final BillingResult result = isReady() ? removeOwned(token) : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = !isReady() ? disconnected()
                : findOwned(params.purchaseToken) != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        if (isReady()) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = products.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType))
                    found.add(details);
            }
        }
        final BillingResult result = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        if (isReady()) {
            for (Purchase purchase : owned) {
                ProductDetails details = products.get(purchase.getProducts().get(0));
                // A purchase whose product is not in the catalogue counts as inapp here. The
                // library gets the purchase's type from the store.
                String type = details == null ? ProductType.INAPP : details.getProductType();
                if (type.equals(params.productType))
                    found.add(purchase);
            }
        }
        final BillingResult result = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, found);
            }
        });
    }

    // As the store does, the purchase records the obfuscated ids its billing flow was given.
    private static Purchase withAccountIds(Purchase purchase, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        }
        return null;
    }

    private static BillingResult removeOwned(String purchaseToken) {
        Purchase purchase = findOwned(purchaseToken);
        if (purchase == null)
            return result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        owned.remove(purchase);
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
