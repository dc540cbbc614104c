package com.pribevan.mars.googlebilling;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.CountdownTimer;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.googlebilling.callbacks.BillingListener;
import com.pribevan.mars.googlebilling.callbacks.BillingManagerBase;
import com.pribevan.mars.googlebilling.callbacks.SingleEventLiveData;
import com.pribevan.mars.googlebilling.data.PurchaseInfo;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.player.PlayerCharactor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @file BillingManager.java
 * <p>
 *     This class uses the singleton design-pattern
 *     to store all settings/ state of the billing service.
 *
 * */

public class BillingManager extends BillingManagerBase implements BillingListener, PurchasesUpdatedListener {
    /**
     * Created when the class loads, so the backup is read from disk before any caller can use the
     * instance.
     */
    private final static BillingManager INSTANCE = new BillingManager();

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    private final CountdownTimer requestThrottler = new CountdownTimer();
    // status bits: 1 product ids received, 2 character data set, 4 sku lists ready,
    // 8 billing service connected, 16 inventory queried.
    private final StatusFlags statusFlags = new StatusFlags();
    private int countryFilter = -1; // default value

    private final Map<String, List<String>> skuListsByType = new HashMap<>(); // sku list

    private final HashMap<String, ProductDetails> productDetailsMap = new HashMap<>(); // for storing all sku item details .

    private Purchase pendingPurchase = null; // current pending Purchase
    private final PurchaseQueue purchaseQueue = new PurchaseQueue();
    private final ConsumeBackupStore backupStore = new ConsumeBackupStore(); //to handle backup order for recovery.
    private int verifyFailCount = 0; // how many verification failed counter.
    private int pendingGoldCount = 0; // amount of consumed items, sent after all purchases had been processed.
    private boolean flowBusy = false; // this lock is used to prevent multiple launchFlow request.
    private PurchaseInfo currentOrder = null; //current purchased item order
    private boolean showWaitAfterConsume = true; // show the waiting progress once the order is consumed
    private Runnable pendingRunnable = null;
    private final HashMap<String, String> recheckSkus = new HashMap<>();
    private final SingleEventLiveData<List<Purchase>> purchasesLiveData = new SingleEventLiveData<>();
    private PendingPurchaseProcessor pendingProcessor = new PendingPurchaseProcessor();

    /**
     * Both types start mapped to the same empty list until the product ids arrive from the server.
     */
    private BillingManager() {
        // load backup data from disk to memory, this is for recovery.
        backupStore.loadBackup();
        // Prepare sku list for android.
        List<String> skuList = new ArrayList<>();
        skuListsByType.put("inapp", skuList);
        skuListsByType.put("subs", skuList);
    }

    /**
     * This is a network request to verification server.
     *
     * @param message    extra message transfer to server.
     * @param addPayload the purchase to verify.
     * @return -1 if the request failed
     */
    private int sendVerifyRequest(String message, Purchase addPayload) {
        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                50,
                new String[]{
                        addPayload.getSignature(),
                        addPayload.getOriginalJson(),
                        message,
                        merchantId,
                        appKey});
    }

    private int sendConsumeRequest(String message, Purchase addPayload, int exception) {
        if (addPayload == null)
            return -1;

        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                51,
                new String[]{addPayload.getOriginalJson(),
                        message,
                        String.valueOf(exception),
                        merchantId,
                        appKey,
                        addPayload.getSignature()});
    }

    private int sendOrderRequest(String message, String size, String image, String timestamp, String status, int path) {
        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                53,
                new String[]{message, size, image, timestamp, status, String.valueOf(path)});
    }

    // to notify the caller this purchase is failed.
    private void notifyPurchaseFailed(int size) {
        flowBusy = false;
        sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(size)});
        currentOrder = null;
    }

    /**
     * Handles the result of a processed purchase and continues with the next queued one.
     *
     * @param result     result code of the last step
     * @param reason     order id from server
     * @param addPayload the processed purchase
     * @param crc_entry  the phase the purchase was in
     */
    private void finishVerification(int result, String reason, Purchase addPayload, int crc_entry) {
        // Every failure requeues the purchase at the same phase unless the code is ignored.
        // verifyFailCount is shared across purchases, so a failure on one purchase and another on
        // the next one already reach the limit of two. Only a successful verification or hitting
        // the limit resets it.
        boolean forceQuit = false, ignoreError = false;
        // A result of 0 or a null purchase skips straight to polling. processPurchases and
        // restorePurchases call with (0, "", null, 2) only to start the chain.
        if (result != 0 && addPayload != null) {
            switch (result) {
                case 41005:
                case 41006:
                case 41007:
                case 41008:
                    forceQuit = true;
                    break;

                case 67012: // player order 跟 現在登入的id不一樣
                    UjLog.LogWarn("playerId not match, passing : " + reason);
                    ignoreError = true;
                    break;
                case 67018:
                case 67036:
                case 67038:
                    // in the consume phase, do not queue this purchase again.
                    if (crc_entry == 4) {
                        ignoreError = true;
                    }
                    break;

                default:
                    break;
            }

            if (!ignoreError)
                purchaseQueue.update(addPayload, crc_entry);

            // give up after two failed verifications or on a fatal error.
            verifyFailCount += 1;
            // Example: the first failure sets the count to 1 and moves on to the next queued
            // purchase. A second failure makes it 2 and stops here. pendingPurchase is cleared, so
            // a later processPurchases or restorePurchases call starts the chain again.
            if (verifyFailCount >= 2 || forceQuit) {
                UjLog.LogWarn("Too many failed verifications,  stopping verify phase...");
                // reset the parameters
                verifyFailCount = 0;
                pendingPurchase = null;
                logOrderError(reason, addPayload.getOrderId(), addPayload.getSkus().get(0),
                        String.format("phase = %s, forceQuit = %s", crc_entry, forceQuit));
                sendPendingGold();
                return;
            }
        }

        String queueresult = purchaseQueue.poll();
        Purchase fileSize = purchaseQueue.getPurchase(queueresult);
        if (fileSize == null) {// if we already processed all queue.
            UjLog.LogDebug("purchase process finished..");
            sendPendingGold(); // this method will send all rest gold to platform.
            pendingPurchase = null;

            PurchaseManager.getInstance().startConsuming();
        } else {
            if (!purchaseQueue.isAllDone()) {
                sendPendingGold(); // this method will send all rest gold to platform.
            }

            UjLog.LogDebug("process next purchase..");
            processPurchase(fileSize);
        }
    }


    /**
     * The key function to process purchase transfer to server.
     * @param size - the purchase to process.
     */
    private void processPurchase(Purchase size) {
        // portNum is the phase stored for this token in the queue. Phases 0 and 2 verify with the
        // server, 4 reports a stored consume result, and 3 and 5 consume on Google Play. Any
        // status other than -1 means a callback will continue the chain. A status of -1 falls
        // through to finishVerification, so the queue never stalls waiting for a reply.
        int portNum = 0;
        String corr_id = "";
        try {
            UjLog.LogDebug("Got a verified purchase: " + size.getOrderId());
            if (size.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // 儲存現正在購買中的item
                pendingPurchase = size;
                portNum = purchaseQueue.getPhase(size.getPurchaseToken());
                UjLog.LogDebug("handlePurchase: " + portNum);

                // check payload
                if (!size.getDeveloperPayload().isEmpty()) {
                    UjLog.LogDebug("Got old_ver purchase: " + size.getDeveloperPayload());
                    corr_id = size.getDeveloperPayload();
                }
                int statusCode = -1;

                switch (portNum) {
                    case 0:
                    case 2:
                        statusCode = sendVerifyRequest(corr_id, size);
                        break;

                    case 4: {
                        // the consume result code was stored before.
                        int err = Integer.parseInt(backupStore.getConsumeResultCode(size.getOrderId()));
                        statusCode = sendConsumeRequest(corr_id, size, err);
                        break;
                    }
                    case 3:
                    case 5: {
                        // consumeOrReplace returns false for an unknown product or an already
                        // acknowledged subscription, and that takes the failure path below. True
                        // means onConsumed or onAcknowledged will answer.
                        if (!consumeOrReplace(size, corr_id)) {
                            statusCode = -1;
                            break;
                        }
                        statusCode = 0;
                        break;
                    }
                    default:
                        break;
                }

                if (statusCode != -1) {
                    return;
                }
            } else { // Make sure we process only PURCHASED flowstatus.
                UjLog.LogWarn("this purchase state!= 0, pass..");
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Error err) {
            UjLog.LogWarn("http request failed, processNextPurchase...");
            finishVerification(41005, corr_id, size, portNum);
            throw err;
        }

        // Reached for a non-PURCHASED state, an unknown phase, a status of -1 or a caught
        // RuntimeException.
        UjLog.LogWarn("http request failed, processNextPurchase...");
        finishVerification(41005, corr_id, size, portNum); // process with error
    }

    /**
     * **  to notify the caller about the state of this order.
     *
     * @param vale        the purchased item
     * @param orderStatus 0: order created, 1: purchased on Google Play, 2: verified by server, 60: consumed
     */
    private void sendOrderStatus(PurchaseInfo vale, int orderStatus) {
        sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG,
                new String[]{
                        vale.getProductId(),
                        String.valueOf(orderStatus)
                });
    }

    /**
     * Runs the task when the billing service is ready, otherwise keeps it until it is.
     *
     * @param checker
     */
    private void runWhenReady(Runnable checker) {
        // Only one task is kept, so a second call before billing is ready replaces the first. The
        // kept task runs from onProductDetailsResponse once the inventory loads.
        if (isFullyReady()) {
            checker.run();
            return;
        }

        UjLog.LogWarn("Billing is not ready, status:" + statusFlags.getFlags());
        this.pendingRunnable = checker;

        // Without flag 4 nothing is triggered here. onAllProductIdResponse sets it and then
        // connects or queries the inventory itself.
        if (statusFlags.hasFlag(4)) {
            if (statusFlags.hasFlag(8)) {
                if (!statusFlags.hasFlag(16)) {
                    UjLog.LogWarn("query inventory");
                    this.queryInventory();
                }
            } else {
                UjLog.LogWarn("reconnect billing service");
                getClient().connectAndNotify();
            }
        }
    }


    /**
     * To Log file and record the order record.
     * @param paymentOrderID
     * @param orderID
     * @param sku
     * @param state
     */
    private void logOrderError(String paymentOrderID, String orderID, String sku, String state) {
        String playerid = LoginMgr.Instance().GetPlayerID();
        String playerFullString = "[GoogleIAB]playerID=" + playerid + " uj_orderID=" + paymentOrderID
                + ", google orderID=" + orderID
                + ", sku=" + sku
                + ", on phase=" + state;
        UjLog.LogErr(playerFullString, true);
    }

    /**
     * Launches the Google Play billing flow for the given sku.
     *
     * @param sku
     * @param orderID
     * @param purchaseToken
     * @param extraA
     * @param extraB
     */
    private void launchPurchaseFlow(String sku, String orderID, String purchaseToken, String extraA, String extraB) {
        ProductDetails skuDetails = getProductDetails(sku);
        if (skuDetails == null) { //  UJ order's SKU is not in the google skus list.
            UjTools.SafeToast(UjTools.GetStringResource("MissIAPProductInfo"));
            notifyPurchaseFailed(67003);
            return;
        }

        // The product lookup comes first, so an unknown sku reports failure even while a flow is
        // busy. flowBusy becomes true only when a launch succeeds, in onPurchaseLaunched.
        if (flowBusy) {
            UjLog.LogWarn("Billing flow is busy.");
            return;
        }

        // else, launch new purchase flow....
        UjLog.LogDebug(String.format("launchBillingFlow : sku:%s, orderId: %s, ProfileId:%s, AccountId:%s", sku, orderID, purchaseToken, extraA));
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
        getClient().launchPurchaseFlow(skuDetails, orderID, purchaseToken, extraA, extraB);
    }

    /**
     * To make a communication to platform layer.
     * @param command the message to platform layer
     * @param payload
     */
    private void sendToPlatform(String command, String[] payload) {
        MarsMain.Instance().SendMessage("2", command, payload);
    }

    /**
     * Consumes an in-app purchase, or hands an unacknowledged subscription to the billing service.
     *
     * @param item
     * @param addPayload
     * @return handle result
     */
    private boolean consumeOrReplace(Purchase item, String addPayload) {
        // Only the first product id of the purchase is looked up.
        ProductDetails itemType = getProductDetails(item.getProducts().get(0));
        if (itemType == null) {
            UjLog.LogWarn("item not found: " + item.getProducts().get(0));
            return false; // in order to pend this purchase
        }

        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
        if (itemType.getProductType().equals("subs")) {
            if (item.isAcknowledged()) {
                return false; // already acknowledged
            }
            getClient().acknowledgePurchase(item.getPurchaseToken(), addPayload);
        } else {
            getClient().consumePurchase(item.getPurchaseToken());
        }

        return true;
    }

    /**
     * to store skuID in memory.
     * @param skuList
     */
    private void setInappSkuIds(List<String> skuList) {
        UjLog.LogDebug("set_skuIDList, " + skuList.size());
        skuListsByType.put("inapp", skuList);
    }

    /**
     * to store subscribe skuID in memory.
     * @param skuList
     */
    private void setSubSkuIds(List<String> skuList) {
        UjLog.LogDebug("set_subSkuIDList, " + skuList.size());
        skuListsByType.put("subs", skuList);
    }


    /**
     * The count is sent only when positive, but it is reset in every case.
     */
    private void sendPendingGold() {
        if (pendingGoldCount > 0)
            sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_REQUEST_GOLD, new String[]{String.valueOf(pendingGoldCount)});
        pendingGoldCount = 0; // reset after notifying
    }

    private int sendPlayerOrderRequest(
            String signature,
            String path,
            String message,
            String size,
            String status
    ) {

        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                70,
                new String[]{
                        signature,
                        path,
                        message,
                        size,
                        status});
    }

    /**
     * Queues purchased items and stored unfinished consumes for processing.
     * @param purchases
     */
    private void processPurchases(List<Purchase> purchases) {
        // A purchase with an empty order id or an empty signature is skipped. A ".rew" product
        // goes to PurchaseManager instead of this queue. Every other PURCHASED entry enters at
        // phase 2, which verifies it with the server.
        if (purchases == null) {
            return;
        }

        for (Purchase item : purchases) {
            if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // check if it is promotion item or not.
                if (item.getOrderId().equals("")) {
                    UjLog.LogWarn("Get promotion purchase,: " + item.getOrderId());
                    continue;
                }

                // condition for promotion purchases.
                if (item.getProducts().get(0).endsWith(".rew")) {
                    PurchaseManager.getInstance().addReceived(item);
                } else if (item.getSignature().equals("")) { // purchase made outside the app.
                    UjLog.LogWarn("Get outside purchase,: " + item.getOrderId());
                    continue;
                }  else {
                    purchaseQueue.update(item, 2);
                }
            } else if (item.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                UjLog.LogDebug("Got a pending purchase, pass it: " + item.getOrderId());
                if (currentOrder != null && currentOrder.getPurchaseToken().equals(item.getProducts().get(0)))
                    pendingProcessor.addPending(currentOrder.getOrderId(), item);
                UjTools.SafeToast(UjTools.GetStringResource("GotPendingPurchase"));
            }
        }

        // promotion purchases go to the server for their order state (request 37).
        PurchaseManager.getInstance().reportReceivedPurchases();

        // to Process the left records, that backup from previous launch.
        try {
            Map<String, Map<String, String>> backup = backupStore.getOrders();
            for (String size : backup.keySet()) {
                Map<String, String> itemDetail = backup.get(size);// the item content.

                Purchase checkPurchase = new Purchase(itemDetail.get("OriginalJson"), itemDetail.get("Signature"));
                UjLog.LogDebug("add unfinished consume data: " + checkPurchase.toString());
                // A stored code other than 0 or 8 means the consume never finished on Google Play,
                // so the purchase is consumed again (phase 3). With 0 or 8 only the server report
                // is missing (phase 4).
                if (!itemDetail.get("consumeResultCode").equals(String.valueOf(0)) &&
                        !itemDetail.get("consumeResultCode").equals(String.valueOf(8)) ) {
                    // in this case, we need re-consume this item.
                    purchaseQueue.update(checkPurchase, 3);
                    continue;
                }

                purchaseQueue.update(checkPurchase, 4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // if there are no consume around, will do onpurchase finish.
        UjLog.LogDebug("onPurchaseQueue, wait process count: " + purchaseQueue.size());
        // If a purchase is already in progress, its callback chain polls the new entries. Starting
        // a second chain here would process two purchases at once.
        if (hasPendingPurchase())
            return;

        // set a finish
        finishVerification(0, "", null, 2);
    }


    /**
     * @param pubkey       RSA public key
     * @param merchantID
     * @param appKey
     * @param playerIDname
     * @param skuSetting   country filter of the sku list
     * @return
     */
    public int initialize(String pubkey, String merchantID, String appKey, String playerIDname, int skuSetting) {
        // All flags at 0 means first use. LiveData.observe must run on the main thread. The
        // hasObservers check keeps repeated init calls from registering processPurchases twice.
        if (statusFlags.getFlags() == 0)// if no flags are set...
        {
            UjLog.LogDebug("start init google IAB");
            // setRSA
            this.publicKey = pubkey;
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!purchasesLiveData.hasObservers()) {
                        purchasesLiveData.observe(ProcessLifecycleOwner.get(), new Observer<List<Purchase>>() {
                            @Override
                            public void onChanged(List<Purchase> purchases) {
                                processPurchases(purchases);
                            }
                        });
                    }
                }
            });
        }

        // getClient() stays null until onAllProductIdResponse connects it for the first time.
        if (getClient() != null && !getClient().isReady()) {
            UjLog.LogWarn("reconnect billing service on Init");
            getClient().connectAndNotify();
        }

        // A new country filter, a changed character or a first init clears flags 4 and 16, so sku
        // lists and inventory are fetched again. If the character check then fails, 67026 is
        // returned with those flags already cleared.
        if (this.countryFilter != skuSetting || !isBillingInitialized() || this.isChanged(merchantID, appKey, playerIDname)) {
            UjLog.LogDebug("reset billing country filter: " + skuSetting);
            this.countryFilter = skuSetting;
            statusFlags.removeFlag(4);
            statusFlags.removeFlag(16);

            // to valid the input parameters are valid or not?
            if (!PlayerCharactor.getInstance().checkCharacterData(merchantID, appKey, playerIDname)) {
                UjLog.LogWarn("invalid parameter - character data");
                return 67026;
            }

            // set player character.
            UjLog.LogDebug("reset character data...");
            PlayerCharactor.getInstance().initCharacterData(merchantID, appKey, playerIDname);
            this.merchantId = merchantID;
            this.appKey = appKey;
            this.payload = playerIDname;
            statusFlags.addFlag(2);
        }

        // With flag 4 set the sku lists are already held, so no new product id request is sent.
        if(isConnected())
            return 0;

        // Request 70 is answered by onAllProductIdResponse. -1 means it could not be sent.
        if (sendPlayerOrderRequest(this.publicKey, String.valueOf(this.countryFilter), merchantID, appKey, playerIDname) == -1) {
            UjLog.LogWarn("player not login yet..");
            return 41009;
        }

        // even that billing had been initialized. it still return OK
        return 0;
    }

    /**
     * To launch the billing flow
     *
     * @param skuID      the sku ID
     * @param _oldSKU    extra sku value sent with the order request.
     * @param isPurchase whether to show the waiting progress once the order is consumed
     * @return result value, 0 = good status.
     */
    public int purchase(final String skuID, final String _oldSKU, boolean isPurchase) {
        // This is stored even when the call is rejected below.
        showWaitAfterConsume = isPurchase;

        // A second call before the throttler started with 1000.0F finishes is rejected with 41010.
        // No order request is made for it.
        if (!requestThrottler.isFinished()) {
            UjLog.LogWarn("Billing flow is Busy");
            UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), 41010));
            MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(41010)});
            return 41010;
        }

        requestThrottler.start(1000.0F);
        Runnable goPurchase = new Runnable() {
            @Override
            public void run() {
                // The order request is answered by onCreateUJOrder, which launches the Google Play
                // flow.
                int status = sendOrderRequest(skuID, merchantId, appKey, payload, _oldSKU, countryFilter);
                if (status == -1) {
                    UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), 67005));
                    MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{String.valueOf(67005)});
                }
                flowBusy = false;
            }
        };

        // The character check runs only on the immediate path. When not fully ready, a missing
        // flag 4 returns 67039 and a missing flag 1 returns 67022. Otherwise the task is deferred
        // and 0 is returned, though no order has been sent yet.
        if (isFullyReady()) {
            if (!PlayerCharactor.getInstance().checkCharacterData(merchantId, appKey, payload)) {
                return 67026;
            }

            goPurchase.run();
            return 0; // return here.
        } else if (!statusFlags.hasFlag(4)) {
            UjLog.LogWarn("Billing nor init yet, status: " + statusFlags.getFlags());
            return 67039;
        } else if (!statusFlags.hasFlag(1)) {
            UjLog.LogWarn("Billing nor init yet, status: " + statusFlags.getFlags());
            return 67022;
        }

        runWhenReady(goPurchase);
        return 0;
    }

    /** * Get the product details of a sku.
     * @param info the sku ID
     * @return null if not found.
     */
    public ProductDetails getProductDetails(String info) {
        if (productDetailsMap.containsKey(info))
            return productDetailsMap.get(info);
        return null;
    }

    public void onPendingResult( int size,
                                 String reason,
                                 String addPayload,
                                 String corr_id) {
        pendingProcessor.onPendingFinished( size, reason, addPayload, corr_id);
    }

    /**
     * notify caller about the verification finished.
     *
     * @param resultCode result value from server
     * @param orderId    the order id from server
     * @param skuName    the purchased sku
     */
    public void onVerifyUJOrder(int resultCode,
                                String orderId,
                                String skuName,
                                String addPayload,
                                int corr_id) {
        UjLog.LogDebug("OnVerifyUJOrder : " + resultCode);
        // This acts on pendingPurchase, the purchase sent by processPurchase, and not on the sku
        // name in the response.
        Purchase itemtr = pendingPurchase;
        if(resultCode == 67018 ||
                resultCode == 67036 ||
                resultCode == 67038) {
            // With phase 5 these codes are not ignored, because finishVerification ignores them
            // only in phase 4. The purchase is requeued at phase 5, and its next attempt consumes
            // it without verifying again.
            finishVerification(resultCode, orderId, itemtr, 5);
        }
        else if(resultCode != 0) {
            //verification failed.
            UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail") + resultCode);
            sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[]{"" + resultCode});
            finishVerification(resultCode, orderId, itemtr, 2);
            return;
        }

        else {
            if(currentOrder != null && currentOrder.getPurchaseToken().equals(skuName)) {
                sendOrderStatus(currentOrder, 2);
            }

            verifyFailCount = 0;        // here, verification phase has to be all done, pass to consuming phase.
            UjLog.LogDebug("Consume: " + itemtr.getPurchaseToken()); // purchase token
            // The backup is written with consume code "-1" before consuming. If the app stops
            // before the consume result arrives, that code is neither 0 nor 8, so the next
            // processPurchases call requeues the purchase at phase 3 and consumes it again.
            backupStore.addOrder(orderId, itemtr, "-1");

            consumeOrReplace(itemtr, orderId);
        }
    }

    /**
     * corr_id is added to pendingGoldCount whatever the result, and sendPendingGold sends it
     * later. The backup is removed only for the listed codes; any other code keeps it for the next
     * launch.
     */
    public void onConsumeOrder(int resultCode, String s, String addPayload, String orderId, String skuName, int corr_id )
    {
        UjLog.LogInfo("OnConsumeOrder : " + resultCode + ", count: " + corr_id);
        Purchase itemtr = pendingPurchase;

        // if ok, remove order from memory and disk.
        if (resultCode == 0 ||
                resultCode == 67014 ||
                resultCode == 67018 ||
                resultCode == 67036) {
            backupStore.removeOrder(orderId);
        }

        // check resultCode
        if (currentOrder != null && currentOrder.getPurchaseToken().equals(addPayload)) // confirm launch
        {
            sendOrderStatus(currentOrder, 60); // purchase finished by client
            sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG,
                    new String[]{resultCode == 0 ? "1" : "0"}
            );

            if (showWaitAfterConsume) {
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
                WaitProgressManager.Instance().Dismiss(2000);
            }
        }

        pendingGoldCount += corr_id;
        finishVerification(resultCode, s, itemtr, 4);
    }

    /**
     * 67041 fails without a toast. Every other non-zero code shows one, and all of them clear
     * flowBusy and currentOrder.
     */
    public void onCreateUJOrder( int resultCode, String server_orderId,
                                 String orderId, String ProductId,
                                 String ProfileId, String AccountId) { // 後端回應,建立order
        UjLog.LogDebug("request: " +resultCode+", "+server_orderId+", "+ProductId);
        if (resultCode != 0) {
            if (resultCode == 67005) {
                UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = "+resultCode+")");
            }

            if (resultCode != 67041) {
                UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + resultCode);
            }

            notifyPurchaseFailed(resultCode);
            return;
        } // 成功
        else {
            // record the purchase.
            currentOrder = PurchaseInfo.create(ProductId, server_orderId, orderId);

            // tell the client the order was created.
            sendOrderStatus(currentOrder, 0);

            // launch callback
            launchPurchaseFlow(ProductId, server_orderId, ProfileId, AccountId, orderId);
        }
    }

    /**
     * 67022 clears flag 1, so purchase() returns 67022 until the ids arrive again. needConfirmed
     * must not be null on success.
     */
    public void onAllProductIdResponse(int resultCode, List<String> inappSkuList, List<String> subscriptionsSkuList, HashMap<String, String> needConfirmed) {
        UjLog.LogDebug("OnAllProductIDResponse: " + resultCode);
        if (resultCode != 0) {
            if (resultCode == 67022) { //公開金鑰和Android不匹配權限
                statusFlags.removeFlag(1);
                sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[]{"0"});
            } else {
                UjTools.SafeToast(String.format("%S - [%S]",
                        UjTools.GetStringResource("InitializeIAPBlock2"),
                        String.valueOf(resultCode)));
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"}); // init failed.
            }

            return;
        } else {
            // record all skuID from backend.
            statusFlags.addFlag(1);

            setInappSkuIds(inappSkuList);
            setSubSkuIds(subscriptionsSkuList);
            recheckSkus.clear();
            if (!needConfirmed.isEmpty()) {
                UjLog.LogDebug("set recheck list: " + needConfirmed.size());
                recheckSkus.putAll(needConfirmed);// for check later...
            }

            statusFlags.addFlag(4);
            // The billing service is created only once, here. Later successful responses only
            // reload the inventory if it is not loaded.
            if (getClient() == null) {
                initialize(MarsMain.Instance().GetActivity(), this, this);
            } else if (!statusFlags.hasFlag(16)) {
                UjLog.LogInfo("Google query inventory");
                this.queryInventory();
            }
        }
    }

    /**
     * Flag 8 is set only on code 0. onBillingServiceDisconnected clears it again.
     */
    @Override
    public void onBillingSetup(BillingResult result) {
        int portNum = result.getResponseCode();
        if (portNum != 0) {
            UjLog.LogWarn("Billing service connect failed:" + portNum + ", " + result.getDebugMessage());
            sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG,
                    new String[]{"0" /*fail*/, String.valueOf(portNum)});
            return;
        } else {
            UjLog.LogInfo("init done");
            statusFlags.addFlag(8);
            sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1" /*ok*/});

            if (!statusFlags.hasFlag(16)) { // if inventory was not loaded yet.
                UjLog.LogInfo("Google query inventory");
                this.queryInventory();
            }
        }
    }

    /**
     * Handled the same way as a finished consume.
     *
     * @param result the result from google.
     * @param path   path
     */
    @Override
    public void onAcknowledged(BillingResult result, String path) {
        // An acknowledged subscription goes through the same steps as a consumed item: backup
        // update, then server report or phase 5 handling.
        onConsumed(result, path);
    }

    @Override
    public void onOperation(BillingResult result, int reason) {
        UjLog.LogWarn("BillingService executeRequest Failed..." + result.getResponseCode());
        int portNum = result.getResponseCode();
        if (portNum != 0) {
            switch (portNum) {
                case 3:
                    UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
                    sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[]{"0"});
                    break;
                case 2:
                    UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
                    sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, new String[]{"0"});
                    break;
                default:
                    UjTools.SafeToast(String.format("%S[%S]", UjTools.GetStringResource("InitializeIAP"), result.getResponseCode()));
                    break;
            }
        }

        // Only for reason 3 is a purchase failure reported and the current purchase requeued at
        // its stored phase.
        if (reason == 3) {
            // tell platform the purchase failed.
            notifyPurchaseFailed(result.getResponseCode());

            if (pendingPurchase != null) {
                int status = purchaseQueue.getPhase(pendingPurchase.getPurchaseToken());
                finishVerification(result.getResponseCode(), "", pendingPurchase, status);
            }
        }
    }

    @Override
    public void onPurchaseLaunched(BillingResult result, ProductDetails details, String orderId, String profileId) {
        if (result == null) {
            UjLog.LogErr("onLaunchFlowFinished: failed...");
            flowBusy = false;
            WaitProgressManager.Instance().Dismiss(0);
            notifyPurchaseFailed(-1);
            return;
        }

        UjLog.LogDebug("launch flow : " + result.getResponseCode());
        // flowBusy stays true after a successful launch. It is cleared by notifyPurchaseFailed, a
        // cancel in onPurchasesUpdated, or the order request task.
        flowBusy = result.getResponseCode() == 0;
        if (result.getResponseCode() == 0) {
            if (currentOrder != null) {
                currentOrder.setFlag(true);
            }
        }
    }

    /**
     * Result of a consume request.
     *
     * @param result Failed reason
     * @param purchaseToken
     */
    @Override
    public void onConsumed(BillingResult result, String purchaseToken
    ) {
        // Google's consume code goes into the backup before anything else. A later launch then
        // resumes from this code: 0 or 8 means phase 4, which only reports to the server; any
        // other code means phase 3, which consumes again.
        WaitProgressManager.Instance().Dismiss(0); // 提交消化結束時關掉等待畫面

        Purchase itemtr = pendingPurchase;
        if (itemtr == null) {
            UjLog.LogWarn(" Missing billing purchase...");
            return;
        }

        int portNum = purchaseQueue.getPhase(itemtr.getPurchaseToken());

        backupStore.addOrder("", itemtr, "" + result.getResponseCode());
        if (result.getResponseCode() != 0) {
            UjLog.LogWarn("Consume item Failed. status: " + result.getResponseCode() + ", " + result.getDebugMessage());
        }

        // if current process is handle a recover.
        if (portNum == 5) {
            backupStore.removeOrder(itemtr.getOrderId());

            // result 8 counts as done, any other failure goes back to the queue.
            if (result.getResponseCode() != 0) {
                if (result.getResponseCode() == 8)
                    finishVerification(0, "", itemtr, 0);
                else
                    finishVerification(result.getResponseCode(), "", itemtr, portNum);

                // finish.
                return;
            }

            finishVerification(0, "", itemtr, 0);
            return;
        }

        UjLog.LogDebug("Consume success with : " + purchaseToken);
        UjLog.LogInfo(new StringBuilder().append("Notify Consume  : ").append("").toString());
        // Other phases report the consume result to the server, and onConsumeOrder answers. If the
        // request cannot be sent, the purchase is requeued at phase 4, since 67014 is not one of
        // the codes ignored in that phase.
        int err = this.sendConsumeRequest("", itemtr, result.getResponseCode());
        if (err == -1) { // http event failed to sent
            notifyPurchaseFailed(67014);
            finishVerification(67014, "", itemtr, 4);
        }
    }

    /**
     * Result of querying the owned purchases.
     *
     * @param result the result from billing service.
     * @param padList
     */
    @Override
    public void onPurchasesQueried(BillingResult result, List<Purchase> padList) {
        int resultCode = result.getResponseCode();
        String message = result.getDebugMessage();
        if (resultCode == 0) {
            UjLog.LogDebug("onnQueryPurchaseResponse : " + resultCode + ", " + padList.size());
            processPurchases(padList);
        } else {
            UjLog.LogErr("onnQueryPurchaseResponse: " + resultCode + ", " + message);
        }
    }

    /**
     * for recover lost resources
     * @param purchaseList
     */
    public void restorePurchases(List<Purchase> purchaseList) {
        // An empty list returns at once. Every purchase enters at phase 5, which consumes it
        // without a server report.
        if (purchaseList.size() <= 0) {
            return;
        }

        for (int i = 0; i < purchaseList.size(); i++) {
            purchaseQueue.update(purchaseList.get(i), 5);
        }

        // if there are no consume around, will do onpurchase finish.
        if (hasPendingPurchase()) //  收到 finished  後pendingPurchase = null;
            return;

        finishVerification(0, "", null, 2);
    }

    /**
     * to return current billing status flags.
     *
     * @return the status flags of the billing service.
     */
    public int getBillingState() {
        return statusFlags.getFlags();
    }

    /**
     * check if there is a pending purchase.
     *
     * @return
     */
    public boolean hasPendingPurchase() {
        return pendingPurchase != null;
    }

    @Override
    public void onBillingServiceDisconnected() {
        UjLog.LogWarn("BillingService disconnected...");
        UjTools.SafeToast(UjTools.GetStringResource("BillingServiceDisconnected"));
        statusFlags.removeFlag(8);
    }

    /**
     * The product map is replaced only when every product parses. A JSONException keeps the old
     * map and leaves flag 16 unset. The platform is notified in every case.
     */
    @Override
    public void onProductDetailsResponse(BillingResult result,
                                 List<ProductDetails>productDetailsList) {
        if(result == null) {
            UjLog.LogErr("onProductDetailsResponse: null BillingResult");
            return;
        }

        List<UJBillingProduct> jsonMap = new ArrayList<>();

        int resultCode = result.getResponseCode();
        if (resultCode != 0) {
            UjLog.LogWarn("onProductDetailsResponse: " + resultCode + " "
                    + result.getDebugMessage());
        } else if (productDetailsList == null) {
            UjLog.LogWarn("onProductDetailsResponse: null SkuDetails list");
        } else {
            UjLog.LogDebug("Update product list , count : " + productDetailsList.size());
            Map<String, ProductDetails> product = new HashMap<>();
            try {
                for (ProductDetails details : productDetailsList) {
                    UJBillingProduct item = new UJBillingProduct(details);
                    product.put(details.getProductId(), details);
                    jsonMap.add(item);
                }

                productDetailsMap.clear();
                productDetailsMap.putAll(product);
                statusFlags.addFlag(16);
                // A waiting task takes priority over queryPurchases, so owned purchases are not
                // queried on this load.
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                    pendingRunnable = null;
                } else
                    queryPurchases();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // notify It is inventory Loaded: in platform
        List<String> data = new ArrayList<>();

        data.add(String.valueOf(resultCode));
        data.add(String.valueOf(jsonMap.size()));
        for(UJBillingProduct item : jsonMap)
            data.add(item.getOriginalJson());

        // Payload layout is the result code, the product count, then one JSON string per product.
        // For example, two products give four strings.
        sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, (String[]) data.toArray(new String[data.size()]));
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        UjLog.LogDebug("onPurchasesUpdated : "+result.getResponseCode());

        int resultCode = result.getResponseCode();
        String message = result.getDebugMessage();

        switch(resultCode) {
            case 0: {
                WaitProgressManager.Instance().Dismiss(0);
                // setValue must run on the main thread. The observer registered in init passes the
                // list to processPurchases.
                purchasesLiveData.setValue(purchases);

                if (currentOrder != null) {
                    for (Purchase purchase : purchases) {
                        if (currentOrder.getPurchaseToken().equals(purchase.getProducts().get(0))) { // sku 一致即驗證
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                sendOrderStatus(currentOrder, 1);
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_PENDING_MSG,
                                        new String[]{currentOrder.getOrderId(),
                                                currentOrder.getProductId(), //  uj product id
                                                purchase.getProducts().get(0)
                                        }
                                );
                            }
                            break;
                        }
                    }
                }
                break;
            }
            // Play Billing codes: 1 is USER_CANCELED, 2 SERVICE_UNAVAILABLE, 3
            // BILLING_UNAVAILABLE.
            case 1: {
                //關掉等待介面
                WaitProgressManager.Instance().Dismiss(1000);
                flowBusy = false;
                currentOrder = null;
                sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[]{""+resultCode});
                break;
            }
            case 2:
            {
                UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
                sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, new String[]{""+resultCode});
                break;
            }
            case 3:
            {
                UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
                sendToPlatform(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[]{""+resultCode});
                break;
            }
            default: {
                WaitProgressManager.Instance().Dismiss(0); // 交易失敗
                UjLog.LogErr( "onPurchasesUpdated: "+resultCode+" , " + message);
                notifyPurchaseFailed(result.getResponseCode());
                break;
            }
        }
    }
    /**
     * used for caller.
     *
     * @return whether the character data was set by init.
     */
    public boolean isBillingInitialized() {
        return this.statusFlags.hasFlag(2);
    }

    // ok - check all connections and if item loaded.
    public boolean isFullyReady() {
        // Flags 1 and 2 are not part of readiness. purchase() checks flag 1 separately.
        return statusFlags.hasFlag(4) && statusFlags.hasFlag(8) && statusFlags.hasFlag(16);
    }

    /**
     * @return true when no purchase is processed and billing is ready.
     */
    public boolean isReadyForNextPurchase() {
        return !hasPendingPurchase() && this.isBillingReady() && this.isFullyReady();
    }

    /**
     * call to Google server to query Item inventory.
     */
    public void queryInventory() {
        queryProductDetails(skuListsByType.get("inapp"));
    }

    /**
     * @return true once the sku lists were received.
     */
    public boolean isConnected() {
        return statusFlags.hasFlag(4);
    }

    /**
     * request 商品訂單資料
     */
    public int requestUJOrderList() {
        // Requires flag 2, which only a successful character setup in init sets.
        if (!statusFlags.hasFlag(2)) {
            UjLog.LogWarn("Billing not init yet, status: " + statusFlags.getFlags());
            return 67039;
        }

        if(!PlayerCharactor.getInstance().checkCharacterData(merchantId, appKey, payload))
        {
            return 67026;
        }

        UjLog.LogDebug("doRequestUJOrderList");

        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent,
                12,
                new String[] {merchantId, appKey, payload, String.valueOf(1)});
    }
}
