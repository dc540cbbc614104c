/*
 * Asks the GameSession web API's getNickname method for the nickname of the player id given as the
 * first argument, and stores the answer in LoginMgr.Nickname. buildRequestBody signs the JSON with
 * the same HMAC and URL-safe Base64 scheme as the sibling requests and sends it as the
 * signedRequest field. onSuccess passes the base's response data to handleNicknameGetReply, which
 * reads the entry SVRCB."0". A code of "0" counts as success, and both outcomes log and show a
 * toast.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNicknameRequest extends NetTaskHandlerBase {
    /**
     * Both fields keep the values from the last parsed reply. playerId stays null unless a reply
     * reported success.
     */
    String code = null;
    String playerId = null;

    public GetNicknameRequest(int req_id) {
        super(req_id);
    }

    /**
     * HMAC-SHA256 is applied to the Base64 text of the payload rather than the raw JSON. The
     * result is "signature.payload".
     */
    public static String sign(byte[] data, String secret) {
        String AlgoriothmName = "HmacSHA256";
        String encodedPayload = null;
        String sig = null;

        encodedPayload = Base64Kit.Urlsafe_Encode(data);
        try {
            sig =  Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac(AlgoriothmName, encodedPayload, secret).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sig + "." + encodedPayload;
    }

    public void handleNicknameGetReply(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jObj_svrcb = jObj.getJSONObject("SVRCB");
            JSONObject jObj_cmd = jObj_svrcb.getJSONObject("0");
            String reply = jObj_cmd.getString("reply");
            code = jObj_cmd.getString("code");
            // Success is decided only by the code field. Any other code, for example "3", takes
            // the failure branch.
            if(code.equals("0")){
                this.playerId = jObj_cmd.getString("playerId");
                String nickname = jObj_cmd.getString("nickname");

                // LoginMgr.Nickname is a static field, so each successful get replaces the one
                // shared nickname that all other code reads.
                LoginMgr.Nickname = nickname;

                UjLog.LogInfo(" Get Nickname Success, Player ID : "+playerId+", nickname : " + nickname);
                UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFinish"));
            }else{
                UjLog.LogInfo(" Get Nickname Fail, code = "+code);
                // The code is appended after a colon, for example "<failure text>:3".
                UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFail")+":"+code);
            }
        } catch (JSONException e) {
            // Malformed or incomplete replies are only logged. No toast is shown and
            // LoginMgr.Nickname is left unchanged, because it is assigned only after every field
            // has been read.
            UjLog.LogErr(GetNicknameRequest.class.getSimpleName(), e);
        }
    }
    @Override
    public void onSuccess() {
        UjLog.LogInfo("ResData : " + data);
        handleNicknameGetReply(data);
    }

    @Override
    public String buildRequestBody() {
        // args must hold at least one element. This local variable shadows the playerId field,
        // which is filled only from the reply.
        String playerId = args[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("class", "SharedWebApi\\GameSession");
            jsonObject.put("method", "getNickname");
            jsonObject.put("playerId", playerId);
            jsonObject.put("operator", "MarsSDK");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("ReqData : " + jsonObject.toString());

        byte[] datas = null;
        try {
            datas = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String signed = "";
        try {
            signed = sign(datas, "YOUR_WEB_API_SECRET");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "signedRequest=" + signed;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onHttpError(String error, int code) {

    }
}
