/*
 * Builds and shows a Material alert dialog through one shared instance using chained calls.
 * createAlert starts a new builder with a style looked up by name, the button and other setters
 * add to that builder, and show creates the dialog and displays it on the calling thread. The
 * calls must come in that order, because the setters and show use builder, which is null before
 * the first createAlert and after any button click. Each button handler clears dialog, builder and
 * listener, then reports which button was pressed.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;

public class UjMaterialAlertDialog {
    public interface AlertDialogEvent {
        void onClickEvent(ButtonType buttonType);
    }

    public enum ButtonType{
        Neutral,
        Negative,
        Positive,
    }

    /**
     * These are style resource names, resolved at runtime by getIdentifier in createAlert.
     */
    public static final String DEFAULT_STYLE = "MarsWidget.Light.Dialog";
    public static final String DANGER_STYLE = "MarsWidget.Light.Dialog.Danger";
    public static final String NOCENTER_STYLE = "MarsWidget.Light.Dialog.NoCenter";

    private static UjMaterialAlertDialog instance = null;
    private  MaterialAlertDialogBuilder builder = null;
    private AlertDialog dialog = null;
    private AlertDialogEvent listener = null;

    public static UjMaterialAlertDialog getInstance(){
        if(instance == null){
            instance =  new UjMaterialAlertDialog();
        }
        return instance;
    }

    /**
     * The listener passed in is captured when the button is added. The fields are cleared before
     * the callback, so a callback that starts a new dialog through createAlert keeps its new
     * state.
     */
    private DialogInterface.OnClickListener createButtonListener(AlertDialogEvent listener, ButtonType buttonType){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog = null;
                builder = null;
                UjMaterialAlertDialog.this.listener = null;
                listener.onClickEvent(buttonType);
            }
        };
    }

    public UjMaterialAlertDialog createAlert(String title, String message, AlertDialogEvent listener){
        return createAlert(title, message, DEFAULT_STYLE, listener);
    }

    public UjMaterialAlertDialog createAlert(String title, String message, String styleKey, AlertDialogEvent listener){
        // getIdentifier returns 0 when no style with this name exists in the app package.
        int sysStyle = MarsMain.Instance().GetContext().getResources().getIdentifier(styleKey, "style", MarsMain.Instance().GetContext().getPackageName());

        this.listener = listener;
        builder = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext(), sysStyle);
        builder.setTitle(title);
        builder.setMessage(message);

        return this;
    }

    /**
     * Cancel is added as the neutral button, so pressing it reports ButtonType.Neutral, not
     * Negative.
     */
    public UjMaterialAlertDialog createDefaultDialog(String title, String message, AlertDialogEvent listener){
        return createAlert(title, message, listener)
                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
    }

    /**
     * Uses the NoCenter style and offers only a confirm button.
     */
    public UjMaterialAlertDialog createOnlyConfirmDialog(String title, String message, AlertDialogEvent listener){
        return createAlert(title, message, NOCENTER_STYLE, listener)
                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"));
    }

    public UjMaterialAlertDialog createOnlyConfirmPermissionDialog(String message, AlertDialogEvent listener){
        return createOnlyConfirmDialog(UjTools.GetStringResource("PermissionError"), message, listener);
    }

    public UjMaterialAlertDialog createPermissionDialog(String message, AlertDialogEvent listener){
        return createDefaultDialog(UjTools.GetStringResource("PermissionError"), message, listener);
    }

    /**
     * dismiss keeps dialog and builder, so recreate can show the dialog again later.
     */
    public void dismiss(){
        if(isShowing())
            dialog.dismiss();
    }

    public boolean isShowing(){
        return dialog == null ? false : dialog.isShowing();
    }

    /**
     * Shows the dialog again only when it was dismissed without a button press. After a button
     * press, dialog is null and nothing happens.
     */
    public void recreate(){
        if(dialog != null && !isShowing()){
            show();
        }
    }

    public UjMaterialAlertDialog setCancelable(boolean cancelable){
        builder.setCancelable(cancelable);
        return this;
    }

    public UjMaterialAlertDialog setIcon(Drawable icon){
        builder.setIcon(icon);
        return this;
    }

    public UjMaterialAlertDialog setNegativeButton(String btnTitle){
        builder.setNegativeButton(btnTitle, createButtonListener(listener, ButtonType.Negative));
        return this;
    }

    public UjMaterialAlertDialog setNeutralButton(String btnTitle){
        builder.setNeutralButton(btnTitle, createButtonListener(listener, ButtonType.Neutral));
        return this;
    }

    public UjMaterialAlertDialog setPositiveButton(String btnTitle){
        builder.setPositiveButton(btnTitle, createButtonListener(listener, ButtonType.Positive));
        return this;
    }

    /**
     * Each call builds a new dialog from the current builder and replaces the dialog reference.
     * The activity's system UI visibility flags are copied onto it so it keeps the same fullscreen
     * state.
     */
    public void show(){
        dialog = builder.create();
        dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
    }
}
