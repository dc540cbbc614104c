/*
 * Base class for one network request task. It holds the request's command, arguments and result
 * flags, and routes completion, exception and HTTP-error events to abstract callbacks that
 * subclasses implement. Calling setWaitingMessage shows a waiting dialog and marks the task
 * non-silent, and only then do onFinish, onException and onResponseCode dismiss that dialog. The
 * error flags must be set before onException runs, since it reads them to choose what to log and
 * show.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;

import java.net.HttpURLConnection;

public abstract class NetTaskHandlerBase {
	public String tag = "";
	public int command = 0;
	public int requestId = 0;
	public String dropCheckId;
	public String url;
	public String requestBody;
	public String[] params;
	public String[] args;
	public String[] requestArgs;
	public int type = 1002;
	public String path = "";
	public String data = "";
	public int responseCode;
	public String exceptionMessage = "";
	public boolean timedOut = false;
	public boolean malformedUrl = false;
	public boolean ioException = false;
	public boolean interrupted = false;
	public boolean connectError = false;
	/**
	 * Stays true until setWaitingMessage runs. Only a non-silent task dismisses the dialog in onFinish,
	 * onException and onResponseCode.
	 */
	public boolean silent = true;
	public int innerValue = 0;
	
	public NetTaskHandlerBase(int type) {
		this.type = type;
	}
	
	public abstract String buildRequestBody();
	
	public abstract void onResponse(String response);
	public abstract void onHttpError(String url, int responseCode);
	/**
	 * Called through onProcess; the default only logs a warning, so subclasses that download must
	 * override it.
	 */
	public void onDownloadProcess(HttpURLConnection conn) {
		UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
	};

	public abstract void onSuccess();

	protected void onServiceError() {
		UjLog.LogWarn("OnServiceError, cmd = " + this.command);
	}

	/**
	 * Falls back to the default only when idx is at or past the end: with two params, idx 2
	 * returns defaultValue, while a negative idx still throws.
	 */
	public String getArg(int idx, String defaultValue) {
		if (params.length > idx) {
			return params[idx];
		}
		return defaultValue;
	}
	public String getArg(int idx) {
		try{
			// Any failure, including a null params array, is rethrown as an undeclared Exception
			// naming the index and command.
			return params[idx];
		}
		catch (Exception e) {
			throw sneakyThrow(new Exception("Got Exception error, index = " + idx + ", cmd = " + this.command));
		}
	}
	
	/**
	 * Dismisses the dialog, when one was shown, before handing control to onSuccess.
	 */
	public void onFinish() {
		if (!this.silent) {
			WaitProgressManager.Instance().Dismiss(0);
		}
		this.onSuccess();
	};

	/**
	 * onResponse receives the error message first, so subclasses get it through their normal
	 * response path.
	 */
	public void onException(String message) {
		this.onResponse(message);
		if(this.timedOut) {
			UjLog.LogErr("!!!!! timeOut" + " Error, cmd = " + this.command);
			UjLog.LogErr("!!!!! exception = " + this.exceptionMessage);
		}
		if(this.malformedUrl) {
			UjLog.LogErr("!!!!! malFormedURL" + " Error, cmd = " + this.command);
			UjLog.LogErr("!!!!! exception = " + this.exceptionMessage);
		}
		if(this.ioException) {
			UjLog.LogErr("!!!!! ioException" + " Error, cmd = " + this.command);
			UjLog.LogErr("!!!!! exception = " + this.exceptionMessage);
		}
		if(this.interrupted) {
			UjLog.LogErr("!!!!! interrupted" + " Error, cmd = " + this.command);
			UjLog.LogErr("!!!!! exception = " + this.exceptionMessage);
		}
		if(!this.silent) {
			WaitProgressManager.Instance().Dismiss(0);
			// A timeout takes precedence over a connect error; either one shows a message for
			// three seconds, tagged (1) or (2) to tell them apart.
			if(timedOut) {
				WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(1)");
				WaitProgressManager.Instance().Dismiss(3 * 1000);
			}
			else if(connectError) {
				WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(2)");
				WaitProgressManager.Instance().Dismiss(3 * 1000);
			}
		}
	}

	/**
	 * connectError is not among the flags checked here.
	 */
	public boolean hasError() {
		return (
			this.timedOut
			|| this.malformedUrl
			|| this.ioException
			|| this.interrupted
		);
	}

	public void onResponseCode(String a_url, int a_responseCode) {
		UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + this.command + ", code = " + a_responseCode + ", url = " + a_url);
		// Only 502 also shows a toast; every code is logged and forwarded to onHttpError.
		if (a_responseCode == 502) {
			UjTools.SafeToast(UjTools.GetStringResource("ServerIsBusy") + " : " + a_responseCode);
		}
		if (!silent) {
			WaitProgressManager.Instance().Dismiss(0);
		}
		this.onHttpError(a_url, a_responseCode);
	}

	public void onProcess(HttpURLConnection conn) {
		this.onDownloadProcess(conn);
	}

	public void setWaitingMessage(String msg) {
		silent = false;
		WaitProgressManager.Instance().ShowProgressWithMessage(msg);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
}
