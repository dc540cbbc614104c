/*
 * Tracks purchases by token together with an int phase held in PurchaseHolder, plus a FIFO list of
 * tokens. update appends a new token or refreshes the holder of a token still listed. poll removes
 * the front token from the order but keeps its record, so getPurchase and getPhase still work and
 * size still counts it.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.googlebilling.data.PurchaseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseQueue {

    // purchase tokens in arrival order
    private final List<String> tokenOrder = new ArrayList<>();

    private final Map<String, PurchaseHolder> recordsByToken = new HashMap<>();

    public PurchaseQueue() {
        clear();
    }

    /**
     * Returns 0 for an unknown token or a null holder.
     */
    public int getPhase(String purchaseToken) {
        if(!recordsByToken.containsKey(purchaseToken) || recordsByToken.get(purchaseToken) == null)
            return 0;

        return recordsByToken.get(purchaseToken).getState();
    }

    public void clear() {
        tokenOrder.clear();
        recordsByToken.clear();
    }

    /**
     * A token that was already polled is missing from tokenOrder, so it is appended again and
     * given a new holder.
     */
    public void update(Purchase purchase, int newPhase) {
        for(String token : tokenOrder) {
            if(!token.equals(purchase.getPurchaseToken()))
                continue;

            if(recordsByToken.containsKey(token)) {
                UjLog.LogDebug("update new phase: " + newPhase);
                PurchaseHolder holder = recordsByToken.get(token);
                holder.setPurchase(purchase);
                holder.setState(newPhase);
            }

            return ;
        }

        tokenOrder.add(purchase.getPurchaseToken());
        recordsByToken.put(purchase.getPurchaseToken(), new PurchaseHolder(purchase, newPhase));
    }

    public String poll() {
        if(tokenOrder.size() <= 0)
            return null;

        // handle in front line
        String token = tokenOrder.get(0);
        tokenOrder.remove(0);

        return token;
    }

    public int size() {
        return recordsByToken.size();
    }

    public Purchase getPurchase(String purchaseToken) {
        if(!recordsByToken.containsKey(purchaseToken))
            return null;

        return recordsByToken.get(purchaseToken).getPurchase();
    }

    /**
     * Checks only tokens not yet polled; returns true when none of them is in phase 5, including
     * when none remain.
     */
    public boolean isAllDone() {

        for(String token : this.tokenOrder) {

            if(getPhase(token) == 5) {
                return false;
            }

        }

        return true;
    }
}
