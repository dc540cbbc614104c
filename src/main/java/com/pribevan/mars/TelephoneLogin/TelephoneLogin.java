/*
 * Holds the client-side state of a phone-number login and sends its three requests to MarsAgent:
 * 34 to start, 35 to send a text to a number, and 36 to check the received code, each beginning
 * with the device ID. The setters store values supplied from outside, such as the agent code,
 * expiry and failure count. RequestSendMessage must succeed before VerifyMessage, because it
 * stores the formatted number that request 36 reuses.
 */
package com.pribevan.mars.TelephoneLogin;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;

public class TelephoneLogin {

	private static TelephoneLogin instance = null;
	public static TelephoneLogin Instance() {
		if(instance == null) {
			instance = new TelephoneLogin();
		}
		
		return instance;
	}

	// 
	// Member
	//
	private String iAmNotARobot = "";
	private int messageCount = 0; // 如果服务器没指定, 默认为0
	private	long verifyCodeExpiry = 0; // In system seconds
	private int verifyMessageFailedCount = 0; // 验证简讯时,验证错误的次数
	private String formattedNumber = ""; // 给服务器的时候,已经整理好的号码
	
	// 整理电话号码格式, 再检查是否有错, 有错就不送往服务器
	
	public String GetIAmNotARobot() {
		return iAmNotARobot;
	}
	
	public int GetMessageCount() {
		return messageCount;
	}
	
	public long GetVerifyCodeExpiry() {
		return verifyCodeExpiry;
	}
	
	// 验证码的到期时间显示字符串,过期回传 00:00, 没过期就回传 MM:SS
	public String GetVerifyCodeExpiryCountDownString() {
		String str = "";
		long seconds = UjTools.GetSystemSeconds();
		
		// Example: with an expiry of 1000 and a current time of 940, a remain of 60 seconds is
		// formatted; at 1000 or later the result is "00:00".
		if(seconds < verifyCodeExpiry) {
			long remain = verifyCodeExpiry - seconds;
			str = TelephoneVerify.Instance().ConvertRemainTimeToString(remain);
		} else {
			str = "00:00";
		}
		
		
		return str; 
	}
	
	public int GetVerifyMessageFailedCount() {
		return verifyMessageFailedCount;
	}
	
	public int RequestSendMessage(String agentCode, String phoneNumber) {
		// Returns 1 for an empty or mismatched agent code, 2 for a badly formatted number, and 0
		// once request 35 is sent.
		if(agentCode.equals("")) {
			return 1;
		}
		
		if(!iAmNotARobot.equals(agentCode)) {
			return 1;
		}
			
		String cleanNumber = TelephoneVerify.Instance().TelephoneNumberFixedFormat(phoneNumber);
		if(TelephoneVerify.Instance().PhoneNumberFormatIsError(cleanNumber)) {
			return 2;
		}
		
		// Stored only after the format check passes, so request 36 always carries a number that
		// passed validation.
		formattedNumber = cleanNumber;
		
		NetworkAgentManager.getInstance().sendRequest( NetworkDefine.AgentID.MarsAgent, 35, new String[]{ LoginMgr.Instance().GetDeviceID(), agentCode, formattedNumber } );
		return 0;
	}
	
	public void SetIAmNotARobot(String i_am_not_a_robot) {
		iAmNotARobot = i_am_not_a_robot;
	}
	
	public void SetMessageCount(int count) {
		messageCount = count;
	}
	
	public void SetVerifyCodeExpiry(long seconds) {
		verifyCodeExpiry = seconds;
	}
	
	public void SetVerifyMessageFailedCount(int count) {
		verifyMessageFailedCount = count;
	}

	public int StartTelephoneLogin() {
		NetworkAgentManager.getInstance().sendRequest( NetworkDefine.AgentID.MarsAgent, 34, new String [] { LoginMgr.Instance().GetDeviceID() } );
		return 0;
	}
	
	// 回传错误码
	// 3. 验证码超过验证时效
	// 4. 验证码错误次数大于五
	// 0. 成功
	public int VerifyMessage(String code) {
		long seconds = UjTools.GetSystemSeconds();
		// The default expiry of 0 makes this return 3 until SetVerifyCodeExpiry stores a later
		// time.
		if(seconds >= verifyCodeExpiry) {
			return 3;
		}
		
		// The count is only read here; it changes only through SetVerifyMessageFailedCount, so
		// five or more recorded failures block further requests.
		if(verifyMessageFailedCount >= 5) {
			return 4;
		}
		
		NetworkAgentManager.getInstance().sendRequest( NetworkDefine.AgentID.MarsAgent, 36, new String [] { LoginMgr.Instance().GetDeviceID(), code, formattedNumber } );
		
		return 0;
	}
}
