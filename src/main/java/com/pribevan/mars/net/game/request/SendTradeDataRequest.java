/*
 * Builds and signs a SendTradeData call to the WebBilling web API for the logged-in player and
 * game, using fixed item values and a fresh transaction id, and logs the reply. The JSON goes
 * through the same UTF-8, URL-safe Base64 and HMAC-SHA256 signing as the sibling requests. The
 * signed string becomes the signedRequest form field. Only onSuccess reacts, by logging the
 * response data; onResponse and onHttpError do nothing.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTradeDataRequest extends NetTaskHandlerBase {
    public SendTradeDataRequest(int req_id) {
        super(req_id);
    }


    /**
     * Encodes the bytes with URL-safe Base64, signs that text with HMAC-SHA256, Base64-encodes the
     * signature string, and returns "signature.payload". Both parts are logged along the way.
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
        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ResData : " + data);
    }

    @Override
    public String buildRequestBody() {
        String dataDecoded = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("class", "SharedWebApi\\WebBilling");
            jsonObject.put("method", "SendTradeData");
            jsonObject.put("operator", "MarsSDK");
            // gid and gameid are read from LoginMgr when the body is built, so they reflect the
            // login state at that moment.
            jsonObject.put("gid", LoginMgr.Instance().GetPlayerID());
            // The random UUID after the prefix makes each built body carry a different tid, so
            // building the body twice produces two distinct transaction ids.
            jsonObject.put("tid", "testtid" + UUID.randomUUID());
            jsonObject.put("itemID", "-1");
            jsonObject.put("itemNum", "100");
            jsonObject.put("gameid", LoginMgr.Instance().GetGameID());
            jsonObject.put("itemType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ReqData : " + jsonObject.toString());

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

        // Despite its name, dataDecoded holds the encoded form text, for example
        // signedRequest=<sig>.<payload>.
        dataDecoded += "signedRequest=" + signed;
        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData : " + dataDecoded);
        return dataDecoded;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onHttpError(String error, int code) {

    }
}
