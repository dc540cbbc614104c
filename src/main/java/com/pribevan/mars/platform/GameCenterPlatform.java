/*
 * Keeps Game Center account details for the platform layer. Static setters and getters store the
 * account UID and display name in DictionaryPrefs, and IsBindGameCenter asks LoginMgr whether its
 * bound-platform list has "_GC_". The class extends BasePlatform, whose initialize and login hooks
 * here both report false, and it keeps a lazily created shared instance for reflective message
 * dispatch.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.DictionaryPrefs;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GameCenterPlatform extends BasePlatform
{
	public interface MessageProcess
	{
	}
	
	private static GameCenterPlatform sharedInstance = null;
	// 記錄onMessage後對應要執行的函數("String": onMessage，"Method": 對應要執行的函數)
	private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());
	
	public static MessageProcess Callback = null;
	
	public GameCenterPlatform()
	{
		super(21);
	}
	
	@Override
	protected boolean DoInitialize(Object[] objs) {
		return false;
	}
	
	@Override
	protected boolean DoLogin(Object[] objs) {
		return false;
	}
	
	// 依類別(Observer Pattern)來設計以取得對應類別之函數，描述來源類別發生事件時要回呼對應物件之對應名稱的函數
	public void DoMessageProcess(String messageName, String[] messages)
	{
		try {
			// The String[] is wrapped in an Object[] so Method.invoke passes it as the single
			// parameter instead of spreading its elements as arguments. An unknown name yields a
			// null Method, and the resulting exception is caught and printed.
			Object[] objs = { messages };
			Method method = messageMethods.get(messageName);
			method.invoke(GameCenterPlatform.Instance(), objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static GameCenterPlatform Instance()
	{
		if (sharedInstance == null)
			sharedInstance = new GameCenterPlatform();
		return sharedInstance;
	}
	
	public static void SetGameCenterAccountUID(String AccountUID)
	{
		DictionaryPrefs.getInstance().setString("GameCenter_Uid", AccountUID);
	}
	
	public static String GetGameCenterAccountUID()
	{
		// Returns an empty string when no UID has been stored.
		return DictionaryPrefs.getInstance().getString("GameCenter_Uid", "");
	}
	
	public static void SetGameCenterDisplayName(String DisplayName)
	{
		DictionaryPrefs.getInstance().setString("GameCenter_Display_Name", DisplayName);
	}
	
	public static String GetGameCenterDisplayName()
	{
		return DictionaryPrefs.getInstance().getString("GameCenter_Display_Name", "");
	}
	
	public static boolean IsBindGameCenter()
	{
		return LoginMgr.Instance().GetBindPlatformList().has("_GC_");
	}
}
