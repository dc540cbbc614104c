/*
 * Reports the result of an image upload to the game through MarsMain platform messages.
 * buildRequestBody takes the first argument as the request URL and sends an empty body. onSuccess
 * hands the base's response data to handleUploadReply, which reads SVRCB."0". A nonzero status, a
 * download key that does not split into three parts, or a JSON error each send result "0" with a
 * code. Success sends "1" with two keys derived from the download key.
 */
package com.pribevan.mars.net.imagemessage.request;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadRequest extends NetTaskHandlerBase {
    /**
     * Name of the reply field that holds the uploaded image's download key.
     */
    private static String downloadKeyField = "downloadKey";
    public ImageUploadRequest(int req_id) {
        super(req_id);
    }

    public void handleUploadReply(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jObj_svrcb = jObj.getJSONObject("SVRCB");
            JSONObject jObj_cmd = jObj_svrcb.getJSONObject("0");

            // On failure the game receives "0" plus the status text, and the user sees a toast
            // with that same status.
            if (Integer.parseInt(jObj_cmd.getString("status")) != 0 ) {
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail")+ " : "
                        + jObj_cmd.getString("status"));
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", jObj_cmd.getString("status")});
                return;
            }


            String downloadKey = jObj_cmd.getString(downloadKeyField);
            UjLog.LogInfo(downloadKey);
            String otherKeyStr = "";
            // For "a/b/c", otherKeyStr becomes "a/b/Lc" and downloadKey becomes "a/b/Sc". Keys
            // such as "a/b" or "a/b/c/d" take the failure path with code "11".
            String[] strs = downloadKey.split("/");

            if (strs.length == 3) {
                otherKeyStr = strs[0] + "/" + strs[1] + "/L" + strs[2];
                downloadKey = strs[0] + "/" + strs[1] + "/S" + strs[2];
            } else {
                MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "11"});
                return;
            }
            // Argument order is "1", then the L-prefixed key, then the S-prefixed key.
            MarsMain.Instance().SendMessage("1",
                        MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"1", otherKeyStr, downloadKey});

            UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));

        } catch (JSONException e) {
            // JSON errors are logged and reported to the game as a failure.
            UjLog.LogErr(ImageUploadRequest.class.getSimpleName(), e);
            MarsMain.Instance().SendMessage("1",
                    MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "11"});
        }
    }

    @Override
    public void onSuccess() {
        UjLog.LogInfo("Record Upload Reply => " + data);
        handleUploadReply(data);
    }

    @Override
    public String buildRequestBody() {
        String sessionId = args[0];
        // The first argument replaces the base class url for this request. The empty return means
        // no body is sent.
        url = sessionId;
        return "";
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onHttpError(String error, int code) {
    }
}
