package com.pribevan.mars.bridge;

import com.pribevan.mars.view.FrameViewFactory;

/**
 * Eagerly created singleton that hands account delete and restore dialogs to FrameViewFactory.
 */
public class DeleteAccountBridge {
    private final static DeleteAccountBridge instance = new DeleteAccountBridge();

    public static DeleteAccountBridge getInstance() {
        return instance;
    }

    public void ShowDeleteAccountDialog() {
        FrameViewFactory.getInstance().showDeleteAccountFrame();
    }

    public void ShowRestoreAccountDialog() {
        FrameViewFactory.getInstance().showRestoreAccountFrame();
    }

}
