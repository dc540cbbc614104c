/*
 * Builds a SpannableStringBuilder by appending text and centered images in call order.
 */
package com.pribevan.mars.core.common.utils.richtext;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

public class RichTextBuilder {
    private SpannableStringBuilder builder;

    public RichTextBuilder() {
        builder = new SpannableStringBuilder();
    }

    /**
     * Returns the live builder, so adds made after build still change it.
     */
    public SpannableStringBuilder build() {
        return builder;
    }
    public RichTextBuilder addImage(Drawable drawable) {
        // Bounds must be set here because CenteredImageSpan reads their height to center the
        // image.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new CenteredImageSpan(drawable);
        int startPos = builder.length();
        // Each image occupies a seven-character placeholder that the span draws over; with 5
        // characters already present, it covers positions 5 to 12.
        builder.append("[smile]");
        builder.setSpan(imageSpan, startPos, startPos+"[smile]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }
    public RichTextBuilder addText(String text) {
        builder.append(text);
        return this;
    }
}
