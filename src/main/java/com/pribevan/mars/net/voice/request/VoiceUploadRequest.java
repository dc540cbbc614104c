/*
 * Handles the server reply to a recorded-voice upload. buildRequestBody moves args[0] into the
 * inherited requestBody and args[1] into url. When the reply arrives, onSuccess passes it to
 * parseUploadReply, which uses the first "_" segment of url as the voice kind. On a nonzero status
 * it reports failure and deletes the recording. On success it keeps the download key in
 * DSSManager, moves the recording into the DSS folder and reports the key.
 */
package com.pribevan.mars.net.voice.request;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUploadRequest extends NetTaskHandlerBase {
	public VoiceUploadRequest(int _token) {
		super(_token);
	}

	private static String downloadKeyName = "downloadKey";

	public void parseUploadReply(String response) {
		try {
			JSONObject root = new JSONObject(response);
			root = root.getJSONObject("SVRCB");
			JSONObject replyObj = root.getJSONObject("0");

			// url holds "<voice kind>_<extra>"; kind 2 is a voice message, kind 1 a personal voice
			String[] tempReplyKey = url.split("_");
			String tempVoiceKind = tempReplyKey[0];
			int tempVoiceKindNumber = Integer.parseInt(tempVoiceKind);
			int statusCode = Integer.parseInt(replyObj.getString("status"));
			if (statusCode != 0) {
				// Kinds other than 1 and 2 send no message, yet the recording is still deleted and
				// the failure toast is still shown.
				if (tempVoiceKindNumber == 2) {
					MarsMain.Instance().SendMessage("1",
							MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT,
							new String[]{"0", replyObj.getString("status")});
				} else if (tempVoiceKindNumber == 1) {
					MarsMain.Instance().SendMessage("1",
							MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT,
							new String[]{"0", replyObj.getString("status")});
				}
				deleteRecordedVoice();
				String failMsg = UjTools.GetStringResource("DSSUploadFail") + " : " + replyObj.getString("status");
				UjTools.SafeToast(failMsg);
				return;
			}
			String downloadCode = replyObj.getString(downloadKeyName);
			// The key is set on DSSManager before the copy, so it is kept even when
			// copyRecordedVoice fails silently.
			DSSManager.Instance().currentDownloadKey = downloadCode;
			UjLog.LogInfo("Print DownloadKey => " + downloadCode);
			copyRecordedVoice(downloadCode);
			DSSManager.Instance().WriteDownloadKeyToKeyMap(downloadCode);

			if (tempVoiceKindNumber == 2) {
				MarsMain.Instance().SendMessage("1",
						MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT,
						new String[]{"1", downloadCode});
			} else if (tempVoiceKindNumber == 1) {
				// Kind 1 also passes the second segment of url, so that url must contain a "_";
				// for example, url "1_abc" sends {"1", "abc", key}.
				MarsMain.Instance().SendMessage("1",
						MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT,
						new String[]{"1", tempReplyKey[1], downloadCode});
			}

			String successMsg = UjTools.GetStringResource("DSSUploadSuccess");
			UjTools.SafeToast(successMsg);

		} catch (JSONException e) {
			UjLog.LogErr(VoiceUploadRequest.class.getSimpleName(), e);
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

		UjLog.LogInfo("VoiceUploadHandler arg [0] = " + args[0]);
		UjLog.LogInfo("VoiceUploadHandler arg [1] = " + args[1]);
		// Both fields must be set before the reply arrives, because parseUploadReply splits url to
		// pick the message type.
		requestBody = args[0];
		url = args[1];

		return "";
	}

	private void deleteRecordedVoice() {
		File recordeFile = new File(VoiceRecorder.Instance().currentVoicePath);
		recordeFile.delete();
	}

	// Moves the recorded voice into the DSS folder, named after the last path part of the download key
	private void copyRecordedVoice(String downCode) {

		try {
			File recordeFile = new File(VoiceRecorder.Instance().currentVoicePath);
			File vmsDssDir = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
			// Example: key "voice/2/rec.amr" gives the file name "rec.amr"; a key without "/" is
			// used whole.
			String[] Filepath = downCode.split("/");
			final int path_length = Filepath.length;
			String destFileName = Filepath[path_length - 1];
			File destFile = new File(vmsDssDir, destFileName);
			DSSManager.Instance().CopyFile(recordeFile, destFile);
			// The source is deleted only after CopyFile returns; if anything above throws, the
			// exception is swallowed and the recording stays at currentVoicePath.
			recordeFile.delete();
		} catch (Exception e) {
		}
	}


}
