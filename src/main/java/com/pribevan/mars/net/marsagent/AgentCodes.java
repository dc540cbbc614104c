package com.pribevan.mars.net.marsagent;

/**
 * Result codes of the mobile-mail account API, sent by the service as "code" in the replies of
 * commands 80 to 84 (status 0). MailResultHandler maps each to its message.
 */
public class AgentCodes {
	public static final String SUCCESS = "0";
	public static final String OVER_TIME = "1";
	public static final String DB_ERROR = "2";
	public static final String NOT_ALLOW_IP = "3";
	public static final String VERIFY_CODE_ERROR = "4";
	public static final String GAME_CODE_ERROR = "5";
	public static final String NO_SUCH_CHANNEL = "6";
	public static final String WRONG_ACCOUNT_FORMAT = "7";
	public static final String ACCOUNT_NOT_EXIST = "8";
	public static final String WRONG_PASSWORD = "9";
	public static final String ACCOUNT_LOCK = "10";
	public static final String CHANNEL_ERROR = "11";
	public static final String WRONG_PASSWORD_FORMAT = "12";
	public static final String ACCOUNT_EXIST = "13";
	public static final String SEND_MAIL_FAIL = "14";
}
