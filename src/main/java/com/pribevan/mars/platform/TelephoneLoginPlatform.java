/*
 * Holds the message ids the telephone-login agent uses and passes each setter straight to the
 * TelephoneLogin singleton. It keeps no state of its own besides its lazily created instance.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneLogin.TelephoneLogin;

/**
 * Facade over TelephoneLogin for the Mars replies, and the message ids of the telephone-login
 * agent ("11").
 */
public class TelephoneLoginPlatform
{
	public static String TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT = "1";
	public static String TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT = "2";
	public static String TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT = "3";

	private static TelephoneLoginPlatform sharedInstance = null;

	public static TelephoneLoginPlatform Instance() {
		if (sharedInstance == null)
			sharedInstance = new TelephoneLoginPlatform();
		return sharedInstance;
	}

	/**
	 * Each setter only forwards its argument to TelephoneLogin.Instance(); nothing is stored or
	 * checked here.
	 */
	public void SetIAmNotARobot(String i_am_not_a_robot)
	{
		TelephoneLogin.Instance().SetIAmNotARobot(i_am_not_a_robot);
	}

	public void SetMessageCount(int count)
	{
		TelephoneLogin.Instance().SetMessageCount(count);
	}

	public void SetVerifyCodeExpiry(long seconds)
	{
		TelephoneLogin.Instance().SetVerifyCodeExpiry(seconds);
	}

	public void SetVerifyMessageFailedCount(int count)
	{
		TelephoneLogin.Instance().SetVerifyMessageFailedCount(count);
	}
}
