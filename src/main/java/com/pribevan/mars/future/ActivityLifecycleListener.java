/*
 * Gives every Application.ActivityLifecycleCallbacks method an empty default body, so an
 * implementer overrides only the events it needs. ActivityLifecycleTracker keeps a list of these
 * listeners and calls them only for events of the activity it captured.
 */
package com.pribevan.mars.future;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Since all methods have defaults, an implementation passed to
 * ActivityLifecycleTracker.registerCallback may override just one event, such as
 * onActivityDestroyed.
 */
public interface ActivityLifecycleListener extends Application.ActivityLifecycleCallbacks{

    @Override
    default void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    default void onActivityStarted(Activity activity) {
    }

    @Override
    default void onActivityResumed(Activity activity) {

    }

    @Override
    default void onActivityPaused(Activity activity) {

    }

    @Override
    default void onActivityStopped(Activity activity) {

    }

    @Override
    default void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    default void onActivityDestroyed(Activity activity) {

    }

    /**
     * The Pre and Post variants from here down are called by the platform only on Android 10 (API
     * 29) and later, so code placed in them does not run on older devices.
     */
    @Override
    default void onActivityPreCreated(Activity activity, Bundle bundle) {

    }

    @Override
    default void onActivityPostCreated(Activity activity, Bundle bundle) {

    }

    @Override
    default void onActivityPreStarted(Activity activity) {

    }

    @Override
    default void onActivityPostStarted(Activity activity) {

    }

    @Override
    default void onActivityPreResumed(Activity activity) {

    }

    @Override
    default void onActivityPostResumed(Activity activity) {

    }

    @Override
    default void onActivityPrePaused(Activity activity) {

    }

    @Override
    default void onActivityPostPaused(Activity activity) {

    }

    @Override
    default void onActivityPreStopped(Activity activity) {

    }

    @Override
    default void onActivityPostStopped(Activity activity) {

    }

    @Override
    default void onActivityPreSaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    default void onActivityPostSaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    default void onActivityPreDestroyed(Activity activity) {

    }

    @Override
    default void onActivityPostDestroyed(Activity activity) {

    }
}
