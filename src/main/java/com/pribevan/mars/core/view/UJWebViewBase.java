/*
 * A WebView that reports scrolling to two optional listeners. Every scroll change is forwarded
 * unchanged, and a scroll-end callback fires whenever the distance left to the bottom is at or
 * below a threshold.
 */
package com.pribevan.mars.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class UJWebViewBase extends WebView{

    public UJWebViewBase(Context context) {
        super(context);
    }

    public UJWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UJWebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ScrollChangedListener scrollChangedListener = null;
    private ScrollEndListener scrollEndListener = null;
    /**
     * Stays 0 until setOnScrollEndListener runs, so by default the callback fires only once the
     * bottom is reached.
     */
    private int BOTTOM_THRESHOLD = 0;

    public interface ScrollChangedListener{
        void onScrollChanged(WebView webView, int l, int t, int oldl, int oldt);
    }

    public interface ScrollEndListener{
        void onScrollEnd(WebView webView);
    }

    public void setOnScrollEndListener(ScrollEndListener _scrollEndListener, int bottomThreshold){
        scrollEndListener = _scrollEndListener;
        BOTTOM_THRESHOLD = bottomThreshold;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollChangedListener != null)
        {
            scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }

        if(scrollEndListener != null)
        {
            int webViewHeight = UJWebViewBase.this.getHeight();
            int realHeight = UJWebViewBase.this.computeVerticalScrollRange();
            // The distance left is the scroll range minus (top offset plus view height). For
            // example, a range of 2000, a height of 800, t of 1150 and a threshold of 50 give 50,
            // which fires. The callback fires on every change inside the threshold, not just once.
            if (realHeight - (t + webViewHeight) <= BOTTOM_THRESHOLD)
            {
                scrollEndListener.onScrollEnd(this);
            }
        }
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener)
    {
        scrollChangedListener = listener;
    }
}
