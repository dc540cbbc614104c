/*
 * Draws an image span centered on the text's vertical middle rather than sitting on its baseline.
 */
package com.pribevan.mars.core.common.utils.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline plus half of descent+ascent is the text's middle, and subtracting half the
        // image height centers the image there: y=100, ascent=-40, descent=10 and height 20 give
        // 75.
        float transY = y + (fm.descent + fm.ascent)/2 - drawable.getBounds().height()/2f;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
