package com.pribevan.mars.core.view;

import android.view.View;

import com.pribevan.mars.core.MarsMain;

/**
 * Lays out and redraws the host activity's window after the frames changed.
 */
public class ViewRefresher {
    public void refresh() {
        View decorView = MarsMain.Instance().GetActivity().getWindow().getDecorView();
        decorView.requestLayout();
        decorView.invalidate();
    }
}
