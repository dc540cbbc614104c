/*
 * Sends the logged-in player's uid and a fixed event id to the InquireEvent web API's
 * CheckEventData method, and logs the reply. buildRequestBody builds a JSON object and converts it
 * to UTF-8 bytes. It passes those bytes to sign, which returns a "signature.payload" string that
 * becomes the signedRequest form value. onSuccess only logs the response data held by the base
 * class, and onResponse and onHttpError do nothing.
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

public class CheckEventDataRequest extends NetTaskHandlerBase {
    public CheckEventDataRequest(int req_id) {
        super(req_id);
    }


    /**
     * The payload is the URL-safe Base64 of the raw bytes. The HMAC-SHA256 is computed over that
     * encoded payload text, not over the raw bytes, and its string result is Base64-encoded again.
     * The two parts are joined with a dot, signature first.
     */
    public static String sign(byte[] data, String secret) {
        String AlgoriothmName = "HmacSHA256";
        String encodedPayload = null;
        String sig = null;

        encodedPayload = Base64Kit.Urlsafe_Encode(data);
        UjLog.LogInfo("!!!!! EncodeData : " + encodedPayload);
        try {
            sig =  Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac(AlgoriothmName, encodedPayload, secret).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("!!!!! sig : " + sig);
        return sig + "." + encodedPayload;
    }
    @Override
    public void onSuccess() {
        UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID ResData : " + data);
    }

    @Override
    public String buildRequestBody() {
        String signedBody = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("class", "SharedWebApi\\InquireEvent");
            jsonObject.put("method", "CheckEventData");
            jsonObject.put("operator", "MarsSDK");
            // The uid is read from LoginMgr when the body is built, so the request carries
            // whatever player id is held at that moment.
            jsonObject.put("uid", LoginMgr.Instance().GetPlayerID());
            jsonObject.put("eventid", "FUN1609MJM");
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

        // The whole body is a single form field, for example signedRequest=<sig>.<payload>.
        signedBody += "signedRequest=" + signed;
        UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID : " + signedBody);
        return signedBody;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onHttpError(String error, int code) {

    }
}
