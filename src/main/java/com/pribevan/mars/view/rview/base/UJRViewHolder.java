/*
 * Holds one inflated RecyclerView item view and sets properties on its child views by id. Each
 * child it looks up is cached in a SparseArray, so repeated binds skip findViewById. Children are
 * addressed by integer id or by resource name, and a name is resolved through the context from
 * MarsMain. The setters return the holder so calls can be chained, and the generic findView casts
 * to whatever type the calling line assigns.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.MarsMain;

public class UJRViewHolder extends RecyclerView.ViewHolder
{
    private SparseArray<View> views;
    private View itemView;
    public UJRViewHolder(Context context, View itemView, ViewGroup parent, int viewType) {
        super(itemView);
        views = new SparseArray<>();
        this.itemView = itemView;
        // Tagging the item view with its holder lets code that holds only the view get the holder
        // back through getTag.
        this.itemView.setTag(this);
    }

    private <T extends View> T findView(int viewId)
    {
        // SparseArray.get returns null both for a missing key and for a stored null, so an id with
        // no matching child is searched again on each call.
        View view = views.get(viewId);
        if (view == null)
        {
            view = itemView.findViewById(viewId);

            views.put(viewId, view);
        }

        // Unchecked cast: a child of the wrong type throws ClassCastException at the caller's
        // assignment, not here.
        return (T)view;
    }
    private <T extends View> T findView(String id)
    {
        // getIdentifier runs on every call and returns 0 when the app package has no id of that
        // name. Only the view is cached, keyed by the integer id, so name and integer lookups
        // share entries.
        int resId = MarsMain.Instance().GetContext().getResources()
                .getIdentifier(id, "id", MarsMain.Instance().GetContext().getPackageName());
        View view = views.get(resId);
        if (view == null)
        {
            view = itemView.findViewById(resId);

            views.put(resId, view);
        }

        return (T)view;
    }

    public static UJRViewHolder create(Context context, ViewGroup parent, int layoutId)
    {
        return create(context, parent, layoutId, 0);
    }

    public static UJRViewHolder create
            (Context context, ViewGroup parent, int layoutId, int viewType)
    {
        // attachToRoot is false, so the view takes layout params from the parent but is left for
        // RecyclerView to attach.
        return new UJRViewHolder(
                context, LayoutInflater.from(context).inflate(layoutId, parent, false), parent, viewType);
    }

    public View getItemView()
    {
        return itemView;
    }
    public UJRViewHolder setTextSize(String id, float size)
    {
        TextView view = findView(id);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels, the same unit
        // getTextSize returns.
        view.setTextSize(0, size);
        return this;
    }
    public UJRViewHolder setTextSize(String id, float size, int unit)
    {
        TextView view = findView(id);
        view.setTextSize(unit, size);
        return this;
    }
    /**
     * Returns pixels whatever unit was used to set the size.
     */
    public float getTextSize(String id)
    {
        TextView view = findView(id);
        return view.getTextSize();
    }

    public UJRViewHolder setImageButtonResource(String id, int res)
    {
        ImageButton imageButtonView = findView(id);
        imageButtonView.setImageResource(res);
        return this;
    }

    public UJRViewHolder setImageDrawable(String id, Drawable drawable)
    {
        ImageView imageView = findView(id);
        imageView.setImageDrawable(drawable);
        return this;
    }
    public UJRViewHolder setImageDrawable(int id, Drawable drawable)
    {
        ImageView imageView = findView(id);
        imageView.setImageDrawable(drawable);
        return this;
    }
    public UJRViewHolder setImageResource(int id, int res)
    {
        ImageView imageView = findView(id);
        imageView.setImageResource(res);
        return this;
    }
    public UJRViewHolder setImageResource(String id, int res)
    {
        ImageView imageView = findView(id);
        imageView.setImageResource(res);
        return this;
    }

    public UJRViewHolder setVisibility(String id, int visibility)
    {
        View view = findView(id);
        view.setVisibility(visibility);
        return this;
    }
    public void setItemEnabled(boolean enabled)
    {
        // Enables or disables only the item view itself; its children keep their own state.
        itemView.setEnabled(enabled);
    }
    public boolean getSwitchChecked(String id)
    {
        Switch sw = findView(id);
        return sw.isChecked();
    }
    public UJRViewHolder setSwitchChecked(String id, boolean check)
    {
        Switch sw = findView(id);
        sw.setChecked(check);
        return this;
    }
    public UJRViewHolder setButtonOnClicklistener(int id, View.OnClickListener listener)
    {
        Button button = findView(id);
        button.setOnClickListener(listener);
        return this;
    }
    public UJRViewHolder setButtonText(String id, String text)
    {
        Button button = findView(id);
        button.setText(text);
        return this;
    }
    public UJRViewHolder setText(int id, String text)
    {
        TextView textView = findView(id);
        textView.setText(text);
        return this;
    }
    public UJRViewHolder setText(String id, String text)
    {
        TextView textView = findView(id);
        textView.setText(text);
        return this;
    }
    public UJRViewHolder setTextColor(String id, int color)
    {
        TextView textView = findView(id);
        textView.setTextColor(color);
        return this;
    }
    public UJRViewHolder setButtonOnTouchListener(String id, View.OnTouchListener listener)
    {
        View view = findView(id);
        // ImageButton derives from ImageView, not Button, so the type is checked before choosing
        // which type to assign. The second findView call is served from the cache.
        if (view instanceof ImageButton)
        {
            ImageButton button = findView(id);
            button.setOnTouchListener(listener);
        }
        else
        {
            Button button = findView(id);
            button.setOnTouchListener(listener);
        }
        return this;
    }
    public UJRViewHolder setButtonOnClickListener(String id, View.OnClickListener listener)
    {
        View view = findView(id);
        if (view instanceof ImageButton)
        {
            ImageButton button = findView(id);
            button.setOnClickListener(listener);
        }
        else
        {
            Button button = findView(id);
            button.setOnClickListener(listener);
        }

        return this;
    }

    public UJRViewHolder setTextViewLayoutChangeListener(String id, View.OnLayoutChangeListener listener)
    {
        TextView textView = findView(id);
        textView.addOnLayoutChangeListener(listener);
        return this;
    }

    public UJRViewHolder setTextOfMaterialTextView(String id, String txt)
    {
        MaterialTextView textView = findView(id);
        textView.setText(txt);
        return this;
    }
}
