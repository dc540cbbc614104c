/*
 * Binds the Unity bridge: construction installs a UnityOperation into MarsMain so outgoing
 * messages go to Unity, registers two message slots that switch the FrameViewFactory frame, and
 * pins the app's font scale to 1.0 so the system text-size setting does not scale text.
 */
package com.pribevan.mars.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.core.view.MessageArgs;
import com.pribevan.mars.view.FrameViewFactory;

public class UnityPlugin extends PluginBase {
    private UnityOperation _operation = null;

    public UnityPlugin(Activity activity, String serviceName){
        super(activity, serviceName);
        // The processor fields are initialized after super returns and before this body runs, so
        // the references stored here are not null; slot numbers are read from the static MESSAGE_
        // constants at construction.
        messageProcessors[MESSAGE_OPEN_MAIN_FRAME] = _msgProcesser_OpenMainFrame;
        messageProcessors[MESSAGE_OPEN_WEB_FRAME] = _msgProcesser_OpenWebFrame;

        // Any exception in this block is printed and swallowed, so construction still completes,
        // possibly without the operation installed or the font scale applied.
        try {
            _operation = new UnityOperation();

            MarsMain.Instance().SetOperation(_operation);
            Configuration configuration = this.GetContext().getResources().getConfiguration();
            configuration.fontScale = 1.0f; //0.85 small size, 1 normal size, 1,15 big etc
            // Up to API 24, scaledDensity is rebuilt from the display metrics: with density 2.0
            // and fontScale 1.0 it becomes 2.0, so sp units match dp.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                DisplayMetrics metrics = new DisplayMetrics();
                //noinspection deprecation
                this.GetActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                //noinspection deprecation
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                //noinspection deprecation
                this.GetContext().getResources().updateConfiguration(configuration, metrics);
            } else {
                //noinspection deprecation
                this.GetContext().getResources().updateConfiguration(configuration,
                        this.GetContext().getResources().getDisplayMetrics());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private PluginBase.MessageProcessor _msgProcesser_OpenMainFrame = new PluginBase.MessageProcessor() {
        @Override
        public void process(MessageArgs args) {
            FrameViewFactory.getInstance().switchToFrame(1);
        }
    };


    private PluginBase.MessageProcessor _msgProcesser_OpenWebFrame = new PluginBase.MessageProcessor() {
        @Override
        public void process(MessageArgs args) {
            FrameViewFactory.getInstance().switchToFrame(3);
        }
    };

    public static int MESSAGE_OPEN_MAIN_FRAME = 0;
    public static int MESSAGE_OPEN_WEB_FRAME = 1;
    public static int MESSAGE_OPEN_FIRSTLOGIN_PANEL = 2;
    /**
     * Left without an initializer, so it holds 0, the same slot number as MESSAGE_OPEN_MAIN_FRAME.
     */
    public static int MESSAGE_SEND_SESSION_TO_UNITY;
}
