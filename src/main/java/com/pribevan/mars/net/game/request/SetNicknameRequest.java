/*
 * Asks the GameSession web API's setNickname method to assign a nickname to a player id, both
 * taken from the arguments, and reports the outcome with a toast. buildRequestBody signs the JSON
 * with the same HMAC and URL-safe Base64 scheme as the sibling requests and sends it as the
 * signedRequest field. onSuccess passes the base's response data to handleNicknameSetReply, which
 * reads SVRCB."0" and treats code "0" as success. Unlike the get request, a successful set does
 * not update LoginMgr.Nickname here.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNicknameRequest extends NetTaskHandlerBase {
    /**
     * Both fields keep the values from the last parsed reply. playerId is set only when the reply
     * reports success.
     */
    String code = null;
    String playerId = null;

    public SetNicknameRequest(int req_id) {
        super(req_id);
    }

    /**
     * The signature is HMAC-SHA256 over the Base64 payload text, Base64-encoded and placed before
     * a dot and the payload.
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

    public void handleNicknameSetReply(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jObj_svrcb = jObj.getJSONObject("SVRCB");
            JSONObject jObj_cmd = jObj_svrcb.getJSONObject("0");
            String reply = jObj_cmd.getString("reply");
            code = jObj_cmd.getString("code");
            // Only the code field decides the branch. A code such as "2" shows the failure toast.
            if(code.equals("0")){
                this.playerId = jObj_cmd.getString("playerId");
                // The nickname echoed by the server is only logged and is not stored anywhere.
                String nickname = jObj_cmd.getString("nickname");
                UjLog.LogInfo(" Set Nickname Success, Player ID : "+playerId+", nickname : " + nickname);
                UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFinish"));


            }else{
                UjLog.LogInfo(" Set Nickname Fail, code = "+code);
                // The code is appended after a colon, for example "<failure text>:2".
                UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFail")+":"+code);
            }
        } catch (JSONException e) {
            // A reply missing SVRCB, entry "0" or any read field ends here with a log only, and no
            // toast is shown.
            UjLog.LogErr(SetNicknameRequest.class.getSimpleName(), e);
        }
    }
    @Override
    public void onSuccess() {
        UjLog.LogInfo("ResData : " + data);
        handleNicknameSetReply(data);
    }

    @Override
    public String buildRequestBody() {
        // args must hold at least two elements: the player id first, then the nickname. This local
        // variable shadows the playerId field.
        String playerId = args[0];
        String nickname = args[1];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("class", "SharedWebApi\\GameSession");
            jsonObject.put("method", "setNickname");
            jsonObject.put("playerId", playerId);
            jsonObject.put("nickname", nickname);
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
