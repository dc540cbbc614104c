/*
 * Adapts a list of items to a RecyclerView by passing the layout choice and the binding to
 * delegates held in a UJRViewDelegateManager. getItemViewType asks the manager for each item's
 * type. onCreateViewHolder inflates the layout of the delegate for that type, wires the click
 * listener and can resize the item view. onBindViewHolder passes the item to the manager to fill
 * the holder. Delegates are registered through addItemViewDelegate, which returns the adapter so
 * calls can be chained.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class UJRViewAdapterBase<T> extends RecyclerView.Adapter<UJRViewHolder>
{
    private Context context;

    /**
     * Held by reference and read for the count, the types and the binding, so changes to the list
     * appear only after the matching notify call.
     */
    private List<T> datas;

    private OnItemClickListener onItemClickListener;

    private RecyclerView recyclerView;
    private float itemHeightPercent = 0;
    private float itemWidthPercent = 0;
    private int rowSize = 0;
    private int columnSize = 0;
    private UJRViewDelegateManager delegateManager;
    protected boolean hasItemViewDelegates()
    {
        return delegateManager.getItemViewDelegateCount() > 0;
    }
    public UJRViewAdapterBase(Context context, List<T> datas)
    {
        this.context = context;
        LayoutInflater.from(context);

        this.datas = datas;
        delegateManager = new UJRViewDelegateManager<T>();
    }
    public UJRViewAdapterBase addItemViewDelegate(int viewType, UJRViewItemDelegateBase<T> itemDelegate)
    {
        delegateManager.addDelegate(viewType, itemDelegate);
        return this;
    }
    public UJRViewAdapterBase addItemViewDelegate(UJRViewItemDelegateBase<T> itemDelegate)
    {
        delegateManager.addDelegate(itemDelegate);
        return this;
    }
    @Override
    public UJRViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        UJRViewItemDelegateBase delegate = delegateManager.getItemViewDelegate(viewType);
        int layoutId = delegate.getItemViewLayoutId();
        UJRViewHolder holder = UJRViewHolder.create(context, parent, layoutId);
        onViewHolderCreated(parent, holder, viewType);
        setupClickListener(parent, holder, viewType);
        // Width percent wins over height percent, so only one of them applies. Example: a parent
        // measured 1080 wide with 0.25 gives items 270 wide.
        if(itemWidthPercent > 0)
        {
            int width = (int)(parent.getMeasuredWidth() * itemWidthPercent);
            holder.getItemView().getLayoutParams().width = width;
        }
        else if(itemHeightPercent > 0)
        {
            int height = (int)(parent.getMeasuredHeight() * itemHeightPercent);
            holder.getItemView().getLayoutParams().height = height;
        }

        // Size items by row/column count of the GridLayoutManager
        if(recyclerView != null)
        {
            if(rowSize > 0)
            {
                holder.getItemView().getLayoutParams().height = parent.getMeasuredHeight() / rowSize;
            }
            if(columnSize > 0)
            {
                holder.getItemView().getLayoutParams().width = parent.getMeasuredWidth() / columnSize;
            }

            int childCount = recyclerView.getChildCount();
            int viewSpaceCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            int v = ((GridLayoutManager) recyclerView.getLayoutManager()).getOrientation();
            if(recyclerView.getLayoutManager().getClass().getSimpleName().equals("GridLayoutManager"))
            {
               v =  ((GridLayoutManager)recyclerView.getLayoutManager()).getOrientation();
            }
        }

        return holder;
    }

    protected void setupClickListener(final ViewGroup parent, final UJRViewHolder holder, int viewType)
    {
        if (!isItemEnabled(viewType))
        {
            return;
        }

        holder.getItemView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onItemClickListener != null)
                {
                    // Position and listener are both read at click time, so a moved holder reports
                    // its current position, and a listener set after the holders exist still takes
                    // effect.
                    int position = holder.getBindingAdapterPosition();
                    onItemClickListener.onItemClick(v, holder, position);
                }
            }
        });
    }

    /**
     * Subclasses return false for a view type to leave its items without the click listener.
     */
    protected boolean isItemEnabled(int viewType)
    {
        return true;
    }
    @Override
    public void onBindViewHolder(UJRViewHolder holder, int position)
    {
        fillItem(holder, datas.get(position));
    }

    public void fillItem(UJRViewHolder holder, T item)
    {
        // The position given to delegates comes from the holder, not from the position argument of
        // onBindViewHolder.
        int position = holder.getBindingAdapterPosition();
        delegateManager.fillItem(holder, item, position);
    }
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType)
    {
        delegateManager.onViewHolderCreated(parent, holder, viewType);
    }

    public List<T> getDatas()
    {
        return datas;
    }
    public T getItem(int position)
    {
        return datas.get(position);
    }

    @Override
    public int getItemCount()
    {
        return datas.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With no delegates, every item gets RecyclerView's default type 0.
        if (!hasItemViewDelegates())
        {
            return super.getItemViewType(position);
        }
        T item = datas.get(position);
        return delegateManager.getItemViewType(item, position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View itemView, UJRViewHolder holder, int position);
    }

    public void setItemWidthPercent(float p)
    {

        itemWidthPercent = p;
    }
    public void setItemHeightPercent(float p)
    {
        itemHeightPercent = p;
    }
    public void setRecyclerView(RecyclerView view)
    {
        recyclerView = view;
    }

    public void setRowSize(int size)
    {
        rowSize = size;
    }

    public void setCloumnSize(int size)
    {
        columnSize = size;
    }
}
