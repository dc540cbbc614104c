/*
 * Sends a purchase's signature, original JSON and order id for lookup (action 21 of command 113)
 * and passes the result, with a platform code, to BillingManager.onVerifyUJOrder. Product id,
 * order id and token are taken only on status 0, and other statuses forward empty strings. A parse
 * failure and each transport error call onVerifyUJOrder with their own code, empty strings and
 * platform code -1.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.googlebilling.BillingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries a purchase through action 21 of command 113 and reports to BillingManager.onVerifyUJOrder.
 */
public class PurchaseQuery extends ServerReplyHandler
{
    public PurchaseQuery(int transactionId)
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
            // Read for every status. An absent ujPlatformCode becomes "-1" and so -1, the same
            // value reportError sends.
            int ujPlatformCode = Integer.parseInt(lastReply.optString("ujPlatformCode", "-1"));
            String productID = "";
            String ujOrderID = "";
            String purchaseToken = "";
            if (returnCode == 0)
            {
                // productId and ujOrderId are required on status 0. A missing one throws
                // JSONException, which reports 41005 instead of the real status.
                productID = lastReply.getString("productId");
                ujOrderID = lastReply.getString("ujOrderId");
                // The token is optional and defaults to "".
                purchaseToken = lastReply.optString("purchaseToken", "");
            }
            BillingManager.getInstance().onVerifyUJOrder(returnCode, ujOrderID, productID, purchaseToken, ujPlatformCode);
        }
        catch (JSONException ex)
        {
            reportError(41005);
            UjLog.LogErr(PurchaseQuery.class.getSimpleName(), ex);
        }
    }

    @Override
    public String buildRequestBody()
    {
        // Same param order as OrderConfirm: signature, original JSON, order, server, character.
        // They are read outside the try.
        String signature = params[0];
        String originalJson = params[1];
        String order = params[2];
        String serverID = params[3];
        String characterID = params[4];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmdId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 21);
            json.put("signature", signature);
            json.put("originalJson", originalJson);
            json.put("order", order);
            json.put("pay_source", 1);
            json.put("serverId", serverID);
            json.put("characterId", characterID);
        }catch (JSONException ex)
        {
            UjLog.LogErr(PurchaseQuery.class.getSimpleName(), ex);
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
        // The -1 platform code matches the default used in onSuccess when the reply has no code.
        BillingManager.getInstance().onVerifyUJOrder(errorCode, "", "", "", -1);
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
