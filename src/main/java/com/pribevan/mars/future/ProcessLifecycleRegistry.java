/*
 * Keeps its own list of the observers it has added to the process-wide lifecycle from
 * ProcessLifecycleOwner, so duplicates are skipped and clearObservers can remove them all
 * together.
 */
package com.pribevan.mars.future;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pribevan.mars.common.utils.UjSimpleLog;

import java.util.ArrayList;
import java.util.List;

public class ProcessLifecycleRegistry {
    private static ProcessLifecycleRegistry instance = null;
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private final UjSimpleLog log = new UjSimpleLog("MARS-ProcessLifecycle");

    public ProcessLifecycleRegistry() {
        log.LogInfo("Mars Process Lifecycle Observer create");
    }

    /**
     * Creates the shared registry on first call; no lock is taken here.
     */
    public static ProcessLifecycleRegistry getInstance() {
        if (instance == null) {
            instance = new ProcessLifecycleRegistry();
        }
        return instance;
    }

    public void registerLifecycleObserver(LifecycleObserver observer) {
        for (LifecycleObserver lifecycleObserver : this.observers) {
            // If the object is already registered, no need to register it again.
            if (observer.equals(lifecycleObserver)) {
                return;
            }
        }

        // LifecycleRegistry requires the main thread and throws otherwise; the catch only prints
        // the trace, and the observer has already joined the list by then.
        try {
            log.LogDebug("registerLifecycleObserver - " + observer.getClass().getName());
            observers.add(observer);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
            log.LogDebug("lifeCycleObserver count - " + observers.size());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearObservers() {
        log.LogDebug("clearLifeCycleObserver");

        // Each observer is removed from the process lifecycle before the list is emptied, so a
        // later registerLifecycleObserver call can add it again.
        for (LifecycleObserver lifecycleObserver : this.observers) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
        }

        this.observers.clear();
    }
}
