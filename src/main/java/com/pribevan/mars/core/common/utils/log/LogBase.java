package com.pribevan.mars.core.common.utils.log;

import com.pribevan.mars.core.DebugConfig;
import com.pribevan.mars.net.NetManager;
import com.pribevan.mars.net.NetworkDefine;

import java.util.LinkedList;
import java.util.List;

/**
 * Base for tagged loggers. Only logRecent sends anything, and only to the server through
 * remoteLog.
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
		NetManager.instance().send(NetworkDefine.AgentID.MarsAgent, 6, new String[]{ content, version, codeLv, "1" });
	}
	
	protected void log(String a_logMessage) {
		if (DebugConfig.Debug_Threshold > android.util.Log.VERBOSE) {
			return;
		}
	}

	protected void logError(String a_logMessage, Throwable t) {
		if (DebugConfig.Debug_Threshold > android.util.Log.ERROR) {
			return;
		}
	}

	// Sends each distinct message to the server once, up to 30 messages
	protected void logRecent(String a_logMessage, Throwable t, boolean onlyNewMessage) {
		if (DebugConfig.Debug_Threshold <= android.util.Log.ERROR) {
			// When onlyNewMessage is false, nothing is sent.
			if(!onlyNewMessage)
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
		if (DebugConfig.Debug_Threshold > android.util.Log.WARN) {
			return;
		}
	}
}
