/*
 * Sends a gift-code redemption (command 61, action 1) for one character and passes the outcome to
 * GiftCodeManager.handleRedeemResult. buildRequestBody packs the code, server, character id and
 * name with the login session. onSuccess turns the reply's status into the result, while transport
 * failures report fixed codes with an empty token and a zero count.
 */
package com.pribevan.mars.net.marsagent.commerce.gift;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.giftcode.GiftCodeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCodeRedeemRequest extends ServerReplyHandler {

    public GiftCodeRedeemRequest(int reqId) {
        super(reqId);
        cmdId = 61;
        replyId = 62;
    }

    /**
     * Reports only a code, with an empty token and a zero count, so the manager gets the same
     * shape as a failed server status.
     */
    private void reportError(int errorCode) {
        try {
            GiftCodeManager.getInstance().handleRedeemResult(errorCode, "", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        try {
            // status arrives as text; if it is not numeric the parse throws, the catch prints it,
            // and the manager is not called.
            int statusCode = Integer.parseInt(lastReply.getString("status"));
            String giftToken = "";
            int giftCount = 0;
            if (statusCode == 0)
            {
                giftToken = lastReply.optString("giftToken", "");
                giftCount = lastReply.optInt("giftCount", 0);
            }
            GiftCodeManager.getInstance().handleRedeemResult(statusCode, giftToken, giftCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String buildRequestBody() {
        // args must hold at least four entries (code, server, character id, name); these reads sit
        // outside the try, so a shorter array throws to the caller.
        String[] args = this.args;
        String giftCode = args[0];
        String serverId = args[1];
        String characterId = args[2];
        String characterName = args[3];
        JSONObject send = new JSONObject();
        try {
            send.put("cmd", cmdId);
            send.put("session", LoginMgr.Instance().GetLoginSession());
            send.put("action", 1);
            send.put("giftCode", giftCode);
            send.put("serverID", serverId);
            send.put("characterID", characterId);
            send.put("characterName", characterName);
        } catch (JSONException e) {
            UjLog.LogErr(GiftCodeRedeemRequest.class.getSimpleName(), e);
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
