/*
 * Stores row delegates under integer view types. getItemViewType picks a type for each item, and
 * holder creation and filling are routed to the delegate stored under that type.
 */
package com.pribevan.mars.view.rview.base;

import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * The delegates of one adapter, keyed by view type. An item takes the view type of the first
 * delegate that accepts it.
 */
public class UJRViewDelegateManager<T> {
    private final SparseArray<UJRViewItemDelegateBase<T>> delegates = new SparseArray<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public UJRViewDelegateManager<T> addDelegate(UJRViewItemDelegateBase<T> delegate) {
        // Uses the current count as the key, so delegates added this way get 0, 1, 2 and so on. A
        // key already present is overwritten by SparseArray.put.
        return addDelegate(delegates.size(), delegate);
    }

    public UJRViewDelegateManager<T> addDelegate(int viewType, UJRViewItemDelegateBase<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    public UJRViewItemDelegateBase<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

    public int getItemViewType(T item, int position) {
        // SparseArray iterates in ascending key order, so the first match means the lowest view
        // type, not the first added. With accepting delegates under keys 5 and 2, 2 is returned.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No delegate takes the item at position " + position);
    }

    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {
        // An unknown view type makes get return null, and this call then throws a
        // NullPointerException.
        getItemViewDelegate(viewType).onViewHolderCreated(parent, holder, viewType);
    }

    public void fillItem(UJRViewHolder holder, T item, int position) {
        // The holder's own view type chooses the delegate, so the holder must have been created
        // for the type this item maps to.
        getItemViewDelegate(holder.getItemViewType()).fillItem(holder, item, position);
    }
}
