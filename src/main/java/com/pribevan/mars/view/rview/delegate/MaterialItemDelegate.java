/*
 * Binds a SingleMaterialItem to the view_material_item row. The layout id is looked up by name at
 * runtime, and fillItem sets the start icon, title and end icon from the item's own name lookups.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleMaterialItem;

public class MaterialItemDelegate implements UJRViewItemDelegateBase<SingleMaterialItem> {
    @Override
    public int getItemViewLayoutId() {
        // getIdentifier resolves the layout by name in the app's own package and returns 0 if no
        // such layout exists.
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_material_item", "layout", MarsMain.Instance().GetContext().getPackageName());
    }

    @Override
    public boolean isForViewType(SingleMaterialItem item, int position) {
        return true;
    }

    @Override
    public void onViewHolderCreated(ViewGroup mParent, UJRViewHolder mViewHolder, int mViewType) {

    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleMaterialItem item, int position) {
        holder.setImageResource("iconImage", (UjTools.GetResourceId("drawable", item.getStartIconName())));
        holder.setTextOfMaterialTextView("textTitle", item.getTitleName());

        // An empty string means endIconImage is cleared.
        String sIconName = item.getEndIconName() ;
        // getEndIconName gives "" for item types 10, 11 and 12, and "butn_25_00" for every other
        // type.
        if (!sIconName.equals("")) {
            holder.setImageResource("endIconImage", UjTools.GetResourceId("drawable", sIconName));
        } else {
            holder.setImageResource("endIconImage", 0);
        }
    }
}
