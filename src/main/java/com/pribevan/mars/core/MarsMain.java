/*
 * Gives callers one access point for the active plugin and the current operation. Activity,
 * context and main layout lookups are passed through to PluginBase.Instance(). Outgoing messages
 * go to the OperationBase stored by SetOperation, and are dropped when none has been set. The
 * plugin type is chosen by comparing the plugin's exact runtime class.
 */
package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.unreal.UjMarsUnrealPlugin;

public class MarsMain
{
	/**
	 * Created lazily on the first Instance() call without locking, so the first call should not
	 * race across threads.
	 */
	protected static MarsMain instance;
	public static MarsMain Instance()
	{
		if (instance == null) {
			instance = new MarsMain();
		}
		return instance;
	}

	private OperationBase operation = null;

	public PluginBase GetPlugin()
	{
		return PluginBase.Instance();
	}

	public void SetOperation(OperationBase op)
	{
		operation = op;
		// Each call also starts the Facebook event logger and logs an app activation event, so
		// calling it twice logs two activations.
		FacebookManager.getInstance().initEventLogger();
		FacebookManager.getInstance().logEvent("fb_mobile_activate_app");
	}

	public OperationBase GetOperation()
	{
		return operation;
	}

	public Activity GetActivity()
	{
		return PluginBase.Instance().GetActivity();
	}

	// 1: Android plugin, 3: Unreal plugin, 2: any other plugin
	public int GetPluginType()
	{
		// equals on the Class means subclasses of AndroidPlugin or UjMarsUnrealPlugin fall through
		// to PLUGIN_UNITY.
		if (GetPlugin().getClass().equals(AndroidPlugin.class)) {
			return OperationBase.PLUGIN_NATIVE;
		} else if (GetPlugin().getClass().equals(UjMarsUnrealPlugin.class)) {
			return OperationBase.PLUGIN_UNREAL;
		} else
		{
			return OperationBase.PLUGIN_UNITY;
		}
	}

	public Context GetContext()
	{
		return PluginBase.Instance().GetContext();
	}

	public FrameLayout MainLayout()
	{
		return PluginBase.Instance().MainLayout();
	}

	public void SendMessage(String msg, String level, String[] param)
	{
		if (operation != null)
			operation.SendMessage(msg, level, param);
	}

	public void SendMessageWithPlatformId(int platformId, String msg, String[] param)
	{
		if (operation != null)
			operation.SendMessageWithPlatformId(platformId, msg, param);
	}

	public void SendExtendMessage(String level, String[] param)
	{
		if (operation != null)
			operation.SendMessage(OperationBase.PLATFORM_EXTENDED_AGENT, level, param);
	}

	public LayoutInflater LayoutInflater()
	{
		return LayoutInflater.from(GetContext());
	}

	public View LayoutInflate(int layoutId, ViewGroup parent)
	{
		return LayoutInflater().inflate(layoutId, parent);
	}

}
