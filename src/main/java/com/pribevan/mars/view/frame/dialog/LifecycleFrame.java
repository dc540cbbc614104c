/*
 * Gives dialog content views a lifecycle, so LiveData can be observed against them. The
 * constructor moves the lifecycle to CREATED and then STARTED on the UI thread, and destroy moves
 * it to DESTROYED, after which LiveData drops the observers bound to this owner.
 */
package com.pribevan.mars.view.frame.dialog;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

public class LifecycleFrame implements LifecycleOwner {

    protected LifecycleRegistry lifecycleRegistry;
    protected View rootView;

    public LifecycleFrame(View rootView) {
        lifecycleRegistry = new LifecycleRegistry(this);

        // runOnUiThread runs at once on the UI thread and otherwise posts in call order, so
        // CREATED is always set before STARTED.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
            }
        });
        this.rootView = rootView;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
            }
        });
    }

    /**
     * Resolves an "id" resource by name and searches under rootView; the return type is inferred
     * from the caller.
     */
    protected <T extends View> T findViewByName(String name) {
        int id = UjTools.GetResourceId("id", name);
        return rootView.findViewById(id);
    }

    public void destroy() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
            }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

}
