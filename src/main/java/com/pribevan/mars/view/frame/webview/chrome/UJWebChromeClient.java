/*
 * Handles WebView chrome events for the in-app web frames. It logs JavaScript dialogs, asks the
 * user through a dialog before granting page permission requests, and turns file chooser requests
 * into a photo-library activity. The pending file callbacks and a granted content Uri live in
 * static fields, so all instances share them, and other code reaches them through the static
 * getters and clear methods. onShowFileChooser stores the WebView's callback and launches the
 * picker. The Uri set through setPendingUri has its read permission revoked on the next JavaScript
 * alert.
 */
package com.pribevan.mars.view.frame.webview.chrome;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pribevan.mars.SelectPhoto.SelectPhoto;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.view.frame.UJWebviewSelectPhotoActivity;

import java.util.Arrays;

public class UJWebChromeClient extends WebChromeClient {
    /**
     * Legacy single-Uri callback; onShowFileChooser cancels it with null before storing a new
     * multi-Uri callback.
     */
    private static ValueCallback<Uri> fileCallback = null;
    private static ValueCallback<String[]> fileCallbackArray = null;
    /**
     * Callback from the latest onShowFileChooser; it stays set until clearFilePathCallback, and a
     * new chooser request overwrites it.
     */
    private static ValueCallback<Uri[]> filePathCallback = null;
    private static Uri pendingUri = null;

    public static ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public static void clearFilePathCallback() {
        filePathCallback = null;
    }

    public static void setPendingUri(Uri uri) {
        // Only stored on API 19 through 32; on other levels the Uri is ignored and nothing is
        // revoked later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            pendingUri = uri;
        }
    }

    public static void clearFileCallback() {
        fileCallback = null;
    }

    public static void resetCallbacks() {

    }

    public static void openPhotoLibrary() {
        // Posted to the main activity's UI thread, so it can be called from any thread; the picker
        // is asked for the photo library with a quality extra of 80.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent selectPhotoIntent = new Intent(MarsMain.Instance().GetActivity(), UJWebviewSelectPhotoActivity.class);
                selectPhotoIntent.putExtra("type", SelectPhoto.SelectPhotoType.PHOTO_LIBRARY);
                selectPhotoIntent.putExtra("quality", 80);

                MarsMain.Instance().GetActivity().startActivity(selectPhotoIntent);
            }

        });
    }
    public static ValueCallback<String[]> getFileCallbackArray() {
        return fileCallbackArray;
    }

    public static ValueCallback<Uri> getFileCallback() {
        return fileCallback;
    }

    public static void clearFileCallbackArray() { fileCallbackArray = null; }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        UjLog.LogInfo("UJWebChromeClient onJsAlert : " + url + " , message : " + message);
        if (pendingUri != null) {
            // revokeUriPermission taking a package name exists only from API 26, so on API 19 to
            // 25 the Uri stays pending and is not revoked here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MarsMain.Instance().GetContext().revokeUriPermission(MarsMain.Instance().GetContext().getPackageName(), pendingUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pendingUri = null;
            }
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        UjLog.LogInfo("UJWebChromeClient onJsBeforeUnload : " + url + " , message : " + message);
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        UjLog.LogInfo("UJWebChromeClient onJsConfirm : " + url + " , message : " + message);
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        UjLog.LogInfo("UJWebChromeClient onJsPrompt : " + url + " , message : " + message);
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        UjLog.LogInfo("UJWebChromeClient onPermissionRequest" + permissionRequest.toString());

        final PermissionRequest pr = permissionRequest;
        // Each page permission request becomes a dialog listing the origin and the requested
        // resources; Positive grants every requested resource, and any other button denies them
        // all.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType clickType) {
                        if (clickType == UjMaterialAlertDialog.ButtonType.Positive) {
                            pr.grant(pr.getResources());
                        } else {
                            pr.deny();
                        }
                    }
                };
                UjMaterialAlertDialog.getInstance().createPermissionDialog(
                        pr.getOrigin() + " : " + Arrays.toString(pr.getResources()), alertDialogEvent).show();
            }
        });
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
        UjLog.LogInfo("UJWebChromeClient onPermissionRequestCanceled" + request.toString());

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning false tells the WebView that this client did not take the request.
        if (Build.VERSION.SDK_INT < 21)
            return false;

        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        // Because the method returns true, this stored callback must later receive a value, null
        // to cancel.
        UJWebChromeClient.filePathCallback = filePathCallback;

        fileChooserParams.createIntent();

        openPhotoLibrary();

        return true;
    }
}
