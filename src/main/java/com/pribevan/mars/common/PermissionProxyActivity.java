package com.pribevan.mars.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;

/**
 * Invisible activity that PermissionManager starts to ask for the "permission" or "permissions"
 * extra. The answer is "1" when all are granted, "2" when one is refused for good (the system no
 * longer asks) and "0" otherwise. It goes to PermissionManager's callbacks when "IsNative" is set,
 * else to the game as an agent "0" message.
 */
public class PermissionProxyActivity extends Activity {
    private String[] permissions;
    private boolean isNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().hasExtra("permissions") ? getIntent().getStringArrayExtra("permissions")
                : new String[] { getIntent().getStringExtra("permission") };
        isNative = getIntent().getBooleanExtra("IsNative", false);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, PermissionManager.REQUEST_ANDROID_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        // No results means the request was interrupted, which counts as a cancel.
        String answer = grantResults.length == 0 ? PermissionManager.PERMISSION_MSG_ONCANCEL : PermissionManager.PERMISSION_MSG_ONCONFIRM;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, requested[i])) {
                    answer = PermissionManager.PERMISSION_MSG_USRDENIED;
                    break;
                }
                answer = PermissionManager.PERMISSION_MSG_ONCANCEL;
            }
        }

        if (isNative) {
            PermissionManager.Instance().DoMessageProcess(answer, permissions);
        } else {
            MarsMain.Instance().SendMessage("0", answer, permissions);
        }
        finish();
    }
}
