/*
 * Sits between the game and the TelephoneVerify singleton for phone binding. Requests call
 * TelephoneVerify synchronously; when the return code means already bound, locked or expired, the
 * matching Callback event is raised before the code is returned. Asynchronous results arrive
 * through DoMessageProcess, which looks up a reflected handler by message id. Each handler parses
 * args[0] where needed and calls one Callback method. When Callback is unset, every event is only
 * logged as an error, so the game sets Callback before issuing requests.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Forwards phone binding calls to TelephoneVerify and turns its result codes and messages (agent
 * "7") into Callback events.
 */
public class TelephoneVerifyPlatform
{
	public interface MessageProcess
	{
		// 通知Mars發送驗證碼事件完成
		public void doEventVerifyCodeReady();
		// 通知Mars申請綁定成功事件
		public void doEventBindSucceeded();
		// 通知Mars申請綁定失敗事件
		public void doEventBindFailed(int reason);
		// 通知Mars申請綁定號碼重複事件
		public void doEventTelephoneNumberRepeat();
		// 通知Mars綁定已鎖定事件
		public void doEventBindFailLock();
		// 通知Mars已綁定事件
		public void doEventHasBinded();
		// 通知Mars驗證碼過期事件
		public void doEventVerifyCodeTimeout();
		// 通知Mars驗證碼已取消事件
		public void doEventVerifyCodeCanceled();
		// 通知Mars申請通過驗證期結果
		public void doEventRequestPassResult(int result);
	}

	private static TelephoneVerifyPlatform sharedInstance = null;
	/**
	 * Maps a message id to its public handler and is built in the constructor. An id without an
	 * entry makes DoMessageProcess fail inside its catch.
	 */
	private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());

	public static MessageProcess Callback = null;
	public static String TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
	public static String TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
	public static String TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "3";
	public static String TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "4";
	public static String TELEPHONE_VERIFY_PLATFORM_VERIFY_CODE_CANCELED_MSG = "5";

	// TelephoneVerify.RequestSendVerifyCode: 4 already bound, 5 locked.
	public final static int STATUS_REQUEST_BOUND = 4;
	public final static int STATUS_REQUEST_LOCK = 5;

	public TelephoneVerifyPlatform()
	{
		try {
			// getMethod sees only public methods, so each handler must stay public, keep this name
			// and take exactly one String[] parameter.
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, getClass().getMethod("MsgProcessSendTelephoneVerifyStatus", String[].class));
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, getClass().getMethod("MsgProcessBindResult", String[].class));
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getMethod("MsgProcessSendVerifyCodeResult", String[].class));
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, getClass().getMethod("MsgProcessRequestPassResult", String[].class));
			messageMethods.put(TELEPHONE_VERIFY_PLATFORM_VERIFY_CODE_CANCELED_MSG, getClass().getMethod("MsgProcessVerifyCodeCanceled", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public static TelephoneVerifyPlatform Instance() {
		if (sharedInstance == null)
			sharedInstance = new TelephoneVerifyPlatform();
		return sharedInstance;
	}

	public void DoMessageProcess(String messageName, String[] messages)
	{
		try
		{
			// Wrapping messages in an Object[] makes invoke pass the array as the one argument
			// rather than as separate varargs elements.
			Object[] objs = { messages };
			Method method = messageMethods.get(messageName);
			// A null method for an unknown id, an exception thrown by a handler, or a non-numeric
			// messages[0] is caught below and only printed.
			method.invoke(TelephoneVerifyPlatform.Instance(), objs);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int RequestSendVerifyCode(String str)
	{
		int nReason = TelephoneVerify.Instance().RequestSendVerifyCode(str);
		// Other codes are returned without raising an event. Example: 4 calls doEventHasBinded and
		// still returns 4 to the caller.
		switch (nReason)
		{
			case STATUS_REQUEST_BOUND:
				if (Callback == null)
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventHasBinded");
				else
					Callback.doEventHasBinded();
				break;
			case STATUS_REQUEST_LOCK:
				if (Callback == null)
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailLock");
				else
					Callback.doEventBindFailLock();
				break;
		}
		return nReason;
	}

	public int RequestVerify(String str)
	{
		// Only result 3 raises an event here; the result is returned unchanged in every case.
		int result = TelephoneVerify.Instance().RequestVerify(str);
		// 3: the code has expired.
		if (result == 3)
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
			else
				Callback.doEventVerifyCodeTimeout();
		}
		return result;
	}

	// Status messages are accepted and nothing is done, as for the mail verification.
	public void MsgProcessSendTelephoneVerifyStatus(String[] messages)
	{
	}

	public void MsgProcessSendVerifyCodeResult(String[] messages)
	{
		// 0 the code was sent, 2 the number is bound to another account.
		int nReason = Integer.valueOf(messages[0]).intValue();
		if (nReason == 0)
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeReady");
			else
				Callback.doEventVerifyCodeReady();
		}
		else if (nReason == 2)
		{
			if (Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberRepeat");
			else
				Callback.doEventTelephoneNumberRepeat();
		}
	}

	public void MsgProcessBindResult(String[] messages)
	{
		// 0 means success. Any other value, for example 3, is passed on as doEventBindFailed(3).
		int status = Integer.valueOf(messages[0]).intValue();
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindSucceeded/doEventBindFailed");
		else if (status == 0)
			Callback.doEventBindSucceeded();
		else
			Callback.doEventBindFailed(status);
	}

	public void MsgProcessRequestPassResult(String[] messages)
	{
		// The parsed value is handed to the callback as is, with no range check.
		int result = Integer.valueOf(messages[0]).intValue();
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassResult");
		else
			Callback.doEventRequestPassResult(result);
	}

	public void MsgProcessVerifyCodeCanceled(String[] messages)
	{
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeCanceled");
		else
			Callback.doEventVerifyCodeCanceled();
	}

	/**
	 * These pass straight through to TelephoneVerify.Instance().
	 */
	public long GetVerifyCodeExpiryTime()
	{
		return TelephoneVerify.Instance().GetVerifyCodeExpiryTime();
	}

	public int GetBindCodeRemainingCount()
	{
		return TelephoneVerify.Instance().GetBindCodeRemainingCount();
	}

	public boolean GetLockStatus()
	{
		return TelephoneVerify.Instance().GetLockStatus();
	}

	/**
	 * Answers from TelephoneVerify's own state; this class keeps no binding flag.
	 */
	public boolean IsBind()
	{
		return TelephoneVerify.Instance().IsBind();
	}
}
