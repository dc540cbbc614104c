/*
 * Asks the server for a count tied to a server and character, then hands it to the billing handler
 * to query orders. buildRequestBody takes the server ID, character ID and character name from
 * args[0] to args[2] and sends them with command 302, action 2. onSuccess either forwards a
 * non-zero status to ErrorReplyHandler or passes the parsed count to
 * BillingHandler.queryOrderList.
 */
package com.pribevan.mars.net.marsagent.rule.purchase;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.billing.BillingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCountQuery extends ServerReplyHandler
{
    public ItemCountQuery(int handler_id)
    {
        super(handler_id);

        cmdId = 302;
        // Command 302 and reply 303 are shared by all four purchase requests. The action field
        // selects the operation: 1 start, 2 count, 3 update, 4 refresh.
        replyId = 303;
    }

    @Override
    public void onSuccess()
    {
        try
        {
            int status = Integer.parseInt(lastReply.getString("status"));

            if (status != 0)
            {
                ErrorReplyHandler.handleError(lastReply);
                // Returning here means queryOrderList is never called on an error, so billing
                // receives no count.
                return;
            }

            // "count" is a string in the reply and is parsed to an int, for example "5" becomes 5.
            int count = Integer.parseInt(lastReply.getString("count"));

            BillingHandler.getInstance().queryOrderList(count);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(ItemCountQuery.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestBody()
    {
        String serverId = args[0];
        String characterId = args[1];
        String characterName = args[2];
        String transmit_data;
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 2);
            jsonObject.put("serverId", serverId);
            jsonObject.put("characterId", characterId);
            jsonObject.put("characterName", characterName);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(ItemCountQuery.class.getSimpleName(), e);
        }
        transmit_data = getTransmitData(jsonObject);
        return transmit_data;
    }

    @Override
    public void onResponse(String response) {}

    @Override
    public void onHttpError(String log, int handler_id) {}
}
