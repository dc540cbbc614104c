/*
 * Grid divider decoration for a RecyclerView whose layout manager must be a GridLayoutManager,
 * since both overrides cast to it. getItemOffsets reserves right and bottom gaps of the divider's
 * intrinsic size for each item, and onDraw paints the drawable into them, leaving out lines along
 * the grid's outer edge. showBottomLine controls whether the lines along the far edge are drawn.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.common.utils.UjTools;

public class UJRViewItemDivider extends RecyclerView.ItemDecoration
{

    private Drawable divider;
    private boolean showBottomLine = true;

    public UJRViewItemDivider(Context context)
    {
        divider = UjTools.GetImageResource("shape_line_divider");
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        int total = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        int pos = parent.getChildLayoutPosition(view);
        // (pos + 1) % span is 0 for the last item of each row in a vertical grid, which gets no
        // right gap; with span 3 those are positions 2, 5 and 8.
        if (orientation == GridLayoutManager.VERTICAL && (pos + 1) % total == 0)
        {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            return;
        }

        // In a horizontal grid the same test picks the last item of each column, which keeps only
        // its right gap.
        if (orientation == GridLayoutManager.HORIZONTAL && (pos + 1) % total == 0)
        {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            return;
        }

        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        int childSize = parent.getChildCount();
        int total = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        // Counts the items in the final line: seven children with span 3 give 1, and six give 3.
        int lastLineTotal = childSize % total == 0 ? total : childSize % total;

        // i is the index among the attached children; it drives both the row tests and getChildAt.
        for (int i = 0; i < childSize; i++)
        {
            boolean isDrawRightLine = true;
            boolean isDrawBottomLine = true;

            if (orientation == GridLayoutManager.VERTICAL && (i + 1) % total == 0)
            {
                isDrawRightLine = false;
            }
            // When showBottomLine is false the final line loses its bottom line, but
            // getItemOffsets still reserves that space.
            if (!showBottomLine && orientation == GridLayoutManager.VERTICAL && i >= (childSize - lastLineTotal))
            {
                isDrawBottomLine = false;
            }
            if ((!showBottomLine && orientation == GridLayoutManager.HORIZONTAL) && (i + 1) % total == 0)
            {
                isDrawBottomLine = false;
            }
            if (orientation == GridLayoutManager.HORIZONTAL && i >= (childSize - lastLineTotal))
            {
                isDrawRightLine = false;
            }

            if (isDrawBottomLine)
                drawBottomLine(c, parent, i);
            if (isDrawRightLine)
                drawRightLine(c, parent, i);
        }
    }

    public void setShowBottomLine(boolean showLine)
    {
        showBottomLine = showLine;
    }

    //画横线, 这里的i就是目前数组里面的坐标
    private void drawBottomLine(Canvas c, RecyclerView parent, int i)
    {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        int top = child.getBottom() + params.bottomMargin;
        int bottom = top + divider.getIntrinsicHeight();
        int left = child.getLeft() - params.leftMargin;
        // Extending past the right margin by the divider width makes the bottom line meet the
        // right line without a gap at the corner.
        int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

    //画竖线
    private void drawRightLine(Canvas c, RecyclerView parent, int i)
    {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        int top = child.getTop() - params.topMargin;
        // The matching extension downward by the divider height; both lines overlap in the corner
        // square.
        int bottom = child.getBottom() + params.bottomMargin + divider.getIntrinsicHeight();
        int left = child.getRight() + params.rightMargin;
        int right = left + divider.getIntrinsicWidth();
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

}
