/*
 * Binds the user-center list's SingleUserCenterItem rows. It adds nothing to UJRViewAdapterBase
 * beyond fixing the item type.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.List;

public class UJUserCenterItemAdapter extends UJRViewAdapterBase<SingleUserCenterItem> {
    public UJUserCenterItemAdapter(Context context, List<SingleUserCenterItem> items) {
        super(context, items);
    }
}
