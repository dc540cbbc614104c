/*
 * Mirrors the mail binding wrapper for MoJoyMailVerify. Requests and pass-through getters go to
 * MoJoyMailVerify.Instance(), and asynchronous results arrive as codes "1" to "3", which
 * DoMessageProcess dispatches by reflection to the public MsgProcess methods mapped in the
 * constructor. Outcomes that the handlers recognise become doMoJoy calls on the static Callback,
 * or an error log when that listener is null. Instance() creates the single shared object on first
 * use, and dispatch always invokes handlers on that object.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.view.FrameViewFactory;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MoJoyPlatform
{
	public interface MessageProcess
	{
		public void doMoJoyEventVerifyCodeReady();
		public void doMoJoyEventBindSucceeded();
		public void doMoJoyEventBindFailed(int reason);
		public void doMoJoyEventMailAddressRepeat();
		public void doMoJoyEventBindFailLock();
		public void doMoJoyEventHasBinded();
		public void doMoJoyEventVerifyCodeTimeout();
	}
	
	private static MoJoyPlatform sharedInstance = null;
	/**
	 * Keys are the message codes "1" to "3", and values are this class's handler methods, filled
	 * once by the constructor.
	 */
	private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());
	
	/**
	 * Listener supplied from outside. A null listener is tolerated and produces an error log on
	 * each notification attempt.
	 */
	public static MessageProcess Callback = null;
	public static String MOJOY_PLATFORM_SEND_STATUS_MSG = "1";
	public static String MOJOY_PLATFORM_BIND_RESULT_MSG = "2";
	public static String MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "3";
	
	/**
	 * Values run 0 through 7 in declaration order, so STATUS_REQUEST_LOCK is 4 and
	 * STATUS_REQUEST_ENTITY_CREATE_FAIL is 5; the switch in RequestSendVerifyCode matches on them.
	 */
	public final static int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;
	public final static int STATUS_REQUEST_VERIFY_CODE_FAIL = STATUS_REQUEST_VERIFY_CODE_SUCCESS + 1;
	public final static int STATUS_MAIL_REPEAT = STATUS_REQUEST_VERIFY_CODE_FAIL + 1;
	public final static int STATUS_REQUEST_BOUND = STATUS_MAIL_REPEAT + 1;
	public final static int STATUS_REQUEST_LOCK = STATUS_REQUEST_BOUND + 1;
	public final static int STATUS_REQUEST_ENTITY_CREATE_FAIL = STATUS_REQUEST_LOCK + 1;
	public final static int STATUS_REQUEST_VERIFY_FAIL = STATUS_REQUEST_ENTITY_CREATE_FAIL + 1;
	public final static int STATUS_REQUEST_LOCK_FOREVER = STATUS_REQUEST_VERIFY_FAIL + 1;
	
	static public long _tmpTime = 0;
	public MoJoyPlatform()
	{
		try {
			// Method names are strings resolved against public members. A missing name throws
			// NoSuchMethodException, which is printed and skips the remaining puts.
			messageMethods.put(MOJOY_PLATFORM_SEND_STATUS_MSG, getClass().getMethod("MsgProcessSendMailVerifyStatus", String[].class));
			messageMethods.put(MOJOY_PLATFORM_BIND_RESULT_MSG, getClass().getMethod("MsgProcessBindResult", String[].class));
			messageMethods.put(MOJOY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getMethod("MsgProcessSendVerifyCodeResult", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public static MoJoyPlatform Instance() {
		if (sharedInstance == null)
			sharedInstance = new MoJoyPlatform();
		return sharedInstance;
	}
	// 依類別來設計以取得對應類別之函數
	public void DoMessageProcess(String messageName, String[] messages)
	{
		try
		{
			// Handlers take one String[] parameter, so the array is wrapped to stop invoke from
			// treating it as varargs. Lookup misses and handler exceptions are caught and printed.
			Object[] objs = { messages };
			Method method = messageMethods.get(messageName);
			method.invoke(MoJoyPlatform.Instance(), objs);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 描述來源類別發生事件時要回呼對應物件之對應名稱的函數
	public int RequestSendVerifyCode(String str)
	{
		// Whatever MoJoyMailVerify returns is passed back, and only 4 and 5 trigger listener
		// calls.
		int nReason = MoJoyMailVerify.Instance().RequestSendVerifyCode(str);
		switch (nReason)
		{
			case STATUS_REQUEST_VERIFY_CODE_SUCCESS:
			case STATUS_REQUEST_VERIFY_CODE_FAIL:
			case STATUS_MAIL_REPEAT:
			case STATUS_REQUEST_BOUND:
				break;
			// Code 4 is reported to the listener as doMoJoyEventHasBinded.
			case STATUS_REQUEST_LOCK:
				if (MoJoyPlatform.Callback == null)
				{
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventHasBinded");
				}
				else
					MoJoyPlatform.Callback.doMoJoyEventHasBinded();
				break;
			case STATUS_REQUEST_ENTITY_CREATE_FAIL:
				// Both conditions must hold for history to be cleared: a previous frame exists and
				// the current frame id equals 127. The lock notification follows regardless.
				if (FrameViewFactory.getInstance().hasPreviousFrame() && FrameViewFactory.getInstance().getCurrentFrameId() == 127)
					FrameViewFactory.getInstance().clearHistory();
				if (MoJoyPlatform.Callback == null)
				{
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventBindFailLock");
				}
				else
					MoJoyPlatform.Callback.doMoJoyEventBindFailLock();
				break;
		}
		return nReason;
	}
	
	public void MsgProcessSendVerifyCodeResult(String[] messages)
	{
		// Parses messages[0] as an int; an empty array or non-numeric text throws, and
		// DoMessageProcess catches it. Code 0 sends doMoJoyEventVerifyCodeReady, code 2 sends
		// doMoJoyEventMailAddressRepeat, and 1, 3, 4 or unlisted values do nothing.
		int nReason = Integer.valueOf(messages[0]).intValue();
		switch (nReason)
		{
			case 0:
				if (MoJoyPlatform.Callback == null)
				{
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventVerifyCodeReady");
				}
				else
					MoJoyPlatform.Callback.doMoJoyEventVerifyCodeReady();
				break;
			case 1:
			case 3:
			case 4:
				break;
			case 2:
				if (MoJoyPlatform.Callback == null)
				{
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventTelephoneNumberRepeat");
				}
				else
					MoJoyPlatform.Callback.doMoJoyEventMailAddressRepeat();
				break;
		}
	}
	
	/**
	 * Code "1" resolves to this handler, so that message is accepted and dropped.
	 */
	public void MsgProcessSendMailVerifyStatus(String[] messages)
	{
	}
	
	public void MsgProcessBindResult(String[] messages)
	{
		// A status of 0 means success. Anything else, for example 2, reaches
		// doMoJoyEventBindFailed with that same value as the reason.
		int status = Integer.valueOf(messages[0]).intValue();
		if (status == 0)
		{
			if (MoJoyPlatform.Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindSucceeded");
			}
			else
				MoJoyPlatform.Callback.doMoJoyEventBindSucceeded();
		}
		else if (MoJoyPlatform.Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindFailed");
		}
		else
			MoJoyPlatform.Callback.doMoJoyEventBindFailed(status);
	}
	
	public int RequestVerify(String str)
	{
		// Only a result of 3 raises doMoJoyEventVerifyCodeTimeout. Every result, including 3, is
		// returned to the caller.
		int result = MoJoyMailVerify.Instance().RequestVerify(str);

		if (result == 3)
		{
			if (MoJoyPlatform.Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventVerifyCodeTimeout");
			}
			else
				MoJoyPlatform.Callback.doMoJoyEventVerifyCodeTimeout();
		}
		return result;
	}
	
	/**
	 * From here on, each method delegates to MoJoyMailVerify.Instance() with no added logic.
	 */
	public int GetBindFailCount()
	{
		return MoJoyMailVerify.Instance().GetBindFailCount();
	}
	
	public int GetVerifyCodeResendTime()
	{
		return MoJoyMailVerify.Instance().GetVerifyCodeResendTime();
	}
	
	public long GetVerifyCodeExpiryTime()
	{
		return MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime();
	}
	
	public int GetBindCodeRemainingCount()
	{
		return MoJoyMailVerify.Instance().GetBindCodeRemainingCount();
	}
	
	public boolean GetLockStatus()
	{
		return MoJoyMailVerify.Instance().GetLockStatus();
	}
	
	public boolean GetDailyLockStatus()
	{
		return MoJoyMailVerify.Instance().GetDailyLockStatus();
	}
	
	public boolean IsBind()
	{
		return MoJoyMailVerify.Instance().IsBind();
	}
	
	public long GetBindFailTime()
	{
		return MoJoyMailVerify.Instance().GetBindFailTime();
	}
	
	public int GetBindFailHistory()
	{
		return MoJoyMailVerify.Instance().GetBindFailHistory();
	}
	
	public String GetBindMail()
	{
		return MoJoyMailVerify.Instance().GetBindMail();
	}
	
	public String GetVerifyPrefix()
	{
		return MoJoyMailVerify.Instance().GetVerifyPrefix();
	}
	
	public void RequestMailVerifyStatus()
	{
		MoJoyMailVerify.Instance().RequestMailVerifyStatus();
	}
	
	public void TestServerMailContent()
	{
		MoJoyMailVerify.Instance().TestServerMailContent();
	}
	
	public void ShowLockToastMsg()
	{
		MoJoyMailVerify.Instance().ShowLockToastMsg();
	}
	
	public void ShowBoundToastMsg()
	{
		MoJoyMailVerify.Instance().ShowBoundToastMsg();
	}
	
	public boolean GetAccountVerifyLockStatus()
	{
		return MoJoyMailVerify.Instance().GetAccountVerifyLockStatus();
	}
	
	public boolean IsWaitToVerify()
	{
		return MoJoyMailVerify.Instance().IsWaitToVerify();
	}
	
	public boolean IsWaitingStatus()
	{
		return MoJoyMailVerify.Instance().IsWaitingStatus();
	}
}
