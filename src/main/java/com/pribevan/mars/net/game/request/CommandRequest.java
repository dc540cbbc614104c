/*
 * Sends one numbered game command together with the login session and a comma-joined argument
 * string, then fans the server's batched reply out to the game. buildRequestBody builds the JSON
 * and hands it to getTransmitData from ServerReplyHandler. onFinish decrypts the reply with
 * NetworkDefine.Decrypt_Reply before handleCommandReply walks the SVRCB entries keyed "0", "1",
 * "2" and so on. Each entry that is neither a batch-command marker nor a service error is
 * forwarded as JSON text through the add-protocol platform message.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRequest extends ServerReplyHandler {
    private int cmd;

    /**
     * The command number is kept in cmd, which is sent as "cmd".
     */
    public CommandRequest(int req_id,int cmd)
    {
        super(req_id);
        this.cmd = cmd;
    }

    @Override
    public void onSuccess() {}

    // Parses the whole reply itself instead of the base's per-entry dispatch.
    @Override
    public void onFinish() {
        // Decryption has to come before parsing. The base's data field is overwritten with the
        // plain text, so later readers of data see the decrypted reply.
        data = NetworkDefine.Decrypt_Reply(data);
        UjLog.LogInfo("ResData : " + data);
        handleCommandReply(data);
    }

    public void handleCommandReply(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jObj_svrcb = jObj.getJSONObject("SVRCB");

            boolean bEnd = false;
            int i = 0;
            // Stops at the first missing index, so entries after a gap are never read. For
            // example, keys 0, 1 and 3 deliver only 0 and 1.
            while(!bEnd) {
                if (jObj_svrcb.has(Integer.toString(i))) {
                    JSONObject jObj_cmd = jObj_svrcb.getJSONObject(Integer.toString(i));
                    if (jObj_cmd.getInt("reply") != NetworkDefine.BATCHCOMMAND_REPLY) {
                        // A service error hands that entry to ErrorReplyHandler and returns at
                        // once. Later entries are dropped, but earlier ones have already been
                        // forwarded.
                        if(jObj_cmd.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY){
                            ErrorReplyHandler.handleError(jObj_cmd);
                            return;
                        }
                        MarsMain.Instance().SendMessage("1",
                                MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL,
                                new String[]{jObj_cmd.toString()});
                    }
                    i++;
                    continue;

                } else {
                    bEnd = true;
                }
            }
        } catch (JSONException e) {
            UjLog.LogErr(CommandRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestBody() {
        String cmdData  ="";
        // Every argument is followed by a comma. Arguments a and b give "a,b,", and an empty
        // argument array gives an empty string.
        for(String arg:args){
            cmdData +=arg;
            cmdData +=",";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmd);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("data", cmdData);

        } catch (JSONException e) {
            UjLog.LogErr(CommandRequest.class.getSimpleName(), e);
        }

        return getTransmitData(jsonObject);
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onHttpError(String error, int code) {

    }
}
