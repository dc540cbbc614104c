/*
 * Asks for the server-side state of orders (action 1 of command 115) and builds two maps with the
 * same keys, one holding each order's state and the other its design id. PurchaseManager.classify
 * receives both maps together. A non-zero status returns without calling classify. The error
 * callbacks route to a reportError with an empty body, so onServiceError only logs a warning.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.googlebilling.PurchaseManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStateQuery extends ServerReplyHandler
{
    public OrderStateQuery(int transactionId)
    {
        super(transactionId);
        cmdId = 115;
        replyId = 116;
    }

    @Override
    public void onSuccess()
    {
        try
        {
            // A non-zero status ends here without any callback or message.
            if (Integer.parseInt(lastReply.getString("status")) != 0)
            {
                return;
            }
            JSONObject json = lastReply.getJSONObject("orderStateList");
            // Every key of orderStateList must map to an object with both state and designId. One
            // malformed entry throws JSONException, abandons the loop and skips classify for all
            // entries. For example, {"A1":{"state":"2","designId":"7"}} gives stateMap A1→"2" and
            // purchaseMap A1→"7".
            Iterator iterator = json.keys();
            HashMap<String, String> stateMap = new HashMap<>();
            HashMap<String, String> purchaseMap = new HashMap<>();

            while (iterator.hasNext())
            {
                String key = iterator.next().toString();
                JSONObject j = json.getJSONObject(key);
                String state = j.getString("state");
                String designId = j.getString("designId");
                stateMap.put(key, state);
                purchaseMap.put(key, designId);
            }
            PurchaseManager.getInstance().classify(stateMap, purchaseMap);
        }
        catch (JSONException ex)
        {
            UjLog.LogErr(OrderStateQuery.class.getSimpleName(), ex);
        }
    }

    @Override
    public String buildRequestBody()
    {
        JSONObject json = new JSONObject();
        try{
            // params[0] is put as a single string value. Even if it holds JSON text, it is not
            // parsed into nested JSON.
            String productIDsJsonString = params[0];
            json.put("cmd", cmdId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 1);
            json.put("orderInfoList", productIDsJsonString);
        }
        catch (JSONException ex)
        {
            UjLog.LogErr(OrderStateQuery.class.getSimpleName(), ex);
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

    /**
     * Empty body: the codes passed in by the error callbacks go nowhere.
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
}
