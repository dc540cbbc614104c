/*
 * Shows a full-screen translucent overlay with two panels inflated from the uj_wait_dialog layout:
 * a progress panel and a wait panel, each with its own message. The constructor posts the
 * inflation and dialog setup to the UI thread, so the views and progressDialog stay null until
 * that runnable runs. ShowProgress blocks touches on the activity window and shows the progress
 * panel. HideProgress swaps to the wait panel, DismissProgress restores touches and closes the
 * dialog, and DelayDismissProgress calls DismissProgress after a delay. Messages are kept in
 * fields and applied when the next posted runnable runs.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;

import java.util.Timer;
import java.util.TimerTask;

public class WaitProgress {
    private LinearLayout waitLayout;
    private LinearLayout progressLayout;
    private TextView waitMessageView;
    private TextView progressMessageView;
    private View progressView;
    private Dialog progressDialog;

    /**
     * warningMessage and warningPending work as a pair: SetWarningMessage sets both, and the next
     * HideProgress shows the warning once and clears the flag.
     */
    private String warningMessage = "";
    /**
     * Shown by ShowProgress until SetProgressMessage replaces it.
     */
    private String progressMessage = "Now Loading...";
    private boolean warningPending = false;
    private static WaitProgress instance;

    public static WaitProgress Instance(){
        if(instance == null){
            instance = new WaitProgress();
        }
        return instance;
    }
    WaitProgress(){
        progressLayout = null;
        waitLayout = null;
        waitMessageView = null;
        progressMessageView = null;
        progressView = null;
        progressDialog = null;

        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout and view ids are looked up by name at runtime. Any view that is not
                // found stays null, which is why the show and hide runnables check each one for
                // null.
                progressView = MarsMain.Instance().LayoutInflater().inflate(MarsMain.Instance().GetContext().getResources().getIdentifier("uj_wait_dialog", "layout", MarsMain.Instance().GetContext().getPackageName()), null);
                progressLayout = progressView.findViewById(UjTools.GetResourceId("id", "wait_progress"));
                progressMessageView = progressView.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
                waitLayout = progressView.findViewById(UjTools.GetResourceId("id", "wait_a_moment"));
                waitMessageView = progressView.findViewById(UjTools.GetResourceId("id", "wait_a_moment_message"));
                progressView.setFocusable(false);
                progressView.setFocusableInTouchMode(false);

                progressDialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(progressView);
                // The back key cannot dismiss the overlay; only DismissProgress closes it.
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (Build.VERSION.SDK_INT >= 28) {
                    progressDialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }

                // 0xCC000000 is ARGB black at alpha 0xCC (204 of 255), which dims the activity
                // behind the overlay.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));

                progressDialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
                // Unlike the alert dialogs, this flag is never cleared, so the overlay window does
                // not take input focus.
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });
    }

    /**
     * Timer(true) runs the task on a daemon thread, and each call starts a new Timer. DismissTask
     * then calls DismissProgress on the shared instance.
     */
    public void DelayDismissProgress(long millisecond) {
        new Timer(true).schedule(new DismissTask(), millisecond);
    }

    /**
     * For example, after SetWarningMessage("X"), the next HideProgress shows X and later calls
     * show the Waiting string again.
     */
    public void SetWarningMessage(String message) {
        warningMessage = message;
        warningPending = true;
    }

    public void SetProgressMessage(String message) {
        progressMessage = message;
    }

    public void ShowProgress() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Block touches on the activity while the progress is shown
                MarsMain.Instance().GetActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // The text is set before show, so the first frame displays the current progress
                // message.
                if (progressMessageView != null) {
                    progressMessageView.setText(progressMessage);
                }
                progressDialog.show();
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                if (waitLayout != null) {
                    // The wait panel is made INVISIBLE rather than GONE, so it keeps its space in
                    // the layout.
                    waitLayout.setVisibility(View.INVISIBLE);
                }
            }
        };

        MarsMain.Instance().GetActivity().runOnUiThread(runnable);
    }

    /**
     * The overlay and the touch block stay in place; only the visible panel and its message
     * change.
     */
    public void HideProgress() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.INVISIBLE);
                }
                if (waitLayout != null) {
                    waitLayout.setVisibility(View.VISIBLE);
                }
                if (waitMessageView != null) {
                    if (warningPending) {
                        warningPending = false;
                        waitMessageView.setText(warningMessage);
                    } else {
                        waitMessageView.setText(UjTools.GetStringResource("Waiting"));
                    }
                }
            }
        };

        MarsMain.Instance().GetActivity().runOnUiThread(runnable);
    }

    /**
     * Clearing the touch flag is posted to the UI thread, while dismiss is called directly on the
     * caller's thread. Touches are restored even when the dialog is not showing.
     */
    public void DismissProgress() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MarsMain.Instance().GetActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        };
        MarsMain.Instance().GetActivity().runOnUiThread(runnable);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class DismissTask extends TimerTask {

        @Override
        public void run() {
            WaitProgress.Instance().DismissProgress();
        }
    }
}
