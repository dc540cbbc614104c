/*
 * Requests the product id lists for this app (action 23 of command 57), sending the package name
 * and a caller-supplied key. The reply is split into consumable ids, subscription ids and a
 * key-to-value map from an optional third list, all forwarded to
 * BillingManager.onAllProductIdResponse. The collections are filled only on status 0, and any
 * other parsed status still triggers the callback with empty collections. onResponse and
 * onHttpError do nothing.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.googlebilling.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches product lists through action 23 of command 57 and reports them to
 * BillingManager.onAllProductIdResponse.
 */
public class ProductInfoQuery extends ServerReplyHandler
{
    public ProductInfoQuery(int transactionId)
    {
        super(transactionId);
        cmdId = 57;
        replyId = 58;
    }

    @Override
    public void onSuccess()
    {
        try
        {
            int returnCode = Integer.parseInt(lastReply.getString("status"));
            // Created before the status check so that a failed status passes empty, non-null
            // containers.
            ArrayList<String> consumeableKeys = new ArrayList<>();
            ArrayList<String> subscribeKeys = new ArrayList<>();
            HashMap<String, String> iapMap = new HashMap<>();
            if (returnCode == 0)
            {
                // list and s_list are required and throw JSONException if absent. unc_list is
                // optional, and optJSONObject yields null when it is missing or not an object.
                JSONObject consumeableKeysJsonObj = lastReply.getJSONObject("list");
                JSONObject subscribeKeysJsonObj = lastReply.getJSONObject("s_list");
                JSONObject iapJsonObj = lastReply.optJSONObject("unc_list");
                // Only the values are kept and the keys are dropped. For example,
                // {"a":"gold_100","b":"gold_500"} adds gold_100 and gold_500 in the object's key
                // iteration order.
                Iterator iterator = consumeableKeysJsonObj.keys();
                while (iterator.hasNext())
                    consumeableKeys.add(consumeableKeysJsonObj.getString(iterator.next().toString()));

                iterator = subscribeKeysJsonObj.keys();
                while (iterator.hasNext())
                    subscribeKeys.add(subscribeKeysJsonObj.getString(iterator.next().toString()));
                // Unlike the two lists, unc_list keeps both key and value; for example {"x":"y"}
                // gives iapMap x→"y".
                if(iapJsonObj != null){
                    iterator = iapJsonObj.keys();
                    while (iterator.hasNext()){
                        String iapKey = iterator.next().toString();
                        iapMap.put(iapKey, iapJsonObj.getString(iapKey));
                    }
                }
            }
            // Reached for every parsed status. A JSONException while reading the lists skips the
            // callback entirely and is only logged.
            BillingManager.getInstance().onAllProductIdResponse(returnCode, consumeableKeys, subscribeKeys, iapMap);
        }
        catch (JSONException ex)
        {
            UjLog.LogErr(ProductInfoQuery.class.getSimpleName(), ex);
        }
    }

    @Override
    public String buildRequestBody()
    {
        // Needs five params, read outside the try, so a shorter array throws from
        // buildRequestBody.
        String googleRSAKey = params[0];
        String country = params[1];
        String serverID = params[2];
        String characterID = params[3];
        String characterName = params[4];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmdId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 23);
            // The package name comes from the running app's Context rather than from params.
            json.put("packageName", MarsMain.Instance().GetContext().getPackageName());
            json.put("googleRSAKey", googleRSAKey);
            json.put("country", country);
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
        }catch (JSONException ex)
        {
            UjLog.LogErr(ProductInfoQuery.class.getSimpleName(), ex);
        }
        return getTransmitData(json);
    }

    /**
     * Intentionally empty: a response error sends no callback to BillingManager.
     */
    @Override
    public void onResponse(String errMsg) {

    }

    @Override
    public void onHttpError(String errMsg, int transactionId) {

    }
}
