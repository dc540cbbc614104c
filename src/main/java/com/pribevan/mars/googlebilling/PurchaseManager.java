/*
 * Moves store purchases through reporting and consuming with the server. addReceived collects
 * purchases, and reportReceivedPurchases sends order id to first SKU as request 37. classify takes
 * the per-order results: codes 60 and 100 are handed to BillingManager.restorePurchases, and the
 * others become reported purchases, whose order info goes out through MarsMain.SendMessage.
 * queueConsume (chosen orders) or startConsuming (all) fill consumeQueue. consumeNext sends
 * request 38 for one purchase, and onConsumeFinished advances until the queue is empty, then
 * restores all completed purchases in one batch.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {

    private static PurchaseManager instance = null;

    /**
     * Creates the shared instance on the first call; the public constructor still lets other
     * instances exist.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    private List<Purchase> receivedPurchases;
    private List<Purchase> completedPurchases;
    private List<Purchase> reportedPurchases;
    private List<Purchase> consumeQueue;
    private Map<String, String> designIds;

    private Purchase currentPurchase;

    public PurchaseManager() {
        receivedPurchases = new ArrayList<>();
        completedPurchases = new ArrayList<>();
        reportedPurchases = new ArrayList<>();
        consumeQueue = new ArrayList<>();
        designIds = new HashMap<>();

        currentPurchase = null;
    }

    /**
     * Includes only reported purchases that have a design id entry, for example
     * {"orderA":{"productID":"sku1","designID":"d7"}}, and uses only the first SKU.
     */
    private String buildOrderInfoJson() {
        JSONObject jObj = new JSONObject();
        try {
            for (int i = 0; i < reportedPurchases.size(); ++i) {
                Purchase purchase = reportedPurchases.get(i);
                if (designIds.containsKey(purchase.getOrderId())) {
                    JSONObject purchaseObj = new JSONObject();
                    purchaseObj.put("productID", purchase.getSkus().get(0));
                    purchaseObj.put("designID", designIds.get(purchase.getOrderId()));
                    jObj.put(purchase.getOrderId(), purchaseObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }

    /**
     * Sends nothing when the list is empty. A repeated order id keeps its last SKU. The list is
     * not cleared here; classify clears it.
     */
    public void reportReceivedPurchases() {

        if (receivedPurchases.size() <= 0)
            return;

        Map<String, String> mapPurchase = new HashMap<>();
        for (int i = 0; i < receivedPurchases.size(); ++i) {

            Purchase purchase = receivedPurchases.get(i);

            mapPurchase.put(purchase.getOrderId(), purchase.getSkus().get(0));

        }
        JSONObject jObj = new JSONObject(mapPurchase);

        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 37, new String[]{jObj.toString()});
    }

    public void addReceived(Purchase purchase) {
        receivedPurchases.add(purchase);
    }

    /**
     * Result values must be integer strings, or parseInt throws. Example: results
     * {"A":"60","B":"3"} restore A, and store B as reported with mapDesignID.get("B"), which is
     * null if absent. Purchases without a result are logged and dropped, because receivedPurchases
     * is cleared afterwards.
     */
    public void classify(Map<String, String> mapPurchaseResult, Map<String, String> mapDesignID) {
        reportedPurchases.clear();
        completedPurchases.clear();
        consumeQueue.clear();
        designIds.clear();

        for(int i=0; i<receivedPurchases.size(); ++i) {

            Purchase purchase = receivedPurchases.get(i);

            if(mapPurchaseResult.containsKey(purchase.getOrderId())) {

                int result = Integer.parseInt(mapPurchaseResult.get(purchase.getOrderId()));

                if(result != 60 && result != 100) {
                    reportedPurchases.add(purchase);

                    designIds.put(purchase.getOrderId(), mapDesignID.get(purchase.getOrderId()));
                }
                else {

                    completedPurchases.add(purchase);

                }
            }
            else {
                UjLog.LogWarn("can't find " + purchase.getOrderId() + " info");
            }
        }

        receivedPurchases.clear();

        if (completedPurchases.size() > 0)
        {
            // A copy is passed so that clearing completedPurchases next does not empty the list
            // handed over.
            BillingManager.getInstance().restorePurchases(new ArrayList<>(completedPurchases));

            completedPurchases.clear();
        }

        if (reportedPurchases.size() > 0)
        {
            MarsMain.Instance()
                    .SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO, new String[]{buildOrderInfoJson()});
        }
    }

    /**
     * Ids not found among reported purchases are ignored, and any earlier queue contents are
     * discarded. If nothing is reported, the method returns and leaves the queue untouched.
     */
    public void queueConsume(String[] orders) {
        if(reportedPurchases.size() <= 0)
            return;

        consumeQueue.clear();

        for(int i=0; i<orders.length; ++i) {

            for(int j=0; j<reportedPurchases.size(); ++j) {

                Purchase p = reportedPurchases.get(j);

                if(p.getOrderId().equals(orders[i])) {

                    consumeQueue.add(p);
                    break;

                }
            }

        }

        // Only the matched purchases leave reportedPurchases; the rest stay for a later
        // queueConsume or startConsuming.
        reportedPurchases.removeAll(consumeQueue);

        consumeNext();
    }

    public int getConsumeQueueSize() {
        return consumeQueue.size();
    }

    /**
     * Called when a consume reply arrives. With an empty queue it hands over the whole completed
     * batch, even an empty one.
     */
    public void onConsumeFinished() {

        if(currentPurchase != null) {

            completedPurchases.add(currentPurchase);

            currentPurchase = null;
        }


        if(consumeQueue.size() > 0) {

            consumeNext();
        }
        else {

            BillingManager.getInstance().restorePurchases(new ArrayList<>(completedPurchases));

            completedPurchases.clear();
        }

    }

    /**
     * The head is removed before sending, so currentPurchase marks the one in flight. Arguments
     * are merchant id, app key, payload, signature, original JSON.
     */
    public void consumeNext() {

        if(consumeQueue.size() <= 0)
            return;

        currentPurchase = consumeQueue.remove(0);

        String id = BillingManager.getInstance().getMerchantId();
        String key = BillingManager.getInstance().getAppKey();
        String payload = BillingManager.getInstance().getPayload();

        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 38,
                new String[] {id,
                        key,
                        payload,
                        currentPurchase.getSignature(),
                        currentPurchase.getOriginalJson()});
    }

    /**
     * Consumes every reported purchase, replacing any queue contents.
     */
    public void startConsuming() {
        if(reportedPurchases.size() <= 0)
            return;

        consumeQueue.clear();
        consumeQueue.addAll(reportedPurchases);

        reportedPurchases.clear();

        consumeNext();
    }
}
