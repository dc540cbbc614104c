/*
 * onCreate asks the sign-in client for a hint PendingIntent and launches it for a result.
 * onActivityResult reads the chosen number from the returned Intent and passes it on. The activity
 * finishes on each path: launch error, request failure, cancel or success.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.view.frame.login.PhoneVerifyFrame;

/**
 * Invisible proxy that asks Google Play services for the device's phone number (number hint), hands
 * the picked number to PhoneVerifyFrame.numberListener and finishes.
 */
public class PhoneNumberProxyActivity extends Activity {
    /**
     * Matched in onActivityResult to recognise the hint picker's result.
     */
    private static final int REQUEST_PHONE_NUMBER_HINT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Identity.getSignInClient(this)
                .getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest.builder().build())
                .addOnSuccessListener(this, pendingIntent -> {
                    try {
                        startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PHONE_NUMBER_HINT, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        UjLog.LogErr(PhoneNumberProxyActivity.class.getSimpleName(), e);
                        finish();
                    }
                })
                .addOnFailureListener(this, e -> {
                    UjLog.LogErr(PhoneNumberProxyActivity.class.getSimpleName(), e);
                    finish();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a different request code or no listener in PhoneVerifyFrame skips the
        // hand-off, but the activity still finishes.
        if (requestCode == REQUEST_PHONE_NUMBER_HINT && resultCode == RESULT_OK && PhoneVerifyFrame.numberListener != null) {
            try {
                PhoneVerifyFrame.numberListener.onNumberPasted(Identity.getSignInClient(this).getPhoneNumberFromIntent(data));
            } catch (ApiException e) {
                UjLog.LogErr(PhoneNumberProxyActivity.class.getSimpleName(), e);
            }
        }
        finish();
    }
}
