/*
 * Builds an order-creation request from positional string params and turns the server's reply into
 * one BillingManager.onCreateUJOrder callback. buildRequestBody stores the item id in a field, and
 * onSuccess reads that field when the reply status is 67041. Both calls therefore share state and
 * must run on the same instance, request first. Response errors, HTTP errors and service errors
 * each report their own fixed code (41006, 41007, 41008), with empty strings for every id.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.googlebilling.BillingManager;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an order through action 20 of command 113 and reports to BillingManager.onCreateUJOrder.
 */
public class CreateOrder extends ServerReplyHandler
{
    /**
     * Set from params[0] while the request is built. It stays "0" if the body was never built or
     * params was empty, and that value is what the 67041 branch forwards.
     */
    private String itemId = "0";

    /**
     * Binds the handler to command 113 and reply id 1131. The transaction id goes to the base
     * class.
     */
    public CreateOrder(int transactionId)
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
            // The ids start as empty strings, so a non-zero status still reaches onCreateUJOrder
            // with empty fields rather than nulls.
            String ujOrderId = "";
            String designId = "";
            String productId = "";
            String obfuscatedProfileId = "";
            String obfuscatedAccountId = "";
            if (returnCode == 0)
            {
                // On status 0 the four ids are required: a missing key throws JSONException, which
                // skips the callback and is only logged. designId alone is optional and defaults
                // to "".
                ujOrderId = lastReply.getString("ujOrderId");
                productId = lastReply.getString("productId");
                obfuscatedProfileId = lastReply.getString("ObfuscatedProfileId");
                obfuscatedAccountId = lastReply.getString("ObfuscatedAccountId");
                designId = lastReply.optString("designId", "");
            }
            else if(returnCode == 67041){
                // hand the requested item over to the lost-gold handling
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT,new String[]{itemId});
            }
            // Reached for every parsed status, including 67041 after the lost-gold message. For
            // example, status 5 passes 5 and five empty strings.
            BillingManager.getInstance().onCreateUJOrder(returnCode, ujOrderId, designId,  productId, obfuscatedProfileId, obfuscatedAccountId);
        }
        catch (JSONException ex)
        {
            UjLog.LogErr(CreateOrder.class.getSimpleName(), ex);
        }
    }

    @Override
    public String buildRequestBody()
    {
        JSONObject json = new JSONObject();
        try{
            // Needs params[0] through params[4]. If params is shorter, the
            // ArrayIndexOutOfBoundsException handler below is used and json keeps no keys, because
            // nothing is put before these reads finish.
            itemId = params[0];
            String serverID = params[1];
            String characterID = params[2];
            String characterName = params[3];
            String extraInformation = params[4];
            // Only the sixth param, country, is read through getArg, with "" as the fallback
            // argument.
            String country = getArg(5, "");

            json.put("cmd", cmdId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 20);
            // The item id is sent as a JSON number, so "12" becomes 12, while every other string
            // param is sent as text.
            json.put("itemId", Integer.valueOf(itemId));
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
            json.put("extraInformation", extraInformation);
            json.put("country", country);
            json.put("platform", 1);
        }
        catch (JSONException ex)
        {
            UjLog.LogErr(CreateOrder.class.getSimpleName(), ex);
        }
        catch (ArrayIndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        // Also reached after either catch, so the transmitted body may be missing keys.
        return getTransmitData(json);
    }

    @Override
    public void onServiceError()
    {
        UjLog.LogWarn("OnServiceError, cmd = " + command);
        reportError(41008);
    }

    /**
     * Every failure path sends the given code with five empty strings, the same shape a non-zero
     * status produces in onSuccess.
     */
    private void reportError(int errorCode){
        BillingManager.getInstance().onCreateUJOrder(errorCode, "", "",  "", "", "");
    }

    @Override
    public void onResponse(String errMsg) {
        reportError(41006);
    }
    @Override
    public void onHttpError(String httpError, int errorCode) {
        reportError(41007);
    }
}
