package com.pribevan.mars.core.common.utils.log;

import android.util.Log;

import com.pribevan.mars.core.MarsConfig;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.net.NetworkDefine;

import java.util.LinkedList;
import java.util.List;

/**
 * Base for tagged loggers: each level writes to logcat when the threshold lets it through, and the
 * error overload with a flag also sends the message to the server through remoteLog.
 */
public abstract class LogBase {
	private String tag = "MARS";
	private List<String> logTexts = new LinkedList<String>();
	
	public LogBase(String a_tag) {
		tag = a_tag;
	}
	
	public LogBase(String a_tag, boolean isVerbose) {
		tag = a_tag;
	}
	
	private void remoteLog(String codeLv, String content, String version) {
		NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 6, new String[]{ content, version, codeLv, "1" });
	}
	
	protected void log(String a_logMessage) {
		if (MarsConfig.Debug_Threshold > android.util.Log.VERBOSE) {
			return;
		}
		Log.v(tag, a_logMessage);
	}

	protected void logInfo(String a_logMessage, Throwable t) {
		if (MarsConfig.Debug_Threshold > android.util.Log.INFO) {
			return;
		}
		Log.i(tag, a_logMessage, t);
	}

	protected void logError(String a_logMessage, Throwable t) {
		if (MarsConfig.Debug_Threshold > android.util.Log.ERROR) {
			return;
		}
		Log.e(tag, a_logMessage, t);
	}

	// Writes the error, then sends each distinct message to the server once, up to 30 messages
	protected void logError(String a_logMessage, Throwable t, boolean reportToServer) {
		logError(a_logMessage, t);
		if (MarsConfig.Debug_Threshold <= android.util.Log.ERROR) {
			// When reportToServer is false, nothing is sent.
			if(!reportToServer)
				return;
			// logTexts is never cleared. Once 30 distinct messages have been sent, every later
			// call returns here.
			if(logTexts.size() >= 30)
				return;
			for (String logText : logTexts) {
				if(logText.equals(a_logMessage))
					return;
			}
			remoteLog("0", a_logMessage, "");
			// The message is recorded only after remoteLog returns. If sending throws, a later
			// call can try the same text again.
			logTexts.add(a_logMessage);
		}

	}

	protected void logWarn(String a_logMessage, Throwable t) {
		if (MarsConfig.Debug_Threshold > android.util.Log.WARN) {
			return;
		}
		Log.w(tag, a_logMessage, t);
	}
}
