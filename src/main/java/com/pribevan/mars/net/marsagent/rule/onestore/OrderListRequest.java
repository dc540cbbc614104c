/*
 * Requests the order list count for a server and character with command 111, action 3, and passes
 * it to UJOneStoreInterface. A non-zero status arrives as a one-element array holding the status.
 * On status 0 the array holds the orderListCount string. The raw-response and HTTP-error hooks do
 * nothing, so those paths give no callback.
 */
package com.pribevan.mars.net.marsagent.rule.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListRequest extends ServerReplyHandler
{
    public OrderListRequest(int id)
    {
        super(id);
        cmdId = 111;
        replyId = 112;
    }

    @Override
    public void onSuccess() {
        try {
            int resultStatus = Integer.parseInt(lastReply.getString("status"));
            if (resultStatus != 0) {
                UJOneStoreInterface.Instance().PassRequestUJOrderListResult(resultStatus, new String[]{"" + resultStatus});

                return;
            }
            // orderListCount is read as a string and passed on unparsed.
            String orderList = lastReply.getString("orderListCount");

            UJOneStoreInterface.Instance().PassRequestUJOrderListResult(resultStatus, new String[]{orderList});
        } catch (JSONException e) {
            UjLog.LogErr(OrderListRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public String buildRequestBody() {

        // params must hold server id, character id and character name, in that order.
        String serverID = params[0];
        String characterID = params[1];
        String characterName = params[2];
        JSONObject jsonObject = new JSONObject();
        try{

            jsonObject.put("cmd",cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action",3);
            jsonObject.put("serverID", serverID);
            jsonObject.put("characterID",characterID);
            jsonObject.put("characterName",characterName);


        }catch (JSONException e)
        {
            UjLog.LogErr(OrderListRequest.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }
    @Override
    public void onHttpError(String error, int requestType)
    {

    }
}
