/*
 * Reports a purchase's order state to the server (command 113, action 25, pay source 1). When the
 * server answers with status 0, it logs a Facebook checkout-initiated event for the purchased
 * product. Service, reply and HTTP failures go to reportError with the codes 41008, 41006 and
 * 41007, and 41005 is used when the success reply cannot be read.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import android.os.Bundle;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.facebook.FacebookManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusRequest extends ServerReplyHandler {
    public OrderStatusRequest(int requestId) {
        super(requestId);
        this.cmdId = 113;
        this.replyId = 1131;
    }

    private void reportError(int gateError) {
    }

    @Override
    public void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + this.command);
        reportError(41008);
    }

    @Override
    public void onSuccess() {
        try {
            // Only JSONException is caught below, so status must be numeric text or the parse
            // error leaves this method.
            int status = Integer.parseInt(this.lastReply.getString("status"));
            if(status == 0){
                // json object
                JSONObject partyTrack = lastReply.getJSONObject("partyTrack");
                String partyTrackValue = partyTrack.optString("productId", "");
                String ujOrderId = partyTrack.optString("ujOrderId", "");
                int orderListCount = lastReply.getInt("orderListCount");
                final String purchaseToken = lastReply.optString("purchaseToken", "");

                // The event describes a single product item with currency fixed to TWD;
                // fb_content_id carries the productId from partyTrack, empty if absent.
                Bundle params = new Bundle();
                params.putString("fb_content_type", "product");
                params.putString("fb_content_id", partyTrackValue);
                params.putInt("fb_num_items", 1);
                params.putInt("fb_payment_info_available", 1);
                params.putString("fb_currency","TWD");

                FacebookManager.getInstance().logEvent("fb_mobile_initiated_checkout", params);
            }
        } catch(JSONException e) {
            reportError(41005);
            UjLog.LogErr(OrderStatusRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestBody() {
        // args needs at least five entries: product id, order id, pay status, server id, character
        // id. They are read outside the try, so a shorter array throws to the caller. The product
        // id is sent under the "token" key.
        String[] args = this.args;
        String product_id = args[0];
        String OrderID = args[1];
        String google_pay_status = args[2];
        String serverId = args[3];
        String characterId = args[4];

        JSONObject send = new JSONObject();
        try {
            send.put("cmd", this.cmdId);
            send.put("session", LoginMgr.Instance().GetLoginSession());
            send.put("action", 25);
            send.put("token", product_id);
            send.put("order", OrderID);
            send.put("c_status", google_pay_status);
            send.put("pay_source", 1);
            send.put("serverId", serverId);
            send.put("characterId", characterId);
        } catch (JSONException e) {
            UjLog.LogErr(OrderStatusRequest.class.getSimpleName(), e);
        }

        return getTransmitData(send);
    }

    @Override
    public void onResponse(String errorType) {
        reportError(41006);
    }

    @Override
    public void onHttpError(String responseContent, int errorCode) {
        reportError(41007);
    }
}
