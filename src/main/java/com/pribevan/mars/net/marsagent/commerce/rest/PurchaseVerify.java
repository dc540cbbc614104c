/*
 * Submits a purchase for verification (action 22 of command 113). When the server accepts it, an
 * initiated-checkout analytics event is logged through FacebookManager before
 * BillingManager.onConsumeOrder is told the result. purchaseToken and payOrderId are read for
 * every status, while the product id, order id and pending-order count come only from a status-0
 * reply. Failure paths pass their own code, empty strings and a count of 0.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import android.os.Bundle;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.googlebilling.BillingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a purchase through action 22 of command 113. Every outcome ends in exactly one
 * BillingManager.onConsumeOrder call.
 */
public class PurchaseVerify extends ServerReplyHandler
{
    public PurchaseVerify(int transactionId)
    {
        super(transactionId);
        cmdId = 113;
        replyId = 1131;
    }

    @Override
    public void onSuccess()
    {
        try
        {
            int returnCode = Integer.parseInt(lastReply.getString("status"));
            int orderListCount = 0;
            String ujOrderID = "";
            String productID = "";
            // Read before the status check, so the token and payment order id reach onConsumeOrder
            // even on a non-zero status.
            String purchaseToken = lastReply.optString("purchaseToken", "");
            String payOrderId = lastReply.optString("payOrderId", "");
            if (returnCode == 0)
            {
                // partyTrack with its productId, and the integer orderListCount, are required.
                // ujOrderId inside partyTrack is optional. A missing required value throws before
                // the analytics event, so no event is logged and 41005 is reported.
                JSONObject partyTrack = lastReply.getJSONObject("partyTrack");
                productID = partyTrack.getString("productId");
                orderListCount = lastReply.getInt("orderListCount");
                ujOrderID = partyTrack.optString("ujOrderId", "");
                // The event describes one item identified by the product id, with a fixed
                // currency, and is logged before onConsumeOrder runs.
                Bundle arg = new Bundle();
                arg.putString("fb_content_type", "product");
                arg.putString("fb_content_id", productID);
                arg.putInt("fb_num_items", 1);
                arg.putInt("fb_payment_info_available",1);
                arg.putString("fb_currency", "TWD");
                FacebookManager facebookManager = FacebookManager.getInstance();
                facebookManager.logEvent("fb_mobile_initiated_checkout", arg);
            }
            BillingManager.getInstance().onConsumeOrder(returnCode, ujOrderID, productID, payOrderId, purchaseToken, orderListCount);
        }
        catch (JSONException ex)
        {
            reportError(41005);
            UjLog.LogErr(PurchaseVerify.class.getSimpleName(), ex);
        }
    }

    @Override
    public String buildRequestBody()
    {
        // Needs six params, with the signature last, unlike OrderConfirm and PurchaseQuery where
        // it comes first. They are read outside the try.
        String originalJson = params[0];
        String order = params[1];
        String cStatus = params[2];
        String serverID = params[3];
        String characterID = params[4];
        String signature = params[5];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmdId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 22);
            json.put("originalJson", originalJson);
            json.put("order", order);
            // cStatus is forwarded unchanged under c_status. pay_source is fixed at 1.
            json.put("c_status", cStatus);
            json.put("pay_source", 1);
            json.put("serverId", serverID);
            json.put("characterId", characterID);
            json.put("signature", signature);
        }catch (JSONException ex)
        {
            UjLog.LogErr(PurchaseVerify.class.getSimpleName(), ex);
        }
        return getTransmitData(json);
    }

    @Override
    public void onServiceError()
    {
        UjLog.LogWarn("OnServiceError, cmd = " + command);
        reportError(41008);
    }

    private void reportError(int errorCode){
        // A count of 0 matches the default onSuccess uses for any non-zero status.
        BillingManager.getInstance().onConsumeOrder(errorCode,"","","","", 0);
    }
    @Override
    public void onResponse(String errMsg) {
        reportError(41006);
    }

    @Override
    public void onHttpError(String errMsg, int transactionId) {
        reportError(41007);
    }
}
