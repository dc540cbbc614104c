/*
 * Hosts the SDK inside the host Activity. The constructor records itself as the process-wide
 * instance and adds a full-screen FrameLayout, then starts the config, network and manager
 * singletons on the UI thread. Other threads reach the main thread through SendMessageToPlugin,
 * which posts a Message whose what value indexes a 256-slot table of MessageProcessor callbacks.
 * The UI-thread block builds that Handler while it holds syncLock and then calls notifyAll, so
 * threads waiting on GetSyncLock() can tell when setup is done. As a lifecycle observer, it tracks
 * foreground state and rechecks pending purchases when the app returns to the foreground.
 */
package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.MarsConfig;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.ConfigData;
import com.pribevan.mars.core.common.utils.CommonUtils;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.view.MessageArgs;
import com.pribevan.mars.googlebilling.BillingManager;
import com.pribevan.mars.future.ActivityLifecycleTracker;
import com.pribevan.mars.future.ProcessLifecycleRegistry;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.FrameViewFactory;

public class PluginBase implements DefaultLifecycleObserver {

	private static PluginBase instance = null;
	private Activity mainActivity = null;
	private FrameLayout mainLayout = null;
	protected final Object syncLock = new Object();

	private int frameId = 0;
	private boolean hidden = false;
	private boolean mIsForeground = false;
	private boolean destroyed = false;

	public PluginBase(Activity activity, String serviceName)
	{
		// This is set before the UI-thread block below, because that block registers instance as
		// the lifecycle observer.
		instance = this;
		mainActivity = activity;
		UjLog.LogInfo("[MarsSDK] Plugin Create With - " + mainActivity.getLocalClassName());

		//提前載入
		try
		{
			// Loads and initializes the class on the constructor's thread; a failure is only
			// logged, so construction goes on.
			Class.forName("android.os.AsyncTask");
		}
		catch(Throwable e)
		{
			UjLog.LogErr("Preload Class Error", true);
		}

		mainLayout = new FrameLayout(activity);
		// Every slot starts as defaultProcessor, which only logs, so an unhandled message id is
		// reported rather than hitting a null entry; subclasses overwrite the slots they handle.
		messageProcessors = new MessageProcessor[256];
		for (int i = 0; i < 256; i++)
		{
			messageProcessors[i] = defaultProcessor;
		}

		// On the UI thread this block runs at once; from any other thread it is posted, the
		// constructor returns first, and GetHandler() returns null until the block has run.
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized(syncLock){

					ActivityLifecycleTracker.getInstance().registerPluginActivity();
					ProcessLifecycleRegistry.getInstance().clearObservers();
					ProcessLifecycleRegistry.getInstance().registerLifecycleObserver(instance);

					LayoutParams layoutparam = new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					// InitService runs before InitInstances, so the config data and the agent URL
					// are set before the managers are created.
					InitService(serviceName);
					InitInstances();


					mainActivity.addContentView(mainLayout, layoutparam);

					// The Handler is bound to the main Looper, so every processor runs on the UI
					// thread; msg.what must be 0 to 255, or the table lookup throws
					// ArrayIndexOutOfBoundsException.
					handler = new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							MessageArgs args = (MessageArgs)msg.obj;
							messageProcessors[msg.what].process(args);
						}
					};
					syncLock.notifyAll();
				}
			}
		});

		// Used only for the log line; any value outside the four PLUGIN_ constants keeps the
		// UnknowPlugin label.
		int pluginType = MarsMain.Instance().GetPluginType();
		String pluginS = "UnknowPlugin";
		switch(pluginType)
		{
			case OperationBase.PLUGIN_NATIVE:
				pluginS = "NativePlugin";
				break;

			case OperationBase.PLUGIN_UNITY:
				pluginS = "UnityPlugin";
				break;

			case OperationBase.PLUGIN_UNREAL:
				pluginS = "UnrealPlugin";
				break;

			case OperationBase.PLUGIN_NULL:
				pluginS = "UnknowPlugin";
				break;
		}

		UjLog.LogInfo("[MarsSDK] Set plugin for => " + pluginS);
	}

	public static PluginBase Instance(){
		return instance;
	}

	public Activity GetActivity(){
		if(mainActivity != null)
			return mainActivity;

		throw new NullPointerException("MarsSDK init activity is not alive, please check your activity lifecycle.");
	}

	public Context GetContext(){

		if(mainActivity != null)
			return mainActivity;

		throw new NullPointerException("MarsSDK init activity is not alive, please check your activity lifecycle.");
	}

	private Handler handler = null;
	public Handler GetHandler()
	{
		return handler;
	}

	public Object GetSyncLock()
	{
		return syncLock;
	}

	protected void InitInstances()
	{
		FrameViewFactory.getInstance();
		WaitProgressManager.Instance();
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
		MarsDefines.loadClientSettings();
		CommonUtils.getInstance();
		PlatformMgr.Instance();
	}

	protected void InitService(String serviceName)
	{
		ConfigData.getInstance().init(serviceName);
		// The MarsAgent URL is set before the InitSDK request goes to that same agent, and the
		// client setting status is reset to NONE just before the request is sent.
		NetworkAgentManager.getInstance().setAgentUrl(NetworkDefine.AgentID.MarsAgent, LoginMgr.Instance().GetServiceURL());
		MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_NONE;
		NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 0, new String[] { LoginMgr.Instance().GetDeviceID(), "InitSDK" });
	}
	
	protected MessageProcessor defaultProcessor = new MessageProcessor() {
		@Override
		public void process(MessageArgs args) {
			UjLog.LogErr("!!!!! None process message");
		}
	};
	protected MessageProcessor[] messageProcessors;

	public interface MessageProcessor {
		void process(MessageArgs args);
	}

	public FrameLayout MainLayout() {
		return mainLayout;
	}

	public void SendMessageToPlugin(int messageId, String args[]) {
		GetHandler().obtainMessage(messageId, new MessageArgs(args)).sendToTarget();
	}

	/**
	 * Returning true consumes every touch, so touches stop at a view with this listener and never
	 * reach the views beneath it.
	 */
	protected View.OnTouchListener BlockTouchEvent =
			new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			};
	/**
	 * Setting any click listener makes a view clickable, so this empty one absorbs clicks without
	 * acting on them.
	 */
	protected View.OnClickListener BlockClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	@Override
	public void onCreate(@NonNull LifecycleOwner owner) {
		UjLog.LogDebug("Main - ON_CREATE");
	}

	@Override
	public void onPause(@NonNull LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onPause(owner);
		UjLog.LogDebug("Main - ON_PAUSE");
		// Clearing the flag lets the next onResume treat the return as a move to the foreground.
		mIsForeground = false;
		mainActivity.onWindowFocusChanged(false);
	}

	@Override
	public void onResume(@NonNull LifecycleOwner owner) {
		DefaultLifecycleObserver.super.onResume(owner);
		UjLog.LogDebug("Main - ON_RESUME.");
		mainActivity.onWindowFocusChanged(true);
		// The purchase query runs only on the first resume ever or the first resume after a pause,
		// and only when BillingManager reports a pending purchase; for example, pause, resume,
		// resume queries at most once.
		if (!mIsForeground) {
			mIsForeground = true;
			if (BillingManager.getInstance().hasPendingPurchase()) {
				UjLog.LogDebug("Detect App To Foreground, query purchase..");
				BillingManager.getInstance().queryPurchases();
			}
		}
	}

	public void setLogThreshold(int logThreshold) {
		MarsConfig.Debug_Threshold = logThreshold;
	}
}
