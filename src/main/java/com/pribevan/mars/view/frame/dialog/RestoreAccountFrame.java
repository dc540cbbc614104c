/*
 * Content of the restore-account dialog. The constructor creates a DeleteAccountViewModel and
 * binds its countdown, title, rules and deleting state to views on the UI thread, with this frame
 * as the lifecycle owner. Clicking the switch button either closes the flow and clears login info
 * (while deleting) or switches to frame 109. Restore requests account restoration. destroy stops
 * the countdown before ending the lifecycle.
 */
package com.pribevan.mars.view.frame.dialog;

import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.deleteaccount.DeleteAccountViewModel;

public class RestoreAccountFrame extends LifecycleFrame {

    private final AlertDialog dialog;
    private final DeleteAccountViewModel viewModel;
    /**
     * Mirrors the view model's deleting state for the switch button; it stays false until the
     * first isDeleting value arrives.
     */
    private Boolean isDeleting = false;

    public RestoreAccountFrame(AlertDialog dialog, View layout) {
        super(layout);
        this.dialog = dialog;
        viewModel = new DeleteAccountViewModel();
        bindViewModel();
    }

    private void setRestoreTime(String restoreTime) {
        MaterialTextView restoreTimeText = findViewByName("custom_restore_acc_time");
        restoreTimeText.setText(restoreTime);
    }

    @Override
    public void destroy() {
        // The countdown is stopped before the lifecycle is destroyed.
        viewModel.stopCountdown();
        super.destroy();
    }

    public void bindViewModel() {
        // Captured because inside the Runnable below, this would refer to the Runnable rather than
        // the frame.
        RestoreAccountFrame owner = this;
        // Observers are registered on the UI thread, as LiveData observe requires.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewModel.countdownText.observe(owner, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        setRestoreTime(s);
                    }
                });

                viewModel.deleteTipText.observe(owner, new Observer<String>() {
                    @Override
                    public void onChanged(String text) {
                        MaterialTextView textView = findViewByName("custom_restore_acc_title");
                        textView.setText(text);
                    }
                });

                viewModel.isDeleting.observe(owner, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean deleting) {

                        // While deleting, the restore time and rules scroll view are removed with
                        // GONE, restore is disabled, and the switch button is relabelled with the
                        // confirm text.
                        isDeleting = deleting;
                        View[] views = {findViewByName("custom_restore_acc_time"), findViewByName("custom_restore_acc_scrollview")};
                        for (int i = 0; i < views.length; i++) {
                            View view = views[i];
                            view.setVisibility(isDeleting ? View.GONE : View.VISIBLE);
                        }

                        View restoreButton = findViewByName("custom_restore_acc_restore_button");
                        restoreButton.setEnabled(!isDeleting);

                        // The label is changed only when deleting; turning the state back to false
                        // does not restore the original text.
                        if (isDeleting) {
                            MaterialButton switchButton = findViewByName("custom_restore_acc_switch_button");
                            String buttonText = UjTools.GetStringResource("UjAlertDialogConfirm");
                            switchButton.setText(buttonText);
                        }
                    }
                });

                viewModel.rulesText.observe(owner, new Observer<SpannableString>() {
                    @Override
                    public void onChanged(SpannableString spannableString) {
                        MaterialTextView messageText = findViewByName("custom_restore_acc_message");
                        messageText.setText(spannableString);
                    }
                });
            }
        });

        MaterialButton switchButton = findViewByName("custom_restore_acc_switch_button");
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the value most recently set by the observer, so which action runs depends
                // on the last isDeleting update received.
                if (isDeleting) {
                    FrameViewFactory.getInstance().postMessage(0, null);
                    LoginMgr.Instance().ClearMarsInfoForLogin();
                } else {
                    // Both branches dismiss the dialog after acting.
                    FrameViewFactory.getInstance().switchToFrame(109);
                }
                dialog.dismiss();
            }
        });
        MaterialButton restoreButton = findViewByName("custom_restore_acc_restore_button");
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore is requested and the dialog closed at once, without waiting for a
                // result.
                LoginMgr.Instance().RequestRestoreAccount();
                dialog.dismiss();
            }
        });
    }
}
