/*
 * LiveData that hands each value set with setValue to observers at most once. A shared pending
 * flag is consumed by the first observer callback that sees it, so redelivery after re-subscribe
 * or lifecycle changes is dropped.
 */
package com.pribevan.mars.googlebilling.callbacks;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleEventLiveData<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        if (hasActiveObservers()) { }

        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // compareAndSet lets exactly one wrapped observer take each value. With several
                // observers, only the first notified receives it.
                if (pending.compareAndSet(true, false))
                    observer.onChanged(t);
            }
        });
    }

    @Override
    public void setValue(T t) {
        // Set before super.setValue, because the library dispatches to active observers inside
        // that call.
        pending.set(true);
        super.setValue(t);
    }
}
