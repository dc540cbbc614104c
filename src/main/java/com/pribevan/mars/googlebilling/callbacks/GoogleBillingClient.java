/*
 * Wraps the Play Billing BillingClient and runs each billing request only once a connection is
 * usable. Each public operation wraps its work in a Runnable and passes it to runOrReport, which
 * goes through runIfConnected. That step reconnects or rebuilds the client as needed, then either
 * runs the work or reports lastResult with an operation code through onOperation. Async library
 * results are forwarded unchanged to the BillingListener. Shared state is the replaceable
 * billingClient, lastResult (the latest setup result) and the connected flag. The constructor
 * starts connecting at once.
 */
package com.pribevan.mars.googlebilling.callbacks;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingClient {

    /**
     * When null, runIfConnected skips the action and goes straight to the failure path.
     */
    private BillingListener listener = null;
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener = null;

    // True if billing service is connected now.
    private boolean connected;

    /**
     * Static, so every instance shares it. In this class it is only stored and returned.
     */
    private static boolean debugMode = false;

    /**
     * Starts as an empty built result, is reset before each connection attempt and holds the
     * latest setup result. Failure reports pass it to onOperation.
     */
    private BillingResult lastResult = BillingResult.newBuilder().build();

    private Activity activity = null;

    /**
     * Exceptions during setup are only logged, so billingClient can stay null. In that case
     * isReady and isConnected return false.
     */
    public GoogleBillingClient(final String base64PublicKey, Activity activity,
                               BillingListener listener,
                               PurchasesUpdatedListener purchasesUpdatedListener) {

        logDebug("Init Billing client.");

        try {
            this.activity = activity;
            this.listener = listener;
            this.purchasesUpdatedListener = purchasesUpdatedListener;

            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(this.purchasesUpdatedListener).build();

            logDebug("Starting setup.");

            // Setup failure or disconnection here is reported as operation code 1. Success is
            // reported only through onBillingSetup.
            connectAndNotify();
        }
        catch(Exception e)
        {
            logError(e.getMessage());
        }
    }

    /**
     * Binds the failure path to listener.onOperation with the given code, so callers get either
     * the action's own callback or a coded failure.
     */
    private void runOrReport(final Runnable action, final int code) {
        runIfConnected(action, new Runnable() {
            @Override
            public void run() {
                listener.onOperation(lastResult, code);
            }
        });
    }

    /**
     * Dispatches on the library's connection state. A CONNECTING client also runs the action
     * immediately. Any other state value runs neither runnable.
     */
    private void runIfConnected(final Runnable action, Runnable fail) {

        if (listener == null) {
            if (fail != null) {
                fail.run();
            }
            return;
        }

        int state = billingClient.getConnectionState();

        switch (state) {
            case BillingClient.ConnectionState.CLOSED:
                logInfo("billing client die. Create new one.");
                // A closed BillingClient cannot be reconnected, so it is ended and replaced by a
                // new one with the same settings before connecting.
                billingClient.endConnection();

                billingClient = BillingClient.newBuilder(activity)
                        .enablePendingPurchases()
                        .setListener(purchasesUpdatedListener).build();

                // connect runs the action after a successful setup, and the failure runnable after
                // a failed setup or a disconnect.
                connect(action, fail);
                break;

            case BillingClient.ConnectionState.DISCONNECTED:
                logInfo("billing client disconnected. restart billing service");
                connect(action, fail);
                break;

            case BillingClient.ConnectionState.CONNECTING:
            case BillingClient.ConnectionState.CONNECTED:
                action.run();
                break;
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode()
    {
        return debugMode;
    }

    /**
     * Reports failure as operation code 2.
     */
    private void queryProductDetailsInternal(final List<QueryProductDetailsParams.Product> products)
    {
        logDebug("Query the purchase async");

        runOrReport(new Runnable() {

            @Override
            public void run() {
                logDebug("Running Query the purchase async");

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(products)
                                .build();

                // Query the purchase async
                billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                                try
                                {
                                    logDebug("onProductDetailsResponse, status = " + billingResult.getResponseCode());

                                    // The listener is called before the logging loop, so it always
                                    // gets the result. Exceptions it throws are caught and only
                                    // logged.
                                    listener.onProductDetailsResponse(billingResult, productDetailsList);

                                    if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        // The list is walked only on OK.
                                        for (ProductDetails productDetails : productDetailsList) {

                                            logDebug("onProductDetailsResponse, = " + productDetails.toString());
                                        }
                                    }
                                }
                                catch(Exception e)
                                {
                                    logError(e.getMessage());
                                }
                            }
                        });
            }
        }, 2);
    }

    /**
     * Returns false only when there is no client. When the client is already ready it starts
     * nothing and runs neither callback. runIfConnected only calls it for the CLOSED and
     * DISCONNECTED states.
     */
    private boolean connect(final Runnable onSuccess, final Runnable onFailure) {

        if (billingClient == null) {

            logInfo("Billing init failed, mBillingClient==null");
            return false;
        }

        if (!billingClient.isReady()) {

            // Cleared so that a failure reported before this attempt finishes does not carry an
            // older setup result.
            lastResult = BillingResult.newBuilder().build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    int responseCode = billingResult.getResponseCode();

                    logDebug("Billing Setup finished. Response code: " + responseCode);

                    lastResult = billingResult;

                    if (responseCode == BillingClient.BillingResponseCode.OK) {

                        // The billing client is ready.
                        connected = true;

                        logMessage("Billing setup successful");

                        // The listener hears about setup before the pending operation runs, so its
                        // setup handling comes first.
                        listener.onBillingSetup(billingResult);

                        if (onSuccess != null) {

                            onSuccess.run();
                        }
                    }
                    else
                    {
                        listener.onBillingSetup(billingResult);

                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                    // A disconnect during or after setup runs onFailure, so the pending operation
                    // is reported as failed rather than retried.
                    connected = false;

                    try
                    {
                        listener.onBillingServiceDisconnected();

                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                    catch(Exception e)
                    {
                        logError(e.getMessage());
                    }
                }
            });
        }

        return true;
    }

    /**
     * productId1 reaches the listener as its merchantId argument, and developerPayload is only
     * passed back to the listener, not to Play. Exactly one product is sent. Failure is reported
     * as operation code 3.
     */
    public void launchPurchaseFlow(final ProductDetails productDetails, final String productId1,
                                   final String obfuscatedProfileId, final String obfuscatedAccountId, final String developerPayload) {

        runOrReport(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();

                BillingFlowParams.ProductDetailsParams productDetailsParam = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();

                productDetailsParams.add(productDetailsParam);

                logDebug("Launching in-app purchase flow.");

                // Build the billing flow parameter.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParams)
                        .setObfuscatedProfileId(obfuscatedProfileId)
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .build();

                // Launch the billing flow through the billing client.
                BillingResult result = billingClient.launchBillingFlow(activity, flowParams);

                logDebug("launchBillingFlow: BillingResponse " + result.getResponseCode() + " " +
                        result.getDebugMessage());

                // 起動の可否をコールバックする
                listener.onPurchaseLaunched(result, productDetails, productId1, developerPayload);
            }
        }, 3);
    }

    /**
     * The params are built before the connection check, so a null token fails here rather than
     * inside the Runnable. Failure is reported as operation code 6.
     */
    public void consumePurchase(String pt)
    {
        logDebug("consumeAsync ");

        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(pt)
                .build();

        runOrReport(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult,
                                                  String purchaseToken) {

                        listener.onConsumed(billingResult, purchaseToken);
                    }
                });
            }
        }, 6);
    }



    /**
     * The callback returns the captured purchaseToken to the listener. Failure is reported as
     * operation code 7.
     */
    public void acknowledgePurchase(final String purchaseToken, final String orderId)
    {
        runOrReport(new Runnable() {
            @Override
            public void run() {
                logDebug("acknowledgePurchase ");

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                listener.onAcknowledged(billingResult, purchaseToken);
                            }
                        });
            }
        }, 7);
    }

    /**
     * Every ID is queried as an in-app product type. An empty list is passed through unchanged.
     */
    public void queryProductDetails(List<String> skuIds)
    {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (String skuId : skuIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .setProductId(skuId).build());
        }

        queryProductDetailsInternal(products);
    }

    /**
     * Queries in-app purchases only. Failure is reported as operation code 4.
     */
    public void queryPurchases()
    {
        final Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Taken inside the Runnable, so the logged elapsed time covers only the async
                // query and not any reconnect before it.
                long startTime = System.currentTimeMillis();

                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {

                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                        logDebug("Query purchase was successful.");
                        logDebug("Querying in-app result code: " + billingResult.getResponseCode() + " res: " + list.size());
                        logDebug("Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime)
                                + "ms");

                        listener.onPurchasesQueried(billingResult, list);
                    }
                });
            }
        };

        runOrReport(queryToExecute, 4);
    }

    /**
     * These logging hooks have empty bodies, so all messages passed to them are discarded.
     */
    void logMessage(String message) {}
    void logError(String message){}

    /**
     * Stricter than isReady: true only when the library reports the CONNECTED state.
     */
    public boolean isConnected(){
        return billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    /**
     * onSuccess is null, so a successful setup is reported only through onBillingSetup.
     */
    public void connectAndNotify()
    {
        Runnable notifySetup = new Runnable() {
            @Override
            public void run() {
                listener.onOperation(lastResult, 1);
            }
        };

        connect(null, notifySetup);
    }
    void logInfo(String s) {

    };

    void logDebug(String s) {};

    public boolean isReady()
    {
        return (billingClient != null)&&billingClient.isReady();
    }


}
