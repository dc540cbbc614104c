/*
 * Wraps MailVerify's mail binding flow for the game. Requests go out through RequestSendVerifyCode
 * and RequestVerify, and the remaining getters and actions pass straight through to
 * MailVerify.Instance(). Asynchronous results arrive as message codes "1" to "3", which
 * DoMessageProcess routes by reflection to the matching MsgProcess method. Status codes that the
 * handlers recognise are turned into calls on the static Callback listener, or into an error log
 * when no listener is set. Instance() creates the shared object on first call, and its constructor
 * builds the code-to-method map that dispatch depends on.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.view.FrameViewFactory;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MailVerifyPlatform
{
	public interface MessageProcess
	{
		// 通知Mars發送驗證碼事件完成
		public void doEventVerifyCodeReady();
		// 通知Mars申請綁定成功事件
		public void doEventBindSucceeded();
		// 通知Mars申請綁定失敗事件
		public void doEventBindFailed(int reason);
		// 通知Mars申請綁定郵箱重複事件
		public void doEventMailAddressRepeat();
		// 通知Mars綁定已鎖定事件
		public void doEventBindFailLock();
		// 通知Mars已綁定事件
		public void doEventHasBinded();
		// 通知Mars驗證碼過期事件
		public void doEventVerifyCodeTimeout();
	}
	
	private static MailVerifyPlatform sharedInstance = null;
	// 記錄onMessage後對應要執行的函數("String": onMessage，"Method": 對應要執行的函數)
	private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());
	
	/**
	 * Listener set by the caller. Every notification path checks it for null and logs instead of
	 * throwing.
	 */
	public static MessageProcess Callback = null;
	public static String MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
	public static String MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
	public static String MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "3";
	
	/**
	 * Consecutive codes counted up from 0: VERIFY_CODE_SUCCESS 0, VERIFY_CODE_FAIL 1, MAIL_REPEAT
	 * 2, REQUEST_BOUND 3, REQUEST_LOCK 4, ENTITY_CREATE_FAIL 5, VERIFY_FAIL 6, LOCK_FOREVER 7.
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
	// 建立onMessage對應要執行的函數
	public MailVerifyPlatform()
	{
		try {
			// All three lookups share one try block, so if getMethod fails for one public method
			// name, the entries after it are not added.
			messageMethods.put(MAIL_VERIFY_PLATFORM_SEND_STATUS_MSG, getClass().getMethod("MsgProcessSendMailVerifyStatus", String[].class));
			messageMethods.put(MAIL_VERIFY_PLATFORM_BIND_RESULT_MSG, getClass().getMethod("MsgProcessBindResult", String[].class));
			messageMethods.put(MAIL_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getMethod("MsgProcessSendVerifyCodeResult", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public static MailVerifyPlatform Instance() {
		if (sharedInstance == null)
			sharedInstance = new MailVerifyPlatform();
		return sharedInstance;
	}
	// 依類別來設計以取得對應類別之函數
	public void DoMessageProcess(String messageName, String[] messages)
	{
		try
		{
			// The array is wrapped so invoke receives it as one String[] argument. A code with no
			// entry, or a handler that throws, ends in a printed stack trace.
			Object[] objs = { messages };
			Method method = messageMethods.get(messageName);
			method.invoke(MailVerifyPlatform.Instance(), objs);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 描述來源類別發生事件時要回呼對應物件之對應名稱的函數
	public int RequestSendVerifyCode(String str)
	{
		// The code is returned to the caller unchanged whatever the switch does. Codes 0 to 3, 6,
		// 7 and any other value cause no notification here.
		int nReason = MailVerify.Instance().RequestSendVerifyCode(str);
		switch (nReason)
		{
			case STATUS_REQUEST_VERIFY_CODE_SUCCESS:
			case STATUS_REQUEST_VERIFY_CODE_FAIL:
			case STATUS_MAIL_REPEAT:
			case STATUS_REQUEST_BOUND:
				break;
			// Code 4 notifies the listener through doEventHasBinded.
			case STATUS_REQUEST_LOCK:
				if (MailVerifyPlatform.Callback == null)
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventHasBinded");
				else
					MailVerifyPlatform.Callback.doEventHasBinded();
				break;
			case STATUS_REQUEST_ENTITY_CREATE_FAIL:
				// For code 5, navigation history is cleared only when a previous frame exists and
				// the current frame id is 127, before doEventBindFailLock is sent.
				if (FrameViewFactory.getInstance().hasPreviousFrame() && FrameViewFactory.getInstance().getCurrentFrameId() == 127)
					FrameViewFactory.getInstance().clearHistory();
				if (MailVerifyPlatform.Callback == null)
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventBindFailLock");
				else
					MailVerifyPlatform.Callback.doEventBindFailLock();
				break;
		}
		return nReason;
	}
	
	public void MsgProcessSendVerifyCodeResult(String[] messages)
	{
		// messages[0] must hold a decimal integer; a non-numeric value throws
		// NumberFormatException, which DoMessageProcess catches when this handler is reached
		// through it. Only 0 (doEventVerifyCodeReady) and 2 (doEventMailAddressRepeat) notify the
		// listener; 1, 3, 4 and other values are ignored.
		int nReason = Integer.valueOf(messages[0]).intValue();
		switch (nReason)
		{
			case 0:
				if (MailVerifyPlatform.Callback == null)
				{
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventVerifyCodeReady");
				}
				else
					MailVerifyPlatform.Callback.doEventVerifyCodeReady();
				break;
			case 1:
			case 3:
			case 4:
				break;
			case 2:
				if (MailVerifyPlatform.Callback == null)
				{
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventTelephoneNumberRepeat");
				}
				else
					MailVerifyPlatform.Callback.doEventMailAddressRepeat();
				break;
		}
	}
	
	/**
	 * Message code "1" is mapped here, and receiving it has no effect.
	 */
	public void MsgProcessSendMailVerifyStatus(String[] messages)
	{
	}
	
	public void MsgProcessBindResult(String[] messages)
	{
		// Status 0 reports success. Any other value, for example 4, is passed unchanged to
		// doEventBindFailed as the reason.
		int status = Integer.valueOf(messages[0]).intValue();
		if (status == 0)
		{
			if (MailVerifyPlatform.Callback == null)
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindSucceeded");
			else
				MailVerifyPlatform.Callback.doEventBindSucceeded();
		}
		else if (MailVerifyPlatform.Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MailVerifyPlatform.Callback doEventBindFailed");
		else
			MailVerifyPlatform.Callback.doEventBindFailed(status);
	}
	
	public int RequestVerify(String str)
	{
		// A result of 3 also fires doEventVerifyCodeTimeout. The result is returned either way.
		int result = MailVerify.Instance().RequestVerify(str);

		if (result == 3)
		{
			if (MailVerifyPlatform.Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for EmailVerifyPlatform.Callback doEventVerifyCodeTimeout");
			}
			else
				MailVerifyPlatform.Callback.doEventVerifyCodeTimeout();
		}
		return result;
	}
	
	/**
	 * The methods from here on forward directly to MailVerify.Instance() and add no state or
	 * checks of their own.
	 */
	public int GetBindFailCount()
	{
		return MailVerify.Instance().GetBindFailCount();
	}
	
	public int GetVerifyCodeResendTime()
	{
		return MailVerify.Instance().GetVerifyCodeResendTime();
	}
	
	public long GetVerifyCodeExpiryTime()
	{
		return MailVerify.Instance().GetVerifyCodeExpiryTime();
	}
	
	public int GetBindCodeRemainingCount()
	{
		return MailVerify.Instance().GetBindCodeRemainingCount();
	}
	
	public boolean GetLockStatus()
	{
		return MailVerify.Instance().GetLockStatus();
	}
	
	public boolean GetDailyLockStatus()
	{
		return MailVerify.Instance().GetDailyLockStatus();
	}
	
	public boolean IsBind()
	{
		return MailVerify.Instance().IsBind();
	}
	
	public long GetBindFailTime()
	{
		return MailVerify.Instance().GetBindFailTime();
	}
	
	public int GetBindFailHistory()
	{
		return MailVerify.Instance().GetBindFailHistory();
	}
	
	public String GetBindMail()
	{
		return MailVerify.Instance().GetBindMail();
	}
	
	public String GetVerifyPrefix()
	{
		return MailVerify.Instance().GetVerifyPrefix();
	}
	
	public void RequestMailVerifyStatus()
	{
		MailVerify.Instance().RequestMailVerifyStatus();
	}
	
	public void TestServerMailContent()
	{
		MailVerify.Instance().TestServerMailContent();
	}
	
	public void ShowLockToastMsg()
	{
		MailVerify.Instance().ShowLockToastMsg();
	}
	
	public void ShowBoundToastMsg()
	{
		MailVerify.Instance().ShowBoundToastMsg();
	}
	
	public boolean GetAccountVerifyLockStatus()
	{
		return MailVerify.Instance().GetAccountVerifyLockStatus();
	}
	
	public boolean IsWaitToVerify()
	{
		return MailVerify.Instance().IsWaitToVerify();
	}
	
	public boolean IsWaitingStatus()
	{
		return MailVerify.Instance().IsWaitingStatus();
	}
}
