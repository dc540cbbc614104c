/*
 * Provides static logging shortcuts that send every call to one lazily created UjLog tagged
 * "MARS", which passes it on to LogBase's log, logInfo, logError and logWarn. The error overloads
 * that take no boolean pass false for reportToServer.
 */
package com.pribevan.mars.core.common.utils;

import com.pribevan.mars.core.common.utils.log.LogBase;

public class UjLog extends LogBase {

	private static UjLog instance;

	public static void LogDebug(String message) {
		getInstance().log(message);
	}

	public static void LogInfo(String message) {
		getInstance().logInfo(message, null);
	}

	public static void LogErr(String message) {
		LogErr(message, false);
	}

	public static void LogErr(String message, boolean reportToServer) {
		getInstance().logError(message, null, reportToServer);
	}

	public static void LogErr(String message, Throwable t){
		getInstance().logError(message, t, false);
	}

	public static void LogWarn(String message) {
		getInstance().logWarn(message, null);
	}

	public static UjLog getInstance() {
		if (instance == null)
			instance = new UjLog("MARS");
		return instance;
	}

	public UjLog(String tag) {
		super(tag);
	}

}
