/*
 * Uploads a personal image and reports the outcome through MarsMain message "1" with
 * MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT. buildRequestBody only derives the inherited url
 * from its arguments and returns an empty body. onSuccess hands the server reply to
 * parseUploadReply, which reads SVRCB."0" and sends a result array. The first element of that
 * array is "1" for success or "0" for failure.
 */
package com.pribevan.mars.net.image.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadRequest extends NetTaskHandlerBase {

	private static String downloadKeyName = "downloadKey";
	private String fileKey = "";
	private String imageId = "";
	
	
	public ImageUploadRequest(int _token) {
		super(_token);
	}
	
	
	public void parseUploadReply(String response) {
		try {
			JSONObject root = new JSONObject(response);
			root = root.getJSONObject("SVRCB");
			JSONObject replyObj = root.getJSONObject("0");
			
			int statusCode = Integer.parseInt(replyObj.getString("status"));
			// Any nonzero status is a failure: the listener gets {"0", status}, and the download
			// key is never read.
			if(statusCode != 0) {
				String failMsg = UjTools.GetStringResource("DSSUploadFail") + " : " + replyObj.getString("status");
				UjTools.SafeToast(failMsg);
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", replyObj.getString("status")});
				return;
			}
			String downloadKey = replyObj.getString(downloadKeyName);
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"1", downloadKey});
			
			String successMsg = UjTools.GetStringResource("DSSUploadSuccess");
			UjTools.SafeToast(successMsg);
			
		} catch (JSONException e) {
			UjLog.LogErr(ImageUploadRequest.class.getSimpleName(), e);
			// A malformed reply still produces a failure result with an empty second element, so
			// the listener hears back on JSON errors too.
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", ""});
		}
	}
	
	
	@Override
	public void onSuccess() {
		UjLog.LogInfo("Record Upload Reply => " + data);
		parseUploadReply(data);
	}
	

	@Override
	public void onResponse(String status) {
			
	}
	
	
	@Override
	public void onHttpError(String errCode, int token) {
		
	}
	

	@Override
	public String buildRequestBody() {		
		fileKey = args[0];
		String playerId = LoginMgr.Instance().GetPlayerID();
		String gameCode = args[1];
		String serverCode = args[2];
		
				
		// Example: fileKey "img", player "42", game "g1" and server "s2" give url "img_42_g1_s2"
		// and imageId "42_g1_s2"; with either code empty, url is just "img_42".
		url = fileKey + "_" + playerId;
		imageId = playerId;
		
		// Game and server codes are appended only when both are given
		if(!gameCode.equals("") && !serverCode.equals("")) {
			url += "_" + gameCode + "_" + serverCode;
			imageId += "_" + gameCode + "_" + serverCode;
		}
		
		return "";
	}

	public void onResponse(String status, int unused) {
	}

}
