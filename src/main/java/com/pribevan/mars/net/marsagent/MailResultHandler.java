/*
 * Turns a mail-agent result code for an account into user feedback and a MarsMain message on
 * channel "9". A success code sends MOBILEMAIL_PLATFORM_MSG_SUCCESS with {account, code} and stops
 * there. Every other code shows a toast, logs an error line and sends
 * MOBILEMAIL_PLATFORM_MSG_ERROR with {account, code, msg}.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;

public class MailResultHandler {
	public static void handleMailError(String account, String errorCode) {
		try
		{
			String msg;
			// Codes are compared in this order and the first match wins; a null errorCode throws
			// here, is caught below, and nothing is sent.
			if (errorCode.equals(AgentCodes.SUCCESS)) {
				MarsMain.Instance().SendMessage("9",
						MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_SUCCESS,
						new String[]{account, errorCode});
				return;
			} else if (errorCode.equals(AgentCodes.OVER_TIME)) {
				msg = UjTools.GetStringResource("MailAPI_OverTime");
				UjTools.SafeToast(msg);
			} else if (errorCode.equals(AgentCodes.DB_ERROR)) {
				// For this code and the others that toast MailAPI_UnResolvedError, the user sees
				// the generic text plus the code, while msg gets a fixed internal description
				// meant for the log and the listener; codes with their own resource use that one
				// text for both.
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
				msg = "Demo平台DB錯誤";
			} else if (errorCode.equals(AgentCodes.NOT_ALLOW_IP)) {
				msg = UjTools.GetStringResource("MailAPI_NotAllowIP");
				UjTools.SafeToast(msg);
			} else if (errorCode.equals(AgentCodes.VERIFY_CODE_ERROR)) {
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
				msg = "驗證碼錯誤";
			} else if (errorCode.equals(AgentCodes.GAME_CODE_ERROR)) {
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
				msg = "遊戲編碼錯誤";
			} else if (errorCode.equals(AgentCodes.NO_SUCH_CHANNEL)) {
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
				msg = "無此登入管道";
			} else if (errorCode.equals(AgentCodes.WRONG_ACCOUNT_FORMAT)) {
				msg = UjTools.GetStringResource("MailAPI_WrongAccountFormat");
				UjTools.SafeToast(msg);
			} else if (errorCode.equals(AgentCodes.ACCOUNT_NOT_EXIST)) {
				msg = UjTools.GetStringResource("MailAPI_AccountNotExist");
				UjTools.SafeToast(msg);
			} else if (errorCode.equals(AgentCodes.WRONG_PASSWORD)) {
				msg = UjTools.GetStringResource("MailAPI_WrongPassword");
				UjTools.SafeToast(msg);
			} else if (errorCode.equals(AgentCodes.ACCOUNT_LOCK)) {
				msg = UjTools.GetStringResource("MailAPI_AccountLock");
				UjTools.SafeToast(msg);
			} else if (errorCode.equals(AgentCodes.CHANNEL_ERROR)) {
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
				msg = "登入管道錯誤";
			} else if (errorCode.equals(AgentCodes.WRONG_PASSWORD_FORMAT)) {
				msg = UjTools.GetStringResource("MailAPI_WrongPasswordFormat");
				UjTools.SafeToast(msg);
			} else if (errorCode.equals(AgentCodes.ACCOUNT_EXIST)) {
				msg = UjTools.GetStringResource("MailAPI_AccountExist");
				UjTools.SafeToast(msg);
			} else if (errorCode.equals(AgentCodes.SEND_MAIL_FAIL)) {
				msg = UjTools.GetStringResource("MailAPI_SendMailFail");
				UjTools.SafeToast(msg);
			} else {
				// Any code not matched above lands here, so unlisted agent codes still reach the
				// listener as errors rather than being dropped.
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + errorCode);
				msg = "待解析的錯誤碼";
			}

			// The log line has the form "[account] msg(code:errorCode)", and it is written before
			// the error message is sent.
			UjLog.LogErr("[" + account + "] " + msg + "(code:" + errorCode + ")");
			MarsMain.Instance().SendMessage("9",
					MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_ERROR,
					new String[]{account, errorCode, msg});
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
