/*
 * Wraps an inflated layout that holds one text view and one underline view, found by resource name
 * through UjTools, as a single code-entry cell. Callers set and read the text and recolor the
 * underline for focus or prefix states. Every constructor runs init, so both child views exist
 * before any setter is called.
 */
package com.pribevan.mars.view.frame.viewcomponent;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjTools;

public class VerifyCodeTextView extends ConstraintLayout {
    private MaterialTextView textView;
    private View viewLine;
    public VerifyCodeTextView(Context context) {
        super(context);
        init(context);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context)
    {
        inflate(context, UjTools.GetResourceId("layout","view_verifycode_item"), this);
        textView = findViewById(UjTools.GetResourceId("id","vf_textView"));
        viewLine = findViewById(UjTools.GetResourceId("id","vf_viewLine"));
    }
    /**
     * Color.parseColor accepts #RRGGBB or #AARRGGBB strings and throws IllegalArgumentException on
     * anything else, so only the fixed literals below are passed in.
     */
    private void setViewLineColor(String color)
    {
        viewLine.setBackgroundColor(Color.parseColor(color));
    }
    public void showAsPrefix()
    {
        setViewLineColor("#FFFFFFFF");
    }
    /**
     * Copies the current text into a String, so the result does not follow later edits.
     */
    public String getTextToString()
    {
        return textView.getText().toString();
    }

    public void setFocus(boolean isFocus)
    {
        // Focused and unfocused states use two line colors, and neither matches the one
        // showAsPrefix sets.
        setViewLineColor(isFocus ? "#03a9f5" : "#FF424242");
    }

    public void setText(String str)
    {
        textView.setText(str);
    }

    public void setTextSize(float size)
    {
        textView.setTextSize(size);
    }
}
