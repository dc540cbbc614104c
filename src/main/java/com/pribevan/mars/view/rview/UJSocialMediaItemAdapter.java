/*
 * Binds the fan-page list's SingleSocialMediaItem rows. It adds nothing to UJRViewAdapterBase
 * beyond fixing the item type.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

import java.util.List;

public class UJSocialMediaItemAdapter extends UJRViewAdapterBase<SingleSocialMediaItem> {
    public UJSocialMediaItemAdapter(Context context, List<SingleSocialMediaItem> items) {
        super(context, items);
    }
}
