/*
 * Starts a purchase of one design item and reports the outcome to the billing handler.
 * buildRequestBody reads six args (design ID, token, server ID, character ID, character name, user
 * ID) and sends them with command 302, action 1. It also keeps the design ID in a field so
 * onSuccess can return it with the result. On status 0, onSuccess reads the result code and count;
 * otherwise it routes the reply to ErrorReplyHandler. In both cases it then calls purchaseResult.
 */
package com.pribevan.mars.net.marsagent.rule.purchase;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.billing.BillingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseStart extends ServerReplyHandler
{
    /**
     * Carries the design ID from request building to reply handling. It stays "0" if a reply is
     * handled before buildRequestBody has run.
     */
    private String designId = "0";

    public PurchaseStart(int handler_id)
    {
        super(handler_id);

        cmdId = 302;
        replyId = 303;
    }

    @Override
    public void onSuccess()
    {
        try
        {
            int status = Integer.parseInt(lastReply.getString("status"));

            String erolabs_code = "";
            // On a non-zero status these defaults are what purchaseResult receives: an empty code
            // and a count of 0.
            int count = 0;

            if (status == 0)
            {
                erolabs_code = lastReply.getString("erolabsResultCode");
                count = Integer.parseInt(lastReply.getString("count"));
            }
            else
            {
                ErrorReplyHandler.handleError(lastReply);
            }

            // Unlike ItemCountQuery, a failure does not return early, so billing is told about
            // every parsed status, including errors.
            BillingHandler.getInstance().purchaseResult(status, erolabs_code, designId, count);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(PurchaseStart.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestBody()
    {
        designId = args[0];
        String token = args[1];
        String serverId = args[2];
        String characterId = args[3];
        String characterName = args[4];
        String userId = args[5];
        String transmit_data;
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 1);
            jsonObject.put("designId", designId);
            jsonObject.put("token", token);
            jsonObject.put("serverId", serverId);
            jsonObject.put("characterId", characterId);
            jsonObject.put("characterName", characterName);
            jsonObject.put("userId", userId);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(PurchaseStart.class.getSimpleName(), e);
        }
        transmit_data = getTransmitData(jsonObject);
        return transmit_data;
    }

    @Override
    public void onResponse(String response) {}

    @Override
    public void onHttpError(String log, int handler_id) {}
}
