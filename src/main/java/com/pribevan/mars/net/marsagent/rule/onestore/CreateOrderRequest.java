/*
 * Creates a purchase order for one product and character with command 111, action 1, and passes
 * the result to UJOneStoreInterface. On status 0 the callback gets the product id and order id.
 * Any other status arrives as a one-element array holding the status, and both error hooks report
 * -1 with an empty array. The other OneStore requests use the same command and reply ids and
 * differ by action.
 */
package com.pribevan.mars.net.marsagent.rule.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderRequest extends ServerReplyHandler
{
    public CreateOrderRequest(int id)
    {
        super(id);
        cmdId = 111;
        replyId = 112;
    }

    @Override
    public void onSuccess() {
        try {
            int resultStatus = Integer.parseInt(lastReply.getString("status"));
            // A non-zero status returns here after reporting. For example, status 5 shows the
            // CreateOrderFail text followed by 5 and passes {"5"}, while 67041 passes {"67041"}
            // with no toast.
            if (resultStatus != 0) {
                // status 67041 is reported without a toast
                if(resultStatus != 67041)
                    UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + resultStatus);

                UJOneStoreInterface.Instance().PassCreateOrderResult(resultStatus, new String[]{"" + resultStatus});

                return;
            }
            String productId = lastReply.getString("productId");
            String ujOrderId = lastReply.getString("ujOrderId");

            UJOneStoreInterface.Instance().PassCreateOrderResult(resultStatus, new String[]{ productId,ujOrderId});
        } catch (JSONException e) {
            UjLog.LogErr(CreateOrderRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String response) {
        // Reports -1 with an empty array, unlike a non-zero server status, which passes the status
        // as a string.
        UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[]{});
    }

    @Override
    public String buildRequestBody() {

        // params must hold at least five entries in this order: product id, server id, character
        // id, character name and extra info.
        String productId = params[0];
        String serverID = params[1];
        int productCount = 4;
        String characterID = params[2];
        productCount = productCount & 3;
        String characterName = params[3];
        String extraInfo = params[4];
        JSONObject jsonObject = new JSONObject();
        try{

            jsonObject.put("cmd",cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action",1);
            // The product id is sent as a number; Integer.valueOf throws NumberFormatException for
            // a non-numeric id, and the JSONException handler does not catch that.
            jsonObject.put("itemId", Integer.valueOf(productId));
            jsonObject.put("serverID", serverID);
            jsonObject.put("characterID",characterID);
            jsonObject.put("characterName",characterName);
            jsonObject.put("extraInformation",extraInfo);


        }catch (JSONException e)
        {
            UjLog.LogErr(CreateOrderRequest.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }
    @Override
    public void onHttpError(String error, int requestType)
    {
        UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[]{});
    }
}
