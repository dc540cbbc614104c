/*
 * Requests the character's order list (command 135, reply 1351) and, on a zero status, hands the
 * reported count to a platform layer through MarsMain.SendMessage. buildRequestBody both fills the
 * request and records which platform asked, and onSuccess reads that choice back, so one instance
 * carries state from send to reply. Transport errors are ignored.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListRequest extends ServerReplyHandler {
    /**
     * Set in buildRequestBody and read in onSuccess, so the request must be built before its reply
     * is handled; 0 selects the PribeVan path.
     */
    private int platformType = 0;

    public OrderListRequest(int requestId) {
        super(requestId);
        this.cmdId = 135;
        this.replyId = 1351;
    }

    @Override
    public void onSuccess() {
        try {
            int status = Integer.parseInt(this.lastReply.getString("status"));

            // The count stays text because it is passed on as a message argument; a missing field
            // yields "0".
            String totalCount = this.lastReply.optString("orderListCount", "0");
            if(status == 0) {
                // platform type 1 routes the order list to the Google platform, anything else to PribeVan
                if (platformType != 1) {
                    MarsMain.Instance().SendMessage("3", PribevanPlatform.PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, new String[] {totalCount});
                } else {
                    MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[] {totalCount});
                    // Parsed only here; a non-numeric count throws after the order-list message
                    // has already been sent, so the catch logs it and the gold request is skipped.
                    // Example: "3" sends both messages, "0" sends only the first.
                    int count = Integer.parseInt(totalCount);
                    if (count > 0) {
                        MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_REQUEST_GOLD, new String[] {totalCount});
                    }
                }
            }
        } catch (Exception e) {
            UjLog.LogErr(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public String buildRequestBody() {
        JSONObject send = new JSONObject();
        try {
            String serverID = getArg(0);
            String characterID = getArg(1);
            String nickName = getArg(2);
            // The fourth argument is optional and defaults to "0"; a value that does not parse
            // also falls back to 0.
            String platformArg = getArg(3, String.valueOf(0));

            try {
                this.platformType = Integer.parseInt(platformArg);
            } catch (Exception e) {
                this.platformType = 0;
            }

            send.put("cmd", this.cmdId);
            send.put("session", LoginMgr.Instance().GetLoginSession());
            send.put("serverID", serverID);
            send.put("characterID", characterID);
            send.put("characterName", nickName);
        } catch (JSONException e) {
            UjLog.LogErr(OrderListRequest.class.getSimpleName(), e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.getTransmitData(send);
    }

    @Override
    public void onResponse(String errorType) {
    }

    @Override
    public void onHttpError(String responseContent, int errorCode) {
    }
}
