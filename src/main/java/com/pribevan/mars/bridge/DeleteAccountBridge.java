/*
 * Shared bridge that opens the account deletion and restore dialogs from FrameViewFactory, posting
 * only the delete dialog to the UI thread itself.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.view.FrameViewFactory;

public class DeleteAccountBridge {
    /**
     * Created at class load, so getInstance never returns null.
     */
    private final static DeleteAccountBridge instance = new DeleteAccountBridge();

    public static DeleteAccountBridge getInstance() {
        return instance;
    }

    public void ShowDeleteAccountDialog() {
        // showDeleteAccountDialog must run on the UI thread; the restore dialog posts itself there.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameViewFactory.getInstance().showDeleteAccountDialog();
            }
        });
    }

    public void ShowRestoreAccountDialog() {
        FrameViewFactory.getInstance().showRestoreAccountDialog();
    }

}
