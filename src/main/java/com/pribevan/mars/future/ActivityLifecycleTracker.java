/*
 * Hooks into an Application as its activity-lifecycle and component callbacks, keeps a stack of
 * created activities that are not yet destroyed, and relays lifecycle events to registered
 * ActivityLifecycleListener objects. registerPluginActivity must run first: it takes the activity
 * from MarsMain, records its local class name, and registers this tracker with that activity's
 * Application. Every event handler then compares the incoming activity's local class name with the
 * recorded one and calls each listener only on a match, so two live instances of the same activity
 * class both reach the listeners. Configuration changes log the captured activity's display
 * metrics.
 */
package com.pribevan.mars.future;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    /**
     * Shared tracker, created on the first getInstance call.
     */
    private static ActivityLifecycleTracker instance = null;
    /**
     * Activity taken from MarsMain by registerPluginActivity; its Application is the one this
     * tracker is registered with, and a non-null value means the tracker is hooked in.
     */
    private Activity currentActivity = null;
    // Local class name of the SDK's init activity; only its events are forwarded to the callbacks.
    private String sdkInitActivityName = null;
    /**
     * Log tag for every message from this tracker.
     */
    private final UjSimpleLog log = new UjSimpleLog("MARS-ActivityLifecycle");
    /**
     * Every activity seen in onActivityCreated, in creation order; onActivityDestroyed removes it
     * again, so the top is the most recently created activity still alive.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    /**
     * Listeners relayed to in registration order; registerCallback keeps out any listener equal to
     * one already present.
     */
    private final List<ActivityLifecycleListener> callbacks = new ArrayList<>();

    /**
     * Public, so instances other than the one from getInstance can be built; only an instance
     * handed to the Application by registerPluginActivity receives events.
     */
    public ActivityLifecycleTracker() {
        log.LogInfo("Mars Activity Lifecycle Observer create");
    }

    /**
     * Creates the tracker on first call; the null check is repeated under the class lock so that
     * two threads passing the outer check together construct it only once.
     */
    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleTracker.class) {
                if (instance == null)
                {
                    instance = new ActivityLifecycleTracker();
                }
            }
        }
         return instance;
    }

    /**
     * Stack.add appends, so the new activity becomes the top of the stack.
     */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
        log.LogDebug("activityStack size - " + this.activityStack.size());
    }

    /**
     * contains compares with equals, so registering the same listener twice leaves a single entry
     * and it is called once per event.
     */
    public void registerCallback(ActivityLifecycleListener callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * True once registerPluginActivity has captured an activity.
     */
    public boolean hasPluginActivity() {
        return this.currentActivity != null;
    }

    /**
     * Unhooking from the previous activity's Application first means repeated calls do not leave
     * this tracker registered more than once.
     */
    public void registerPluginActivity() {
        if (this.currentActivity != null) {
            log.LogDebug("unregisterActivityLifecycleCallbacks - " + this.sdkInitActivityName);
            // Unregistering uses the old activity's Application, read before currentActivity is
            // overwritten below.
            this.currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            this.currentActivity.getApplication().unregisterComponentCallbacks(this);
        }

        // If GetActivity returns null, the next line throws NullPointerException before anything
        // is registered again, and the old registration has already been dropped.
        this.currentActivity = MarsMain.Instance().GetActivity();
        // Stored once here; every handler below matches incoming activities against this name
        // rather than against the activity object.
        this.sdkInitActivityName = this.currentActivity.getLocalClassName(); // activity class name
        this.currentActivity.getApplication().registerActivityLifecycleCallbacks(this);
        this.currentActivity.getApplication().registerComponentCallbacks(this);
        log.LogDebug("registerPluginActivity - " + this.currentActivity.getLocalClassName());
    }

    /**
     * Compares by reference and removes only the first match; the break is needed because changing
     * activityStack while the for-each loop continues would throw ConcurrentModificationException.
     * An activity not in the stack leaves it unchanged.
     */
    public void removeActivity(Activity activity) {
        for (Activity item : activityStack) {
            if (item == activity) {
                log.LogDebug("remove activity from stack - " + activity.getLocalClassName());
                this.activityStack.remove(item);
                break;
            }
        }
        log.LogDebug("activityStack size - " + this.activityStack.size());
     }

    /**
     * Application.ActivityLifecycleCallbacks implementation
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        log.LogDebug("onActivityCreated - " + activity.getLocalClassName());

        // Every created activity is pushed, whatever its class; only the matching one is relayed
        // below.
        pushActivity(activity);

        // Calling equals on the incoming name handles a null sdkInitActivityName by returning
        // false, so nothing is relayed before registerPluginActivity has stored a name.
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Created - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                // Listeners run in registration order on the thread that delivered the callback,
                // and a listener that throws stops the ones after it from running.
                callback.onActivityCreated(activity, bundle);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log.LogDebug("Detect Activity Destroyed - " + activity.getLocalClassName());
        // The stack entry is dropped for any destroyed activity, matching or not.
        removeActivity(activity);

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogErr("Detect SdkInit Activity Destroyed - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityDestroyed(activity);
            }
        }
    }

    /**
     * Resumed, paused, started and stopped events are relayed only for the matching class; other
     * activities are logged and otherwise ignored.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        log.LogDebug("onActivityResumed - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Resumed - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log.LogDebug("onActivityPaused - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Paused - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log.LogDebug("onActivityStopped - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Stopped - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log.LogDebug("onActivityStarted - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity Started - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        log.LogDebug("onActivitySaveInstanceState - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity SaveInstanceState - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivitySaveInstanceState(activity, bundle);
            }
        }
    }
    /**
     * End of Application.ActivityLifecycleCallbacks implementation
     */

    @Override
    public void onActivityPreCreated(Activity activity, Bundle bundle){
        // Android calls the Pre and Post handlers only on API 29 and later, so on older devices
        // listeners receive just the plain events.
        log.LogDebug("onActivityPreCreated - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity PreCreated - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPreCreated(activity, bundle);
            }
        }
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle bundle) {
        log.LogDebug("onActivityPostCreated - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity PostCreated - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPostCreated(activity, bundle);
            }
        }
    }

    /**
     * Pre and Post relays from here down log nothing, except onActivityPreDestroyed, which logs
     * every activity, and onActivityPostDestroyed, which logs only matches.
     */
    @Override
    public void onActivityPreStarted(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPreStarted(activity);
            }
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPostStarted(activity);
            }
        }
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPreResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPostResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPrePaused(activity);
            }
        }
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPostPaused(activity);
            }
        }
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPreStopped(activity);
            }
        }
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPostStopped(activity);
            }
        }
    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle bundle) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPreSaveInstanceState(activity, bundle);
            }
        }
    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle bundle) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPostSaveInstanceState(activity, bundle);
            }
        }
    }

    @Override
    public void onActivityPreDestroyed(Activity activity){
        log.LogDebug("onActivityPreDestroyed - " + activity.getLocalClassName());

        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPreDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityPostDestroyed(Activity activity){
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            log.LogDebug("Detect SdkInit Activity PostDestroyed - " + activity.getLocalClassName());

            for (ActivityLifecycleListener callback : callbacks) {
                callback.onActivityPostDestroyed(activity);
            }
        }
    }

    /**
     * ComponentCallbacks implementation
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
         // Metrics are read from the captured activity's resources; the configuration argument
         // itself is not read.
         log.LogDebug("Activity - onConfigurationChanged");
        if (hasPluginActivity()) {
            DisplayMetrics displayMetrics = this.currentActivity.getResources().getDisplayMetrics();
            log.LogInfo("DisplayMetrics: " + displayMetrics.toString() + ", heightPixels: " + displayMetrics.heightPixels + ", widthPixels: " + displayMetrics.widthPixels + ", densityDpi: " + displayMetrics.densityDpi);
        }
    }

    @Override
    public void onLowMemory() {
         // Only logs; no activity or listener is touched.
         log.LogWarn("Activity - onLowMemory");
    }

    /**
     * End of ComponentCallbacks implementation
     */
}
