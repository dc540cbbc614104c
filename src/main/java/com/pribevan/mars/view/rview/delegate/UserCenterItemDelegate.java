/*
 * Binds a SingleUserCenterItem to the shared view_material_item row. The title and start icon come
 * from the menu type, and the end icon is either a linked-status icon or a fixed arrow.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

public class UserCenterItemDelegate implements UJRViewItemDelegateBase<SingleUserCenterItem> {
    public UserCenterItemDelegate(float density) {

    }

    @Override
    public int getItemViewLayoutId() {
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_material_item", "layout", MarsMain.Instance().GetContext().getPackageName());
    }

    @Override
    public boolean isForViewType(SingleUserCenterItem item, int position) {
        return true;
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder mViewHolder, int mViewType) {

    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleUserCenterItem item, int position) {
        holder.setText("textTitle", item.getMenuTitle());
        holder.setImageResource("iconImage", MarsImageManager.getMenuIconResId(item.menuType));

        // Only menu types 10, 11 and 12 with enableLinkedStatus set show a status icon. For
        // example, type 0 with the flag set still gets the arrow.
        if(item.enableLinkedStatus && (item.menuType == 10 || item.menuType == 11 || item.menuType == 12)){
            // getLinkStatus is evaluated here and again on the next line, and each call queries
            // the current bind source.
            holder.setImageResource("endIconImage", MarsImageManager.getStatusIconResId(item.getLinkStatus()));
            // A linked item is enabled; an unlinked one keeps whatever enabled state the holder
            // already had.
            if (item.getLinkStatus()) {
                if ( item.menuType == 11 || item.menuType == 10 || item.menuType == 12) {
                    holder.setItemEnabled(true);
                } else {
                    if (item.menuType != 0) {
                        holder.setItemEnabled(false);
                    }
                }
            }
        }
        else{
            holder.setImageResource("endIconImage", UjTools.GetResourceId("drawable", "menu_icon_arrow"));
        }
    }
}
