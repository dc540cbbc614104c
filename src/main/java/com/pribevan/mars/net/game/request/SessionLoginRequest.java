/*
 * Logs in to the GameSession web API's login method with a session string given as the first
 * argument, and records the outcome in this handler's fields. buildRequestBody signs JSON that
 * includes NetworkDefine.LOGIN as cmd. onSuccess passes the base's response data to
 * handleSessionLoginReply, which reads SVRCB."0". A service-error reply goes to ErrorReplyHandler.
 * A login reply with code "0" stores the player id, login time and OS type, and any other reply
 * number is logged as unexpected.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionLoginRequest extends NetTaskHandlerBase {
    /**
     * These fields hold the last parsed reply. reply is set on any well-formed entry, and code
     * only for a login reply. playerId, loginTime and osType keep their initial null or 0 until a
     * login succeeds.
     */
    String reply = null;
    String code = null;
    String playerId = null;
    int osType = 0;
    String loginTime = null;

    public SessionLoginRequest(int req_id) {
        super(req_id);
    }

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

    public void handleSessionLoginReply(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jObj_svrcb = jObj.getJSONObject("SVRCB");
            JSONObject jObj_cmd = jObj_svrcb.getJSONObject("0");
            reply = jObj_cmd.getString("reply");


            // The reply number arrives as text and is parsed twice for the comparisons. A
            // non-numeric value throws NumberFormatException, which the JSONException handler does
            // not catch.
            if(Integer.parseInt(reply) == NetworkDefine.SERVICEERROR_REPLY){
                ErrorReplyHandler.handleError(jObj_cmd);
            }else if(Integer.parseInt(reply) == NetworkDefine.LOGIN_REPLY){
                code = jObj_cmd.getString("code");
                if(code.equals("0")){
                    // The key here is lowercase "playerid", unlike the "playerId" key read by the
                    // nickname replies.
                    playerId = jObj_cmd.getString("playerid");
                    loginTime = jObj_cmd.getString("time");
                    // getInt throws if "os" is missing, which skips the success log. playerId and
                    // loginTime have already been assigned by then.
                    osType = jObj_cmd.getInt("os");
                    UjLog.LogInfo(" Login by Session Success, Player ID : "+playerId+", os = "+osType+", login time : "+loginTime);
                }else{
                    UjLog.LogInfo(" Login by Session Fail");

                }
            }else{
                UjLog.LogErr("Unexpected Cmd:"+reply);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onSuccess() {
        UjLog.LogInfo("ResData : " + data);
        handleSessionLoginReply(data);


    }

    @Override
    public String buildRequestBody() {
        // args must hold at least one element, the session string that is placed in the signed
        // JSON.
        String session = args[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("class", "SharedWebApi\\GameSession");
            jsonObject.put("method", "login");
            jsonObject.put("cmd", NetworkDefine.LOGIN);
            jsonObject.put("session", session);
            jsonObject.put("operator", "MarsSDK");



        } catch (JSONException e) {
            e.printStackTrace();
        }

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
