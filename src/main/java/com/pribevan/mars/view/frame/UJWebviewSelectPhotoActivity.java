/*
 * Bridges a web page's file chooser to the system content picker. UJWebChromeClient holds the
 * page's pending callback in static state. This activity starts an image picker, then passes the
 * result, or null on cancel or failure, to that callback, clears it, and finishes.
 */
package com.pribevan.mars.view.frame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.pribevan.mars.view.frame.webview.chrome.UJWebChromeClient;

/**
 * Invisible activity that UJWebChromeClient starts for a page's file chooser. It opens the photo
 * library and hands the picked image's Uri (null on cancel) to the page's file callback.
 */
public class UJWebviewSelectPhotoActivity extends Activity {
    private static final int REQUEST_SELECT_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the activity is being recreated while the picker is already open,
        // so a second picker is not started. The result still comes to onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
        } catch (ActivityNotFoundException e) {
            deliver(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick, or a result with no data Uri, is delivered as null.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            UJWebChromeClient.setPendingUri(data.getData());
            deliver(new Uri[]{data.getData()});
        } else {
            deliver(null);
        }
    }

    private void deliver(Uri[] uris) {
        ValueCallback<Uri[]> callback = UJWebChromeClient.getFilePathCallback();
        if (callback != null) {
            callback.onReceiveValue(uris);
        }
        // The callback is cleared even when it was already null. finish() then closes this
        // invisible activity.
        UJWebChromeClient.clearFilePathCallback();
        finish();
    }
}
