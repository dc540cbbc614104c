/*
 * Base for billing managers that own one lazily built GoogleBillingClient and keep the merchant
 * ID, app key and payload that subclasses set. Subclasses must call initialize before the query
 * methods. Until then the query methods fail inside their try blocks and only log a warning. Debug
 * mode is read from and written to the client class itself, so it is shared across every manager.
 */
package com.pribevan.mars.googlebilling.callbacks;

import android.app.Activity;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.List;

public abstract class BillingManagerBase {
    /**
     * Passed to the client constructor on the first initialize. Changing it afterwards has no
     * effect on an existing client.
     */
    protected String publicKey = "";

    protected String merchantId;
    protected String payload;
    protected String appKey;

    private GoogleBillingClient client;

    public boolean isBillingReady()
    {
        return (client != null) && client.isReady();
    }
    public String getAppKey(){
        return appKey;
    }

    //GoogleBillingClient를 초기화 한다
    protected void initialize(Activity activity, BillingListener helperListener, PurchasesUpdatedListener updatedListener)
    {
        // Only the first call builds a client. Later calls with another activity or other
        // listeners are ignored.
        if (client == null) client = new GoogleBillingClient(publicKey, activity, helperListener, updatedListener);
    }

    //Inventory를 OwnerIn App형태로 쿼리 한다
    public void queryProductDetails(List<String> skuIds)
    {
        // Any exception, including one from a missing client, is logged and swallowed. Results
        // arrive only through the BillingListener.
        try {
            UjLog.LogDebug("QueryInventoryInApp");
            client.queryProductDetails(skuIds);
        }catch(Exception e){
            UjLog.LogWarn(e.getMessage());
        }
    }
    //In-App Billing Debug모드를 설정한다.
    public void setDebugMode(boolean isDebug) {
        UjLog.LogDebug("set billing debug msg : " + isDebug);
        GoogleBillingClient.setDebugMode(isDebug);
    }
    //merchantId, appKey, payload값을 체크하여 하나라도 다르면 true를 return한다.
    protected boolean isChanged(String merchantId, String appKey, String payload)
    {
        // True if any one of the three stored values is not equal to the matching argument,
        // compared case-sensitively with equals.
        boolean isChanged =(
                !(this.merchantId.equals(merchantId))||
                !(this.appKey.equals(appKey)) ||
                !(this.payload.equals(payload))) ? true : false;
        return isChanged;
    }
    //In-App Billing Debug모드값을 반환한다.
    public boolean isDebugMode()
    {
        return GoogleBillingClient.isDebugMode();
    }
    //merchantId를 구한다.
    public String getMerchantId()
    {
        return merchantId;
    }

    protected GoogleBillingClient getClient(){
        return client;
    }

    public void queryPurchases()
    {
        try
        {
            client.queryPurchases();
        }catch(Exception e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    //In-App Payload를 구한다.
    public String getPayload()
    {
        return payload;
    }
}
