/*
 * Sends a purchase token with server and character details under command 302, action 4, and calls
 * BillingHandler.initBilling when the server accepts it. args supplies the token, server ID,
 * character ID and character name, in that order. onSuccess parses the status string: 0 leads to
 * initBilling, and any other value goes to ErrorReplyHandler. A JSON error in buildRequestBody is
 * only logged, and transmit data is still built from whatever fields were put before the failure.
 */
package com.pribevan.mars.net.marsagent.rule.purchase;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.billing.BillingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRefresh extends ServerReplyHandler
{
    public PurchaseRefresh(int handler_id)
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

            if (status != 0)
            {
                ErrorReplyHandler.handleError(lastReply);
            }
            else
            {
                // Billing is initialised only on status 0. On any other status the error handler
                // runs instead, and initBilling is not called.
                BillingHandler.getInstance().initBilling();
            }
        }
        catch (JSONException e)
        {
            UjLog.LogErr(PurchaseRefresh.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestBody()
    {
        String token = args[0];
        String serverId = args[1];
        String characterId = args[2];
        String characterName = args[3];
        String transmit_data;
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 4);
            jsonObject.put("token", token);
            jsonObject.put("serverId", serverId);
            jsonObject.put("characterId", characterId);
            jsonObject.put("characterName", characterName);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(PurchaseRefresh.class.getSimpleName(), e);
        }
        transmit_data = getTransmitData(jsonObject);
        return transmit_data;
    }

    @Override
    public void onResponse(String response) {}

    @Override
    public void onHttpError(String log, int handler_id) {}
}
