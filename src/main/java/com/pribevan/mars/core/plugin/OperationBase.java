/*
 * Holds the shared constants and the two dispatch entry points that a concrete operation class
 * implements. The PLUGIN_ ints identify the host kind, and PluginBase logs them by name. The
 * string constants are agent ids: SendMessage addresses an agent by one of these string ids, while
 * SendMessageWithPlatformId takes an int platform id.
 */
package com.pribevan.mars.core.plugin;

public abstract class OperationBase {

	public final static int PLUGIN_NULL = 0;
	public final static int PLUGIN_NATIVE = 1;
	public final static int PLUGIN_UNITY = 2;
	public final static int PLUGIN_UNREAL = 3;
	/**
	 * Both markers are protected and not final, so a subclass can read them or reassign them.
	 */
	protected static String separator = "@@@";
	protected static String nullPlaceholder = "###";

	public final static String EXTENDED_PLATFORM_ONE_STORE_AGENT = "101";
	public final static String EXTENDED_PLATFORM_DMM_AGENT = "102";
	public final static String EXTENDED_PLATFORM_DMM_APP_STORE_AGENT = "103";
	public final static String EXTENDED_PLATFORM_PGS_AGENT = "104";
	public final static String EXTENDED_PLATFORM_EROLABS_AGENT = "105";

	//額外放置其他平台登入擴充方式
	public final static String PLATFORM_EXTENDED_AGENT = "12";

	public final static String PLATFORM_MARS_AGENT = "1";
	public final static String PLATFORM_GOOGLE_AGENT = "2";
	public final static String PLATFORM_PRIBEVAN_AGENT = "3";
	public final static String PLATFORM_FACEBOOK_AGENT = "4";
	public final static String PLATFORM_TWITTER_AGENT = "6";
	public final static String PLATFORM_INSTAGRAM_AGENT = "8";
	public final static String PLATFORM_MOBILEMAIL_AGENT = "9";
	public final static String PLATFORM_TELEPHONE_LOGIN_AGENT = "11";
	public final static String PLATFORM_APPLE_AGENT = "13";
	public final static String PLATFORM_MAIL_VERIFY_AGENT = "14";
	public final static String PLATFORM_SELECT_PHOTO_AGENT = "15";
	public final static String PLATFORM_MOJOY_AGENT = "16";
	public final static String NOTIFICATION_AGENT = "17";
	public final static String NETWORK_STATE_AGENT = "18";
	public final static String PLATFORM_SOCIAL_MEDIA_AGENT = "19";

	public final static String GIFT_CODE_AGENT = "20";
	public final static String PERMISSIONMANARGER_AGENT = "0";
	public final static String PLATFORM_TELEPHONE_VERIFY_AGENT = "7";

	/**
	 * The agent is chosen by one of the string ids above; DialogFrameManager.close, for example,
	 * passes PLATFORM_MARS_AGENT with an empty argument array.
	 */
	public abstract void SendMessage(String agentID, String request_name,
									 String argument[]);
	public abstract void SendMessageWithPlatformId(int platformId, String request_name,
												   String argument[]);

}
