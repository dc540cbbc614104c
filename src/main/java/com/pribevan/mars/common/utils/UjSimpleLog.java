/*
 * Logs through LogBase under a tag, adding a debug level that is off after either constructor and
 * only reaches log once setDebug(true) is called. Info and warning calls pass no throwable, and
 * error calls write to file only when asked.
 */
package com.pribevan.mars.common.utils;

import com.pribevan.mars.core.common.utils.log.LogBase;

public class UjSimpleLog extends LogBase
{
	private boolean debugEnabled;

	public UjSimpleLog(final String pTag)
	{
		super(pTag);
		this.debugEnabled = false;
	}

	public UjSimpleLog(final String pTag, final boolean pWriterFile)
	{
		super(pTag, pWriterFile);
		this.debugEnabled = false;
	}

	public void setDebug(boolean debug) {
		debugEnabled = debug;
	}

	public void LogDebug(String message)
	{
		if (!debugEnabled){
			return;
		}
		log(message);
	}

	public void LogInfo(String message)
	{
		logInfo(message, null);
	}

	public void LogWarn(String message) {
		logWarn(message, null);
	}

	public void LogErr(String message)
	{
		LogErr(message, false);
	}

	public void LogErr(String message, boolean writeLogToFile)
	{
		logError(message, null, writeLogToFile);
	}

	public void LogErr(String message, Throwable t)
	{
		logError(message, t, false);
	}
}
