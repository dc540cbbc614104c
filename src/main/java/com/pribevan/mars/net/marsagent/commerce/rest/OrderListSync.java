/*
 * Asks the server for the character's pending order list (action 24 of command 113) and relays the
 * count as app messages instead of a billing callback. On status 0 it sends the count, and it also
 * sends a gold request when the count is above zero. onResponse and onHttpError do nothing, so
 * those failures produce no message.
 */
package com.pribevan.mars.net.marsagent.commerce.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListSync extends ServerReplyHandler
{
    public OrderListSync(int transactionId)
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
            // The count is read before the status is checked, so a reply without orderListCount
            // throws JSONException and is only logged, even when the status is non-zero.
            String orderListCount = lastReply.getString("orderListCount");
            if (returnCode == 0)
            {
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{orderListCount});
                // With count "3" both messages are sent with "3". With "0" only the order-list
                // message goes out.
                if(Integer.parseInt(orderListCount) > 0){
                    MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_REQUEST_GOLD, new String[]{orderListCount});
                }
            }
        }
        catch (JSONException ex)
        {
            UjLog.LogErr(OrderListSync.class.getSimpleName(), ex);
        }
    }

    @Override
    public String buildRequestBody()
    {
        // Needs params[0] through params[2]. They are read outside the try.
        String serverID = params[0];
        String characterID = params[1];
        String characterName = params[2];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmdId);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("action", 24);
            json.put("serverID", serverID);
            json.put("characterID", characterID);
            json.put("characterName", characterName);
        }catch (JSONException ex)
        {
            UjLog.LogErr(OrderListSync.class.getSimpleName(), ex);
        }
        return getTransmitData(json);
    }

    /**
     * Intentionally silent: neither a message nor a callback follows a response error.
     */
    @Override
    public void onResponse(String errMsg) {

    }

    @Override
    public void onHttpError(String errMsg, int transactionId) {

    }
}
