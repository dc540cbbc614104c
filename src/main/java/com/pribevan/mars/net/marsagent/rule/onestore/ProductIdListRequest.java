/*
 * Fetches all product ids from the server with command 111, action 4, sending only the session,
 * and passes them to UJOneStoreInterface as a string array. A non-zero status arrives as a
 * one-element array holding the status. The raw-response and HTTP-error hooks do nothing.
 */
package com.pribevan.mars.net.marsagent.rule.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductIdListRequest extends ServerReplyHandler
{
    public ProductIdListRequest(int id)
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
                UJOneStoreInterface.Instance().PassRequestAllProductIDResult(resultStatus, new String[]{"" + resultStatus});

                return;
            }
            // list is a JSON object whose values are the product ids; its keys are dropped. For
            // {"a":"101","b":"102"} the array holds 101 and 102, in whatever order the
            // JSONObject's key iterator returns them.
            JSONObject productList = lastReply.getJSONObject("list");
            Iterator<String> keys = productList.keys();
            int i = 0;
            // The array is sized by length(), so each key fills one slot and i never runs past the
            // end.
            String[] productArray = new String[productList.length()];
            while(keys.hasNext())
            {
                productArray[i] = productList.getString(keys.next());
                ++i;
            }

            UJOneStoreInterface.Instance().PassRequestAllProductIDResult(resultStatus, productArray);
        } catch (JSONException e) {
            UjLog.LogErr(ProductIdListRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public String buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try{

            jsonObject.put("cmd",cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action",4);



        }catch (JSONException e)
        {
            UjLog.LogErr(ProductIdListRequest.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }
    @Override
    public void onHttpError(String error, int requestType)
    {

    }
}
