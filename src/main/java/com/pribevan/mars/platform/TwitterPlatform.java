/*
 * Registers as platform 6, starts TwitterManager's login when the network is reachable, and stores
 * the linked account's uid, display name and photo URL. Agent messages are routed by id through a
 * table of reflected public handlers. Each handler forwards its args to the static Callback, or
 * logs an error when none is set. Account fields live in two stores: DictionaryPrefs holds the
 * local values under plain keys, and SystemSetting holds copies under the same keys prefixed with
 * SYS_. The getters read through Load, which picks between the two.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.twitter.TwitterManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Twitter platform (id 6). Login, bind and unbind go through TwitterManager's OAuth flow; its
 * results reach the game on agent "6".
 */
public class TwitterPlatform extends BasePlatform {
	private static TwitterPlatform instance = null;

	public static String TWITTER_PLATFORM_POST_TWEET_SUCCEEDED = "1";
	public static String TWITTER_PLATFORM_POST_TWEET_FAILED    = "2"; // argv[0]: Twitter error code
	public static String TWITTER_PLATFORM_LOGIN_VERIFY_FAILED  = "3"; // argv[0]: "RAT" + Twitter error code

	public static MessageProcess Callback = null;

	public interface MessageProcess {
		void doTwitterEventPostTweetSucceeded(String[] args);
		void doTwitterEventPostTweetFailed(String[] args);
		void doTwitterEventLoginVerifyFailed(String[] args);
	}

	/**
	 * Filled in the constructor. The handlers are found by name with getMethod, which sees only
	 * public methods, so renaming a handler drops its entry.
	 */
	private Map<String, Method> twitterMessageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

	public TwitterPlatform() {
		super(6);

		try {
			twitterMessageHandlers.put(TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, getClass().getMethod("MsgProcessPostTweetSucceeded", String[].class));
			twitterMessageHandlers.put(TWITTER_PLATFORM_POST_TWEET_FAILED, getClass().getMethod("MsgProcessPostTweetFailed", String[].class));
			twitterMessageHandlers.put(TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, getClass().getMethod("MsgProcessLoginVerifyFailed", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on first call; PlatformMgr registers this instance under id 6.
	 */
	public static TwitterPlatform Instance() {
		if (instance == null)
			instance = new TwitterPlatform();
		return instance;
	}

	public void DoMessageProcess(String strMsg, String[] args) {
		try {
			// An id with no entry yields null, and the resulting exception is caught and printed.
			// args is wrapped so that invoke treats the array as one argument.
			twitterMessageHandlers.get(strMsg).invoke(Instance(), new Object[]{args});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void MsgProcessPostTweetSucceeded(String[] args) {
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventPostTweetSucceeded");
		else
			Callback.doTwitterEventPostTweetSucceeded(args);
	}

	public void MsgProcessPostTweetFailed(String[] args) {
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventPostTweetFailed");
		else
			Callback.doTwitterEventPostTweetFailed(args);
	}

	public void MsgProcessLoginVerifyFailed(String[] args) {
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterEventLoginVerifyFailed");
		else
			Callback.doTwitterEventLoginVerifyFailed(args);
	}

	@Override
	protected boolean DoInitialize(Object[] args) {
		UjLog.LogInfo("TwitterPlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] args) {
		// Returns false before any log line or OAuth call when checkNetwork reports no network.
		if (!NetworkAgentManager.getInstance().checkNetwork())
			return false;

		UjLog.LogInfo("TwitterPlatform : do login");
		// The OAuth page (frame 126) completes it through TwitterManager.completeLogin.
		TwitterManager.getInstance().login();
		return true;
	}

	public static boolean IsBindTwitter() {
		// Asks LoginMgr on every call; the result is true only while its bind list has the key
		// _TW_.
		return LoginMgr.Instance().GetBindPlatformList().has("_TW_");
	}

	// With USE_SYSTEM_DATA on, a non-empty SYS value wins over the local one, as for Google.
	private static String Load(String key) {
		String value = DictionaryPrefs.getInstance().getString(key, "");
		// Example: a local value "a" and a SYS_Twitter_Uid of "b" give "b" when USE_SYSTEM_DATA is
		// on and "a" when it is off; an empty SYS value falls back to "a".
		if (MarsDefine.USE_SYSTEM_DATA && !SystemSetting.getInstance().getValue("SYS_" + key).equals(""))
			value = SystemSetting.getInstance().getValue("SYS_" + key);
		return value;
	}

	public static String GetTwitterAccountUID() {
		return Load("Twitter_Uid");
	}

	public static String GetTwitterAccountDisplayName() {
		return Load("Twitter_Display_Name");
	}

	public static String GetTwitterAccountPhotoURL() {
		return Load("Twitter_Photo_Url");
	}

	/**
	 * The setters write only the local store. The SYS_ copies are written separately and, when
	 * non-empty with USE_SYSTEM_DATA on, take the place of these values in the getters.
	 */
	public static void SetTwitterAccountUID(String value) {
		DictionaryPrefs.getInstance().setString("Twitter_Uid", value);
	}

	public static void SetTwitterAccountDisplayName(String value) {
		DictionaryPrefs.getInstance().setString("Twitter_Display_Name", value);
	}

	public static void SetTwitterAccountPhotoURL(String value) {
		DictionaryPrefs.getInstance().setString("Twitter_Photo_Url", value);
	}

	/**
	 * Writing an empty string here lets the getters fall back to the local value.
	 */
	public static void SetSysTwitterAccountUID(String value) {
		SystemSetting.getInstance().setValue("SYS_Twitter_Uid", value);
	}

	public static void SetSysTwitterAccountDisplayName(String value) {
		SystemSetting.getInstance().setValue("SYS_Twitter_Display_Name", value);
	}

	public static void SetSysTwitterAccountPhotoURL(String value) {
		SystemSetting.getInstance().setValue("SYS_Twitter_Photo_Url", value);
	}
}
