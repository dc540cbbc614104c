/*
 * Binds a SinglePlatformItem to the view_login_main_menu_item row. It writes the platform's
 * display name and an icon into the holder and makes the name text visible.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

public class PlatformItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem> {
    @Override
    public int getItemViewLayoutId() {
        // The layout is found by name in the app package at runtime; getIdentifier returns 0 when
        // it is missing.
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_login_main_menu_item", "layout", MarsMain.Instance().GetContext().getPackageName());
    }

    @Override
    public boolean isForViewType(SinglePlatformItem item, int position) {
        return true;
    }

    @Override
    public void onViewHolderCreated(ViewGroup mParent, UJRViewHolder mViewHolder, int mViewType) {

    }

    @Override
    public void fillItem(UJRViewHolder holder, SinglePlatformItem item, int position) {
        holder.setText("textItemName", item.getPlatformName()).setImageResource("imgIcon", (UjTools.GetResourceId("drawable", item.getPlatformIconName())));

        //set the render view or other settings
        {
            // Replaces the icon set just above with the circle-style image that MarsImageManager
            // names for this platform id, so the icon shown comes from this call.
            holder.setImageResource("imgIcon", (UjTools.GetResourceId("drawable", MarsImageManager.getPlatformImageName( item.platformID,MarsImageManager.PlatformImageType.Circle))));
        }

        holder.setVisibility("textItemName", View.VISIBLE);

    }
}
