/*
 * Creates an order for a given platform (action 30 of command 124) and reports through
 * PlatformMgr.OnCreateUjOrder, passing the platform id parsed while the request was built. The
 * platformId field links buildRequestBody to every reply callback, so the request must be built on
 * this instance first. On a parsed reply the product, profile and account ids go out as a
 * three-element array, and the error paths send an empty array.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.PlatformMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class UjOrderCreate extends ServerReplyHandler
{
    /**
     * Parsed from params[6] while the request is built. It stays 0 if that build stopped earlier,
     * for example because params held fewer than eight entries.
     */
    private int platformId;
    public UjOrderCreate(int transactionId)
    {
        super(transactionId);
        cmdId = 124;
        replyId = 1241;
    }

    @Override
    public void onSuccess()
    {
        try
        {
            int returnCode = Integer.parseInt(lastReply.getString("status"));
            String ujOrderId = "";
            String productId = "";
            String obfuscatedProfileId = "";
            String obfuscatedAccountId = "";
            // On a non-zero status the array still has three elements, all empty; for example,
            // status 9 sends {"", "", ""}.
            if (returnCode == 0)
            {
                ujOrderId = lastReply.getString("ujOrderId");
                productId = lastReply.getString("productId");
                obfuscatedProfileId = lastReply.getString("ObfuscatedProfileId");
                obfuscatedAccountId = lastReply.getString("ObfuscatedAccountId");
            }

            PlatformMgr.Instance().OnCreateUjOrder(platformId, returnCode, ujOrderId, new String[]{productId, obfuscatedProfileId, obfuscatedAccountId});
        }
        catch (JSONException ex)
        {
            UjLog.LogErr(UjOrderCreate.class.getSimpleName(), ex);
            // A parse failure reports 41006, the same code onResponse uses, after logging.
            reportError(41006);
        }
    }

    @Override
    public String buildRequestBody()
    {
        JSONObject json = new JSONObject();
        try{
            // Needs params[0] through params[7]. If params is shorter, the
            // ArrayIndexOutOfBoundsException handler below is used and json and platformId stay as
            // they were.
            String designId = params[0];
            String serverID = params[1];
            String characterID = params[2];
            String characterName = params[3];
            String extraInformation = params[4];
            String paySource = params[5];
            String platform = params[6];
            String customObj = params[7];

            json.put("cmd", cmdId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 30);
            // designId is sent as a JSON number, so "42" becomes 42.
            json.put("designId", Integer.valueOf(designId));
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
            json.put("extraInformation", extraInformation);
            json.put("paySource", paySource);
            // The platform is sent as the original string but also parsed into platformId; for
            // example, "3" goes out as "3" and is stored as 3.
            json.put("platform", platform);
            json.put("customObj", customObj);
            // Last step of the try, so any earlier exception leaves platformId at its previous
            // value.
            platformId = Integer.valueOf(platform);
        }
        catch (JSONException ex)
        {
            UjLog.LogErr(UjOrderCreate.class.getSimpleName(), ex);
        }
        catch (ArrayIndexOutOfBoundsException ex){
            ex.printStackTrace();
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
        // Sends an empty array instead of the three-element array a parsed reply produces, so
        // receivers get no ids on this path.
        PlatformMgr.Instance().OnCreateUjOrder(platformId, errorCode ,"", new String[0]);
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
