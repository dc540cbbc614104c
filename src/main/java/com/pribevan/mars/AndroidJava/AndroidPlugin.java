package com.pribevan.mars.AndroidJava;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.unreal.UnrealOperation;

/**
 * Android host plugin for native Android games: the SDK's messages go to the game's listener,
 * in-process.
 */
public class AndroidPlugin extends PluginBase {

	public AndroidPlugin(Activity activity, String serviceName, OperationListener listener) {
		super(activity, serviceName);
		MarsMain.Instance().SetOperation(new UnrealOperation(listener));
	}
}
