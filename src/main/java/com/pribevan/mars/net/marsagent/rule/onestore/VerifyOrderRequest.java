/*
 * Sends a purchase signature and its original JSON to the server for checking with command 111,
 * action 2, and passes the result to UJOneStoreInterface. On status 0 the callback gets the
 * orderListCount string. A non-zero status shows the VerifyOrderFail toast and passes the status,
 * and both error hooks pass -1 with {"-1"}.
 */
package com.pribevan.mars.net.marsagent.rule.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOrderRequest extends ServerReplyHandler
{
    public VerifyOrderRequest(int id)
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
                // Unlike in CreateOrderRequest, this toast carries no status code and is shown for
                // every non-zero status.
                UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));
                UJOneStoreInterface.Instance().PassVerifyOrderResult(resultStatus, new String[]{"" + resultStatus});

                return;
            }
            String orderListCount = lastReply.getString("orderListCount");

            UJOneStoreInterface.Instance().PassVerifyOrderResult(resultStatus, new String[]{orderListCount});
        } catch (JSONException e) {
            UjLog.LogErr(VerifyOrderRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String response) {
        // Gives the same -1 result as onHttpError, so the caller sees one code for both paths.
        UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[]{"-1"});
    }

    @Override
    public String buildRequestBody() {

        // params[0] is the signature and params[1] the original JSON; both are sent as strings,
        // unchanged.
        String sign = params[0];
        String originalJson = params[1];
        JSONObject jsonObject = new JSONObject();
        try{

            jsonObject.put("cmd",cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action",2);
            jsonObject.put("signature", sign);
            jsonObject.put("originalJson", originalJson);


        }catch (JSONException e)
        {
            UjLog.LogErr(VerifyOrderRequest.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }
    @Override
    public void onHttpError(String error, int requestType)
    {
        UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[]{"-1"});
    }
}
