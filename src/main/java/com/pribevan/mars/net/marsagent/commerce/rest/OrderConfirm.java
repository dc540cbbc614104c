/*
 * Sends a confirmation for an order (action 27 of command 113) carrying the caller's signature,
 * original JSON, order id, server and character, and passes the reply to
 * BillingManager.onPendingResult. The reply ids are read with defaults, so any status forwards
 * whatever ids the server included. Each failure path, including a reply that cannot be parsed,
 * calls onPendingResult with a fixed code and empty strings.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.googlebilling.BillingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms an order through action 27 of command 113 and reports to BillingManager.onPendingResult.
 */
public class OrderConfirm extends ServerReplyHandler
{
    public OrderConfirm(int transactionId)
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
            // Only the status is read with getString. The three ids fall back to "" when absent,
            // whatever the status.
            int returnCode = Integer.parseInt(lastReply.getString("status"));
            String productID = lastReply.optString("productId", "");
            String ujOrderID = lastReply.optString("ujOrderId", "");
            String purchaseToken = lastReply.optString("purchaseToken", "");
            BillingManager.getInstance().onPendingResult(returnCode, ujOrderID, productID, purchaseToken);
        }
        catch (JSONException ex)
        {
            // A parse failure reports 41005 before logging, so BillingManager still gets a
            // callback, just as for transport errors.
            reportError(41005);
            UjLog.LogErr(OrderConfirm.class.getSimpleName(), ex);
        }
    }

    @Override
    public String buildRequestBody()
    {
        // These reads happen outside the try, so fewer than five params throws out of
        // buildRequestBody instead of being caught.
        String signature = params[0];
        String originalJson = params[1];
        String order = params[2];
        String serverID = params[3];
        String characterID = params[4];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmdId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 27);
            json.put("signature", signature);
            json.put("originalJson", originalJson);
            json.put("order", order);
            // pay_source is fixed at 1. The keys are spelled serverId/characterId here, unlike
            // serverID/characterID in CreateOrder.
            json.put("pay_source", 1);
            json.put("serverId", serverID);
            json.put("characterId", characterID);
        }catch (JSONException ex)
        {
            UjLog.LogErr(OrderConfirm.class.getSimpleName(), ex);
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
        // Empty ids are passed alongside the error code so the receiver gets the same
        // four-argument shape as a real reply.
        BillingManager.getInstance().onPendingResult(errorCode, "", "", "");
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
