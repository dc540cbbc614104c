/*
 * Asks the web API whether a player account is bound, then records the answer on the LoginMgr
 * singleton. buildRequestBody takes the player id from args[0] and wraps a getIsBind call in JSON.
 * It signs that JSON with signRequest and sends it as the signedRequest form field. onSuccess
 * passes the inherited data response to parseResponse, which reads SVRCB."0" and, when the code is
 * "0", stores isBind and platform on LoginMgr; the other callbacks do nothing.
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

public class BindStatusRequest extends NetTaskHandlerBase {

	
	/**
	 * Holds whatever code the reply carried, including failure codes, since it is assigned before
	 * the "0" check.
	 */
	String resultCode = null;
	String playerId = null;

	public BindStatusRequest(int _token) {
		super(_token);
	}

	// Builds "<url-safe base64 of HMAC-SHA256 signature>.<url-safe base64 of data>"
	public static String signRequest(byte[] sourceRawData, String secretKey) {
	    String encodedData = Base64Kit.Urlsafe_Encode(sourceRawData);
	    String signature;

	    try {
	        // The HMAC is computed over the base64 text, not the raw bytes, and its string result
	        // is then base64-encoded again from its UTF-8 bytes.
	        signature = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", encodedData, secretKey).getBytes("UTF-8"));
	    } catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			signature = null;
		}

	    return signature + "." + encodedData;
	}

	
	public void parseResponse(String response) {
		try {
			JSONObject root = new JSONObject(response);
			root = root.getJSONObject("SVRCB");
			JSONObject replyObj = root.getJSONObject("0");

			// The value is discarded, but getString throws JSONException when "reply" is absent,
			// so such a reply is treated as malformed and only logged.
			replyObj.getString("reply");
			resultCode = replyObj.getString("code");
			
			
			if (resultCode.equals("0")) {
				playerId = replyObj.getString("playerId");

				// A missing isBind or platform key throws part way through, so the LoginMgr fields
				// written before it keep their new values.
				LoginMgr.Instance().GetIsBindResult = replyObj.getString("isBind");
				LoginMgr.Instance().GetIsBindPlatform = replyObj.getString("platform");
				UjLog.LogInfo(" Get Isbind Success"
						+ ", Player ID : " + playerId
						+ ", isBind : " + LoginMgr.Instance().GetIsBindResult
						+ ", Binded Platform : "+ LoginMgr.Instance().GetIsBindPlatform);
			} else {
				UjLog.LogInfo(" Get Isbind Fail" + ", code = " + resultCode);
			}
		} catch (JSONException e) {
			UjLog.LogErr(BindStatusRequest.class.getSimpleName(), e);
		}
	}

	// 回應成功並使用
	@Override
	public void onSuccess() {

		UjLog.LogInfo("ResData : " + data);

		parseResponse(data);
	}

	@Override
	public void onResponse(String data) {

	}

	@Override
	public void onHttpError(String status, int token) {

	}
	
	@Override
	public String buildRequestBody() {

		String strPlayerID = args[0];

		// 組Json
		JSONObject json = new JSONObject();
		// HMAC key used to sign the request
		String key = "YOUR_WEB_API_SIGNING_KEY";
		try {
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "getIsBind");
			json.put("playerId", strPlayerID);
			json.put("operator", "MarsSDK");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UjLog.LogInfo("ReqData : " + json.toString());

		byte[] sourceRawData = null;
		try {
			sourceRawData = json.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		String signedString = "";
		try
		{
			signedString = signRequest(sourceRawData, key);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Example: signature S and data D give the body "signedRequest=S.D"; if signing throws,
		// the value after "=" stays empty.
		return "signedRequest=" + signedString;

	}

}
