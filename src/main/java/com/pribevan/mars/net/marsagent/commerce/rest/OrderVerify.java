/*
 * Verifies a purchase by signature and original JSON (action 2 of command 115), then advances
 * PurchaseManager's consume queue according to the reply. On a non-zero status it moves to the
 * next queued item if any remain and sends a verify-fail message with the status. On status 0 it
 * calls onConsumeFinished, and once the queue is empty it may also request gold. The error
 * callbacks route to an empty reportError.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.googlebilling.PurchaseManager;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderVerify extends ServerReplyHandler {

    public OrderVerify(int transactionId) {
        super(transactionId);
        cmdId = 115;
        replyId = 116;
    }

    @Override
    public String buildRequestBody() {
        JSONObject json = new JSONObject();
        try {
            // The param order differs from OrderConfirm: server, character and name come first,
            // then signature and original JSON.
            String serverID = params[0];
            String characterID = params[1];
            String characterName = params[2];
            String singature = params[3];
            String originalJson = params[4];
            json.put("cmd", cmdId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 2);
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
            json.put("signature", singature);
            json.put("originalJson", originalJson);
        } catch (JSONException ex) {
            UjLog.LogErr(OrderVerify.class.getSimpleName(), ex);
        }
        catch (ArrayIndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        return getTransmitData(json);
    }

    @Override
    public void onSuccess() {
        try {
            int statusCode = Integer.parseInt(lastReply.getString("status"));
            // On failure, consumeNext runs only while items remain queued, so one rejected
            // purchase does not hold up the rest. The fail message carries the status as text, for
            // example "5".
            if (statusCode != 0) {
                if (PurchaseManager.getInstance().getConsumeQueueSize() > 0) {
                    PurchaseManager.getInstance().consumeNext();
                }


                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[]{statusCode + ""});
                return;
            }
            // orderListCount is read only when the queue is empty, so a reply without it fails
            // only in that case. A gold request follows when the count is above zero.
            if (PurchaseManager.getInstance().getConsumeQueueSize() <= 0) {
                String orderListCount = lastReply.getString("orderListCount");
                if(Integer.parseInt(orderListCount) > 0){
                    MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_REQUEST_GOLD, new String[]{orderListCount});
                }
            }
            // Runs for a status-0 reply whether or not items remain queued. It is skipped if the
            // count lookup above throws.
            PurchaseManager.getInstance().onConsumeFinished();
        } catch (JSONException ex) {
            UjLog.LogErr(OrderVerify.class.getSimpleName(), ex);
        }
    }

    /**
     * Empty body: the error codes passed here are not forwarded anywhere.
     */
    private void reportError(int errorCode){

    }
    @Override
    public void onResponse(String errMsg) {
        reportError(41006);
    }

    @Override
    public void onHttpError(String errMsg, int transactionId) {
        reportError(41007);
    }

    @Override
    public void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + command);
        reportError(41008);
    }
}
