/*
 * Relaunches the app inside a Unity host. It finds the current Activity through reflection on
 * UnityPlayer's static currentActivity field, then starts the app's launch intent and kills the
 * process on a new thread, while the calling thread finishes the activity.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import java.lang.reflect.Field;

public class AppRestarter
{
    private Field field; // an Object's Field
    private Activity activity; // the Activity extracted from field
    private Class<?> UnityPlayer;
    /**
     * The field is static, so the object passed to get is ignored; on any failure the error is
     * logged and activity keeps its earlier value, null on a fresh instance.
     */
    void resolveActivity() {
        try
        {
            UnityPlayer =  Class.forName("com.unity3d.player.UnityPlayer");
            field = UnityPlayer.getField("currentActivity");
            activity = (Activity) field.get(UnityPlayer);

        }
        catch (Exception e)
        {
            UjLog.LogInfo(e.toString());
        }
    } // resolveActivity

    public void restartApp() {
        resolveActivity();

        new Thread()
        {
            public void run()
            {
                AppRestarter.this.activity.startActivity(AppRestarter.this.activity.getBaseContext().getPackageManager().
                        getLaunchIntentForPackage( AppRestarter.this.activity.getBaseContext().getPackageName()).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Killing the process ends this instance right after startActivity; the relaunch
                // comes from the intent just started.
                Process.killProcess(Process.myPid());
            }
        }.start();
        activity.finish();

    } // restartApp

    public AppRestarter()
    {

    }
}
