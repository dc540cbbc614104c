package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONObject;

/**
 * Reports a reply entry that failed: a non-zero status, or a service error (reply 56). The status
 * (one of the MarsNetworkAgent STATUS_* codes) is shown and sent to the game as MSG_ERROR.
 */
public class ErrorReplyHandler {
	public static void handleError(JSONObject reply) {
		String status = reply.optString(MarsNetworkAgent.JDKEY_STATUS, "");
		UjLog.LogErr("Reply " + reply.optInt(MarsNetworkAgent.JDKEY_REPLY) + " failed, status = " + status
				+ " " + reply.optString(MarsNetworkAgent.JDKEY_ERROR, ""));
		UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + status);
		MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{status});
	}
}
