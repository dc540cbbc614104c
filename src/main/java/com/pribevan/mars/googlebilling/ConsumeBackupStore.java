/*
 * Records, per store order id, a purchase's original JSON, signature, UJ order id and consume
 * result code, and mirrors the whole map as one JSON string in the "Billing_Consume_Backup"
 * preference. addOrder and removeOrder rewrite that string right away through saveBackup.
 * loadBackup rebuilds the map from it, so it must run first if entries from an earlier run are
 * wanted.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Keeps consume results per order id, backed up in preferences
public class ConsumeBackupStore {

    /**
     * Outer key is purchase.getOrderId(); each inner map holds the keys OriginalJson, Signature,
     * UJOrderID and consumeResultCode.
     */
    private final Map<String, Map<String, String>> orders = new HashMap<>();

    public ConsumeBackupStore() {
        new ArrayList<String>();
    }

    /**
     * The outer map is a copy, but the inner maps are shared, so editing one changes stored data
     * without saving it.
     */
    public Map<String, Map<String, String>> getOrders() {
        return new HashMap<>(orders);
    }

    public Map<String, String> getOrder(String orderId) {
        if(!orders.containsKey(orderId))
            return null;

        return orders.get(orderId);
    }

    /**
     * A second call for the same order id replaces the earlier entry.
     */
    public void addOrder(String ujOrderId, Purchase purchase, String consumeResultCode) {
        Map<String, String> orderInfo = new HashMap<>();
        orderInfo.put("OriginalJson", purchase.getOriginalJson());
        orderInfo.put("Signature", purchase.getSignature());
        orderInfo.put("UJOrderID", ujOrderId);
        orderInfo.put("consumeResultCode", consumeResultCode);

        orders.put(purchase.getOrderId(), orderInfo);

        saveBackup();
    }

    /**
     * Writes for example {"orderA":{"Signature":...,"UJOrderID":...}}. An empty map writes "",
     * which loadBackup treats as nothing stored. On a JSONException the previously stored string
     * is left as it was.
     */
    public void saveBackup() {
        try {
            if(orders.isEmpty()) {
                DictionaryPrefs.getInstance().setString("Billing_Consume_Backup", "");
                return;
            }

            JSONObject backupJson = new JSONObject();

            for(String orderId : orders.keySet()) {
                JSONObject orderJson = new JSONObject();
                Map<String, String> orderInfo = getOrder(orderId);
                for(String key : orderInfo.keySet()) {
                    orderJson.put(key, orderInfo.get(key));
                }
                backupJson.put(orderId, orderJson);
            }

            DictionaryPrefs.getInstance().setString("Billing_Consume_Backup", backupJson.toString());
        } catch (JSONException e) {
            UjLog.LogWarn(e.getMessage());
        }
    }

    /**
     * Unknown ids return without rewriting the preference.
     */
    public void removeOrder(String orderId) {
        if(!orders.containsKey(orderId))
            return;

        UjLog.LogDebug("remove consume order data ...=>"+orderId);

        orders.remove(orderId);

        saveBackup();
    }


    /**
     * Returns "" for an unknown order, and null if a loaded entry lacks the consumeResultCode key.
     */
    public String getConsumeResultCode(String orderId) {

        Map<String, String> orderInfo = getOrder(orderId);
        if(orderInfo != null)
            return orderInfo.get("consumeResultCode");

        return "";
    }

    /**
     * When nothing is stored it returns before clearing, so in-memory entries stay. Otherwise the
     * map is rebuilt, and non-string values become strings through optString. If one order fails
     * to parse, the orders read before it are kept.
     */
    public void loadBackup() {

        String data = DictionaryPrefs.getInstance().getString("Billing_Consume_Backup", "");

        if(data.equals("")) {
            DictionaryPrefs.getInstance().setString("Billing_Consume_Backup", "");
            return;
        }

        orders.clear();

        try {
            String defaultJson = new JSONObject().toString();

            String json = DictionaryPrefs.getInstance().getString("Billing_Consume_Backup", defaultJson);
            JSONObject backupJson = new JSONObject(json);
            Iterator<String> orderIds = backupJson.keys();
            while (orderIds.hasNext()) {
                String orderId = orderIds.next();

                JSONObject orderJson = backupJson.getJSONObject(orderId);
                Map<String, String> orderInfo = new HashMap<>();

                Iterator<String> orderKeys = orderJson.keys();
                while (orderKeys.hasNext()) {
                    String orderKey = orderKeys.next();
                    String orderValue = orderJson.optString(orderKey);
                    orderInfo.put(orderKey, orderValue);
                }

                orders.put(orderId, orderInfo);
            }
        } catch (JSONException e) {
            UjLog.LogWarn(e.getMessage());
        }
    }
}
