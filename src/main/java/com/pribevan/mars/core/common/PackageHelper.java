package com.pribevan.mars.core.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pribevan.mars.core.MarsMain;

/**
 * Installed-app checks and the store page of an app.
 */
public class PackageHelper {
    public static boolean isInstalled(String packageName) {
        try {
            MarsMain.Instance().GetContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // The Play Store app when there is one, the store's web page otherwise.
    public static void openStore(String packageName) {
        try {
            MarsMain.Instance().GetActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            MarsMain.Instance().GetActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
