package com.pribevan.mars.AndroidJava;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.core.plugin.PluginBase;

/**
 * Android host plugin for native Android games: the SDK's messages reach the game in-process,
 * through the platforms' Callbacks or else the game's listener.
 */
public class AndroidPlugin extends PluginBase {

	public AndroidPlugin(Activity activity, String serviceName, OperationListener listener) {
		super(activity, serviceName);
		MarsMain.Instance().SetOperation(new AndroidOperation(listener));
	}
}
