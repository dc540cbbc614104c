/*
 * Refreshes the coin balance for a token with command 302, action 3, and can chain a purchase
 * check. buildRequestBody takes the token and a mode from args, and in "Update_And_Purchase" mode
 * it also keeps a product ID and quantity. onSuccess maps the status to a balance or a result
 * code. Then, based on the stored mode, it calls either checkEcoinEnough with the product and
 * quantity, or updateEcoinResult. buildRequestBody must run before onSuccess, because onSuccess
 * reads the mode field.
 */
package com.pribevan.mars.net.marsagent.rule.purchase;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.billing.BillingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseUpdate extends ServerReplyHandler
{
    /**
     * These three fields are written by buildRequestBody and read by onSuccess. productId and
     * quantity change only in purchase mode, so in other modes they keep earlier values.
     */
    private String mode;
    private String productId;
    private int quantity;

    public PurchaseUpdate(int handler_id)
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
            // Status 0 fills the balance, 67045 fills the result code, and 67044 passes through
            // with both defaults. For example, status 67044 reaches billing with code "" and
            // balance 0.
            int ecoin = 0;

            if (status == 0)
            {
                ecoin = Integer.parseInt(lastReply.getString("ecoin"));
            }
            else if (status == 67045)
            {
                erolabs_code = lastReply.getString("erolabsResultCode");
            }
            else if (status != 67044)
            {
                // Any status other than 0, 67045 or 67044 is handed to the error handler, and
                // neither billing callback runs.
                ErrorReplyHandler.handleError(lastReply);
                return;
            }

            if (mode.equals("Update_And_Purchase"))
            {
                BillingHandler.getInstance().checkEcoinEnough(status, erolabs_code, ecoin, productId, quantity);
            }
            else
            {
                BillingHandler.getInstance().updateEcoinResult(status, erolabs_code, ecoin);
            }
        }
        catch (JSONException e)
        {
            UjLog.LogErr(PurchaseUpdate.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestBody()
    {
        String token = args[0];
        mode = args[1];
        if (mode.equals("Update_And_Purchase"))
        {
            productId = args[2];
            // The quantity arrives as a string arg and is parsed, so "3" becomes 3.
            quantity = Integer.parseInt(args[3]);
        }

        String transmit_data;
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 3);
            jsonObject.put("token", token);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(PurchaseUpdate.class.getSimpleName(), e);
        }
        transmit_data = getTransmitData(jsonObject);
        return transmit_data;
    }

    @Override
    public void onResponse(String response) {}

    @Override
    public void onHttpError(String log, int handler_id) {}
}
