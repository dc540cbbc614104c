package com.pribevan.mars.unreal;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.core.plugin.PluginBase;

/**
 * Android host plugin for Unreal builds. It registers an UnrealOperation that is given this
 * plugin, and relays the OperationListener callbacks to native code.
 */
public class UjMarsUnrealPlugin extends PluginBase implements OperationListener {
  private static UjMarsUnrealPlugin instance;

  /**
   * Returns the single instance. After the first successful call, activity and serviceName are
   * ignored.
   */
  public static UjMarsUnrealPlugin createPlugin(Activity activity, String serviceName) {
    if (UjMarsUnrealPlugin.instance == null)
      UjMarsUnrealPlugin.initPlugin(activity, serviceName);

    return UjMarsUnrealPlugin.instance;
  }

  public static void initPlugin(Activity activity, String serviceName) {
    if (UjMarsUnrealPlugin.instance == null)
      UjMarsUnrealPlugin.instance = new UjMarsUnrealPlugin(activity, serviceName);
  }


  /**
   * There is no exception handling here, so a failure leaves instance null and the next
   * createPlugin call tries again.
   */
  private UjMarsUnrealPlugin(Activity activity, String serviceName) {
    super(activity, serviceName);

    MarsMain.Instance().SetOperation(new UnrealOperation(this));

    final Configuration configuration = this.GetContext().getResources().getConfiguration();
    // Pinned to 1.0 so the system font size does not scale SDK text. On N and below, scaledDensity
    // is rebuilt to match.
    configuration.fontScale = 1.0f; //0.85 small size, 1 normal size, 1,15 big etc

    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
    {
      final DisplayMetrics metrics = new DisplayMetrics();
      //noinspection deprecation
      GetActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      //noinspection deprecation
      metrics.scaledDensity = configuration.fontScale * metrics.density;
      //noinspection deprecation
      GetContext().getResources().updateConfiguration(configuration, metrics);
    } else {
      //noinspection deprecation
      GetContext().getResources().updateConfiguration(configuration,
          GetContext().getResources().getDisplayMetrics());
    }
  }


  // From OperationListener interface.

  @Override
  public void OnOperationSendMessage(String gameObjectName, String functionName, String[] args) {
    // Callback to C++ code.
    this.nativeSendMessage(gameObjectName, functionName, args);
  }

  @Override
  public void OnOperationSendMessageWithPlatformId(int platform, String functionName, String[] args) {
    // Callback to C++ code.
    this.nativeSendMessageWithPlatformId(platform,functionName, args);
  }


  // Methods with native implementation.

  // Callback to C++ code.
  public native void nativeSendMessage(String gameObjectName, String functionName, String[] args);

  // Callback to C++ code.
  public native void nativeSendMessageWithPlatformId(int platform, String functionName, String[] args);
}
