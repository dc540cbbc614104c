/*
 * Names the three states a frame can be in: open, hidden or destroyed.
 */
package com.pribevan.mars.core.view;

/**
 * Frame state flags.
 */
public class ViewDefineBase {
    public enum FRAME_FLAG {
        OPEN,
        HIDE,
        DESTROY
    }
}
