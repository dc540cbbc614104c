/*
 * Bridges Instagram photo sharing between the game and Android. SharePhoto launches
 * PlatformProxyActivity on the UI thread with the image path, and results come back as message
 * codes "1", "2" or "3" through DoMessageProcess. The constructor maps each code to a public
 * MsgProcess method by reflection, and DoMessageProcess invokes that method on the shared
 * instance, which forwards the message array to the static Callback listener. With no listener
 * set, each of the three results is only logged as an error.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InstagramPlatform
{
	public interface MessageProcess
	{
		// 分享申請成功
		public void doInstagramCallbackOnSuccess(String[] message);
		
		// 取消分享
		public void doInstagramCallbackOnCancel(String[] message);
		
		// 執行錯誤
		public void doInstagramCallbackOnError(String[] message);
	}
	
	private static InstagramPlatform sharedInstance = null;
	
	// 記錄onMessage後對應要執行的函數("String": onMessage，"Method": 對應要執行的函數)
	private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());
	
	public static MessageProcess Callback = null;
	public static String INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG = "3";
	
	public static String SharePhoto_API = "SharePhoto";
	
	public final static int INSTAGRAM_SHAREPHOTO = 1;
	
	public InstagramPlatform()
	{
		try {
			// getMethod finds only public methods, by exact name. Renaming or hiding a MsgProcess
			// method throws NoSuchMethodException here, which is printed and leaves that code and
			// the ones after it unmapped.
			messageMethods.put(INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
			messageMethods.put(INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", String[].class));
			messageMethods.put(INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public static InstagramPlatform Instance()
	{
		if (sharedInstance == null)
			sharedInstance = new InstagramPlatform();
		return sharedInstance;
	}

	// 依類別(Observer Pattern)來設計以取得對應類別之函數，描述來源類別發生事件時要回呼對應物件之對應名稱的函數
	public void DoMessageProcess(String messageName, String[] messages)
	{
		try
		{
			// Wrapping keeps the String[] as one argument to invoke. An unmapped code gives a null
			// Method, and that exception is caught and printed, as are exceptions thrown by the
			// handler.
			Object[] objs = { messages };
			Method method = messageMethods.get(messageName);
			method.invoke(InstagramPlatform.Instance(), objs);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void MsgProcessOnCancel(String[] args)
	{
		if (InstagramPlatform.Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnCancel");
		}
		else
			InstagramPlatform.Callback.doInstagramCallbackOnCancel(args);
	}

	public void MsgProcessOnError(String[] args)
	{
		if (InstagramPlatform.Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnError");
		else
			InstagramPlatform.Callback.doInstagramCallbackOnError(args);
	}

	public void MsgProcessOnSuccess(String[] args)
	{
		if (InstagramPlatform.Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnSuccess");
		}
		else
			InstagramPlatform.Callback.doInstagramCallbackOnSuccess(args);
	}

	public static void SharePhoto(final String path)
	{
		// The Intent is built and started on the UI thread. The bundle tells PlatformProxyActivity
		// which app package to target, which image to share and, through protocol 1, that this is
		// a photo share.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){
			public void run(){
				Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appPackage", "com.instagram.android");
				bundle.putString("imgPath", path);
				bundle.putInt("protocol", INSTAGRAM_SHAREPHOTO);
				intent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivity(intent);

			}
		});

	}


}
