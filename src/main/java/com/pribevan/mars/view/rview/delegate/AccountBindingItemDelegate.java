package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

/**
 * Binding-list rows: accepts every platform item; the frame supplies the layout and the filling.
 */
public abstract class AccountBindingItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem> {
    @Override
    public boolean isForViewType(SinglePlatformItem item, int position) {
        return true;
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {

    }
}
