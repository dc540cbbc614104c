/*
 * Binds the account-binding list's SinglePlatformItem rows. It adds nothing to UJRViewAdapterBase
 * beyond fixing the item type.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.List;

public class UJAccountBindingItemAdapter extends UJRViewAdapterBase<SinglePlatformItem> {
    public UJAccountBindingItemAdapter(Context context, List<SinglePlatformItem> items) {
        super(context, items);
    }
}
