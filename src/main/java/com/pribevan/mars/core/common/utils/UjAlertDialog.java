/*
 * Shows one shared alert dialog, titled with the application name and icon, with a confirm button
 * and optionally a cancel button. Create stores the message, event and type so DoRecreate can
 * build the same dialog again, then posts the building work to the UI thread. On API 21 and above
 * it uses the AppCompat dialog kept in dialog, below that the framework dialog kept in
 * legacyDialog. DoDismiss, DoRecreate and IsShowing use the same version check to pick the
 * matching field. Each button or cancel handler clears the stored fields before it calls the
 * event.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.MarsMain;

public class UjAlertDialog {
    /**
     * OnCancel is called both for the cancel button and for a cancel by the back key or an outside
     * touch.
     */
    public interface Event {
        void OnConfirm();
        void OnCancel();
    }

    public enum Type {
        ConfirmOnly,
        ConfirmWithCancel,
    }

    /**
     * Only one of these two fields is ever assigned on a given device, chosen by the SDK check in
     * Create.
     */
    private AlertDialog dialog = null;
    private android.app.AlertDialog legacyDialog = null;
    /**
     * These hold the last Create arguments for DoRecreate; a button press or a cancel resets them
     * to "", null and null.
     */
    private String message;
    private Event event;
    private Type type;

    private static UjAlertDialog instance;

    public static UjAlertDialog Instance() {
        if (instance == null) {
            instance = new UjAlertDialog();
        }
        return instance;
    }

    /**
     * Uses ConfirmWithCancel as the default type.
     */
    public void Create(String message, final Event event) {
        this.Create(message, event, Type.ConfirmWithCancel);
    }

    public void Create(String message, final Event event, final Type type){
        this.message = message;
        this.event = event;
        this.type = type;

        // The style is read on the calling thread, before the work is posted to the UI thread.
        final int style = UjTools.GetAlertDialogStyle();

        Runnable runnable;
        runnable = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MarsMain.Instance().GetActivity(), style);
                    if (type == Type.ConfirmOnly){
                        builder.setMessage(message).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The handler calls the captured event parameter, not the field,
                                // so clearing the field first still leaves the callback callable.
                                UjAlertDialog.this.message = "";
                                UjAlertDialog.this.event = null;
                                UjAlertDialog.this.type = null;
                                event.OnConfirm();
                            }
                        });
                    }
                    else if (type == Type.ConfirmWithCancel){
                        builder.setMessage(message).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                UjAlertDialog.this.message = "";
                                UjAlertDialog.this.event = null;
                                UjAlertDialog.this.type = null;
                                event.OnConfirm();
                            }
                        }).setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                UjAlertDialog.this.message = "";
                                UjAlertDialog.this.event = null;
                                UjAlertDialog.this.type = null;
                                event.OnCancel();
                            }
                        });
                    }

                    // Being cancelable lets the back key or an outside touch dismiss the dialog
                    // with OnCancel, even when the type is ConfirmOnly.
                    builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            UjAlertDialog.this.message = "";
                            UjAlertDialog.this.event = null;
                            UjAlertDialog.this.type = null;
                            event.OnCancel();
                        }
                    });

                    try {
                        // The title is set before the icon lookup, so the title stays set if
                        // getApplicationIcon throws NameNotFoundException.
                        builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));

                        builder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
                        // Logs the platform's default activity icon, not the application icon that
                        // was just set.
                        UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog = builder.create();

                    // Copies the activity's system UI visibility flags onto the dialog's decor
                    // view so the dialog keeps the same fullscreen or immersive state.
                    dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
                    // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus away from
                    // the activity window while it is shown; it is cleared once the dialog shows.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // On API 28 and above, SHORT_EDGES lets the dialog window extend into a
                    // display cutout.
                    if (Build.VERSION.SDK_INT >= 28) {
                        dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }

                    dialog.show();
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else {
                    // Mirrors the branch above with the framework builder, without the cutout
                    // setting.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MarsMain.Instance().GetActivity(), style);
                    if (type == Type.ConfirmOnly){
                        builder.setMessage(message).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                UjAlertDialog.this.message = "";
                                UjAlertDialog.this.event = null;
                                UjAlertDialog.this.type = null;
                                event.OnConfirm();
                            }
                        });
                    }
                    else if (type == Type.ConfirmWithCancel){
                        builder.setMessage(message).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                UjAlertDialog.this.message = "";
                                UjAlertDialog.this.event = null;
                                UjAlertDialog.this.type = null;
                                event.OnConfirm();
                            }
                        }).setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                UjAlertDialog.this.message = "";
                                UjAlertDialog.this.event = null;
                                UjAlertDialog.this.type = null;
                                event.OnCancel();
                            }
                        });
                    }

                    builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            UjAlertDialog.this.message = "";
                            UjAlertDialog.this.event = null;
                            UjAlertDialog.this.type = null;
                            event.OnCancel();
                        }
                    });

                    try {
                        builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));

                        builder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
                        UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    legacyDialog = builder.create();

                    legacyDialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
                    legacyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    legacyDialog.show();
                    legacyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        };
        // All view work runs on the UI thread, so Create can be called from any thread. dialog or
        // legacyDialog is only assigned once the runnable has run, so IsShowing called right after
        // Create may still report the previous dialog.
        MarsMain.Instance().GetActivity().runOnUiThread(runnable);
    }

    /**
     * dismiss does not call the cancel listener, so no event fires and the stored message, event
     * and type are kept.
     */
    public void DoDismiss(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (dialog != null){
                dialog.dismiss();
            }
        }
        else {
            if (legacyDialog != null){
                legacyDialog.dismiss();
            }
        }
    }

    /**
     * Does nothing unless a dialog is showing; otherwise it dismisses that dialog and builds a new
     * one from the stored arguments through Create.
     */
    public void DoRecreate(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
                Create(message, event, type);
            }
        }
        else {
            if (legacyDialog != null && legacyDialog.isShowing()){
                legacyDialog.dismiss();
                Create(message, event, type);
            }
        }
    }

    /**
     * Returns false when no dialog of the current SDK's kind has been created yet.
     */
    public boolean IsShowing(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return dialog != null ? dialog.isShowing() : false;
        }
        else {
            return legacyDialog != null ? legacyDialog.isShowing() : false;
        }
    }
}
