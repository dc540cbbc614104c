/*
 * Draws divider lines between RecyclerView items and reserves the space for them. The orientation
 * field selects bottom lines (VERTICAL), right-edge lines (HORIZONTAL) or both (ALL).
 * getItemOffsets opens a gap of the drawable's intrinsic size on each chosen side, and onDraw
 * paints the drawable into that gap before the items are drawn. setOrientation, addOrientation and
 * removeOrientation move the field between the three values, and both draw helpers reuse tempRect
 * while drawing.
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

public class MiddleDividerItemDecoration extends RecyclerView.ItemDecoration
{
    public static final int VERTICAL = 1;

    public static final int HORIZONTAL = 0;

    public static final int ALL = 2;

    private int orientation;

    private final Drawable divider;

    private Rect tempRect;

    /**
     * Loads the divider drawable by name through UjTools and stores the orientation argument as
     * given.
     */
    public MiddleDividerItemDecoration(Context context, int orientation, int paddingLeft)
    {
        this.orientation = HORIZONTAL;
        this.orientation = orientation;

        divider = UjTools.GetImageResource("shape_line_divider");

        tempRect = new Rect();
    }

    /**
     * Takes the drawable from the caller and routes the orientation through setOrientation, so
     * anything but HORIZONTAL or VERTICAL throws, and this path cannot start in ALL.
     */
    public MiddleDividerItemDecoration(Context context, int orientation, Drawable drawable)
    {
        divider = drawable;
        tempRect = new Rect();

        setOrientation(orientation);
    }

    private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        c.save();

        int left;
        int right;

        int top = 0;

        int bottom = parent.getHeight();

        // When the list clips to its padding, the lines are limited to the padded area so they do
        // not draw under the padding.
        if (parent.getClipToPadding())
        {
            top = parent.getPaddingTop();

            bottom = parent.getHeight() - parent.getPaddingBottom();

            left = parent.getPaddingLeft();

            right = parent.getWidth() - parent.getPaddingRight();

            c.clipRect(left, top, right, bottom);
        }

        int childCount = parent.getChildCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // The test compares the exact class name, so a subclass of GridLayoutManager does not
        // match. For a grid, only the first span-count children get a line, and each line runs the
        // full height.
        if(layoutManager.getClass().getSimpleName().equals("GridLayoutManager"))
        {
            childCount = ((GridLayoutManager)layoutManager).getSpanCount();
        }

        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            if(child == null)
                break;
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, tempRect);

            // Example: a decorated right edge of 300 and a drawable 2 wide give a line from 298 to
            // 300. The child's translationX is then added so the line follows the item during
            // animations.
            int rightLimits = tempRect.right;
            int leftLimits = rightLimits - divider.getIntrinsicWidth();

            int propertyXValue = Math.round(child.getTranslationX());

            right = rightLimits + propertyXValue;
            left = leftLimits + propertyXValue;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        c.restore();
    }

    private void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        c.save();

        int left = 0;

        int right = parent.getWidth();
        if (parent.getClipToPadding())
        {
            left = parent.getPaddingLeft();
            int top = parent.getPaddingTop();
            right = parent.getWidth() - parent.getPaddingRight();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(left, top, right, bottom);

        }

        int childCount = parent.getChildCount();

        //GridLayoutManager 預設以末尾處有無顯示分隔線
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager.getClass().getSimpleName().equals("GridLayoutManager"))
        {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            // Drops the last row from the loop. With span 3, seven children leave a remainder of
            // 1, so six get lines. Six children leave 0, so a full row of 3 is dropped and three
            // get lines.
            int leftChildCount = childCount % manager.getSpanCount();
            childCount -= (leftChildCount == 0) ? manager.getSpanCount() : leftChildCount;
        }

        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            if(child == null)
                return;
            parent.getDecoratedBoundsWithMargins(child, tempRect);

            int bottomLimits = tempRect.bottom;
            int topLimits = bottomLimits - divider.getIntrinsicHeight();

            int propertyYValue = Math.round(child.getTranslationY());

            int bottom = bottomLimits + propertyYValue;
            int top = topLimits + propertyYValue;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        c.restore();
    }

    /**
     * Adding an orientation other than the current one switches to ALL; adding the one already set
     * changes nothing.
     */
    public void addOrientation(int orientation)
    {
        if ((orientation != HORIZONTAL) && (orientation != VERTICAL))
        {
            throw new IllegalArgumentException("invalid orientation");
        }
        if (this.orientation != orientation)
        {
            this.orientation = ALL;
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {

        if (divider == null)
        {
            outRect.set(0, 0, 0, 0);
        }
        else
        {
            // Each offset matches the side the draw helper paints: VERTICAL reserves bottom space,
            // HORIZONTAL reserves right space, and ALL reserves both.
            if (orientation == VERTICAL)
            {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            }
            else if(orientation == HORIZONTAL)
            {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
            else
            {
                outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {

        if ((parent.getLayoutManager() != null) && (divider != null))
        {
            // VERTICAL maps to drawHorizontal because a vertical list separates items with
            // horizontal lines; HORIZONTAL maps to drawVertical.
            if (orientation == ALL)
            {
                drawHorizontal(canvas, parent, state);
                drawVertical(canvas, parent, state);
            }
            else if(orientation == VERTICAL)
            {
                drawHorizontal(canvas, parent, state);
            }
            else
            {
                drawVertical(canvas, parent, state);
            }
        }
    }

    public void removeOrientation(int orientation)
    {
        if ((orientation != HORIZONTAL) && (orientation != VERTICAL))
        {
            throw new IllegalArgumentException("invalid orientation");
        }
        // From ALL, removing one orientation leaves the other. Otherwise the bit mask applies,
        // with HORIZONTAL as 0 and VERTICAL as 1. Removing VERTICAL from VERTICAL gives 1 & ~1 = 0
        // (HORIZONTAL), removing HORIZONTAL from VERTICAL gives 1 & ~0 = 1 (unchanged), and
        // HORIZONTAL stays 0.
        this.orientation = (this.orientation == ALL) ? ((orientation == VERTICAL) ? HORIZONTAL : VERTICAL) : (this.orientation & (~orientation));
    }

    public void setOrientation(int orientation)
    {
        if ((orientation != HORIZONTAL) && (orientation != VERTICAL))
        {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
