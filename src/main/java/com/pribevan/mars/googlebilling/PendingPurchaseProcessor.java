/*
 * Sends purchases that are still pending to the server one at a time as request 56, using
 * pendingRecord to mark the one in flight. addPending queues a purchase and starts sending if
 * nothing is in flight. The reply comes through onPendingFinished, which marks the matching record
 * FINISH by purchase token and sends the next one. Records are never removed, so each scan skips
 * finished ones.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.net.NetworkDefine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Queues pending purchases and sends them to the server one at a time
class PendingPurchaseProcessor {

    private List<PendingPurchaseRecord> records = new ArrayList<PendingPurchaseRecord>();

    private PendingPurchaseRecord pendingRecord = null;

    public PendingPurchaseProcessor() {

            records.clear();

            pendingRecord = null;

    }

    /**
     * Picks the first record in list order that is not FINISH, sends it and remembers it as in
     * flight. Returns 0 without sending when every record is finished, else the value of
     * sendRequest.
     */
    private int processNextPending() {

        int result = 0;

        if(records.size() > 0) {

            for(PendingPurchaseRecord record : records) {

                if(record.status == PendingPurchaseRecord.eRecordStatus.FINISH)
                    continue;

                UjLog.LogDebug("record pending purchase... " + record.purchase.getPurchaseToken().substring(0,10));

                result = sendPurchaseToServer(record.ujOrderId, record.purchase);

                pendingRecord = record;

                break;
            }
        }

        return result;

    }

    private int sendPurchaseToServer(String ujOrderId, Purchase purchase) {
        int stateFlags = 2 | 5;

        // Argument order is signature, original JSON, ujOrderId, merchant id, app key.
        return NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 56,
                new String[] {purchase.getSignature(),
                        purchase.getOriginalJson(),
                        ujOrderId,
                        BillingManager.getInstance().getMerchantId(),
                        BillingManager.getInstance().getAppKey()});
    }

    /**
     * ack is matched as a purchase token. An empty ack falls back to the in-flight record's token,
     * so that record is still marked finished.
     */
    public void onPendingFinished(int conn, String agentID, String eventID, String ack) {
        UjLog.LogDebug("recordPendingPurchase : "+conn);

        String purchaseToken = ack;

        if(ack.equals("") && pendingRecord != null) {
            UjLog.LogWarn("UnKnown PenddingPurchase Error.");

            purchaseToken = pendingRecord.purchase.getPurchaseToken();
        }

        // Cleared before processNextPending, which sets it again only if an unfinished record is
        // left.
        pendingRecord = null;

        for(int i=0; i<records.size(); i++) {
            PendingPurchaseRecord record = records.get(i);
            if(record.purchase.getPurchaseToken().equals(purchaseToken)) {
                record.status = PendingPurchaseRecord.eRecordStatus.FINISH;
                break;
            }
        }

        processNextPending();

    }

    /**
     * Only PENDING purchases are taken, and a token already listed is ignored. While a request is
     * in flight, the new record waits for onPendingFinished.
     */
    public void addPending(String ujOrderId, Purchase purchase) {
        if(purchase.getPurchaseState() != Purchase.PurchaseState.PENDING)
            return;

        for (PendingPurchaseRecord record : records) {
            if(record.purchase.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                return;
            }
        }

        records.add(new PendingPurchaseRecord(ujOrderId, purchase));

        if(pendingRecord == null)
            processNextPending();
    }


    private static class PendingPurchaseRecord {

        public String ujOrderId;
        public Purchase purchase;

        public enum eRecordStatus {
            NONE,
            FINISH
        }

        public eRecordStatus status;

        public PendingPurchaseRecord(String ujOrderId, Purchase purchase) {
            this.ujOrderId = ujOrderId;
            this.purchase = purchase;
            this.status = eRecordStatus.NONE;
        }

    }

}
