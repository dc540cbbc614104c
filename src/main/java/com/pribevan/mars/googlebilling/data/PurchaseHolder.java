/*
 * Mutable pairing of a Play Purchase with an int state. The setters return this, so calls can be
 * chained.
 */
package com.pribevan.mars.googlebilling.data;

import com.android.billingclient.api.Purchase;

public class PurchaseHolder {

    private Purchase purchase = null;
    private int state = 0;


    public PurchaseHolder(Purchase purchase, int state)
    {
        this.purchase = purchase;
        // The result is discarded, but a null purchase makes this throw, so construction fails on
        // null.
        purchase.getPurchaseToken();
        this.state = state;
    }

    public int getState()
    {
        return state;
    }

    public PurchaseHolder setState(int state)
    {
        this.state = state;
        return this;
    }

    public PurchaseHolder setPurchase(Purchase purchase)
    {
        this.purchase = purchase;
        return this;
    }

    public Purchase getPurchase()
    {
        return purchase;
    }
}
