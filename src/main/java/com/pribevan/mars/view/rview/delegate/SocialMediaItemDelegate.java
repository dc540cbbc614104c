/*
 * Row delegate for fan-page items. It accepts every item, so in a delegate manager it takes all
 * items whenever no lower-keyed delegate accepts them first. It looks up its layout by name at
 * runtime and fills each row's icon, title and end arrow by drawable name.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

/**
 * Fills a view_material_item row with the fan page's icon and name, and the arrow end icon.
 */
public class SocialMediaItemDelegate implements UJRViewItemDelegateBase<SingleSocialMediaItem> {
    /**
     * The density argument is ignored.
     */
    public SocialMediaItemDelegate(float density) {

    }

    @Override
    public int getItemViewLayoutId() {
        // getIdentifier returns 0 when no layout with that name exists in the app package.
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_material_item", "layout", MarsMain.Instance().GetContext().getPackageName());
    }

    @Override
    public boolean isForViewType(SingleSocialMediaItem item, int position) {
        return true;
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {

    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleSocialMediaItem item, int position) {
        holder.setImageResource("iconImage", UjTools.GetResourceId("drawable", item.getIconName()));
        // The row title is the item's socialMediaData.platform value.
        holder.setText("textTitle", item.socialMediaData.platform);
        holder.setImageResource("endIconImage", UjTools.GetResourceId("drawable", "menu_icon_arrow"));
    }
}
